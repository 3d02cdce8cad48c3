/*
 * Shows one button per ProtocolVo with its XMMC as the label and passes button clicks to an
 * outside listener as a list position. setListener has to be called before any button can be
 * clicked, because the click handler calls the listener directly.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.ProtocolVo;

import java.util.List;

/**
 * 协议类型的adapter
 */
public class ProtocolAdapter extends BaseAdapter {

    private List<ProtocolVo> protocols;
    /**
     * Set through setListener; stays null until then.
     */
    private ProtocolItemClickListener listener;
    private Context context;


    public ProtocolAdapter(Context context, List<ProtocolVo> protocols) {
        this.context = context;
        this.protocols = protocols;
    }

    public void setListener(ProtocolItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return protocols.size();
    }

    @Override
    public Object getItem(int position) {
        return protocols.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ProtocolViewHolder holder;
        if (view == null) {
            holder = new ProtocolViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_djs_multiple_protocol, null);
            holder.protocolButton = view.findViewById(R.id.btn_protocol);
            view.setTag(holder);
        } else {
            holder = (ProtocolViewHolder) view.getTag();
        }
        // The label is rebound on every call because recycled rows carry the previous item's text.
        ProtocolVo vo = protocols.get(position);
        holder.protocolButton.setText(vo.getXMMC());
        // A new click handler is attached on each bind so a recycled button reports this row's
        // final position, not the one it was first built for.
        holder.protocolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        return view;
    }

    class ProtocolViewHolder {
        TextView protocolButton;
    }


    /**
     * Receives the list position of the clicked button; the caller maps it back to a ProtocolVo,
     * for example through getItem.
     */
    public interface ProtocolItemClickListener {
        void onItemClick(int position);
    }
}
