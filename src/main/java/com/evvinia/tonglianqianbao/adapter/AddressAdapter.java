/*
 * Binds a list of shipping addresses to RecyclerView rows, each showing a name, a formatted phone
 * number, a combined address line and a default tag, with edit and delete controls.
 * onCreateViewHolder inflates the row layout, and the holder looks up its views once.
 * onBindViewHolder fills them from the list entry at that position. All four controls report to
 * one listener, passing the tapped view and the row's current position. The listener must be set
 * before rows are bound, because binding is the only place click handlers are attached.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.ShippingAddressVo;
import com.evvinia.tonglianqianbao.util.PhoneUtil;

import java.util.List;

/**
 * 功能：收货地址列表adapter
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    private Context context = null;
    /**
     * Held by reference, not copied, so changes to this list appear only after the owner calls one
     * of the adapter's notify methods.
     */
    private List<ShippingAddressVo> addresses = null;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, onBindViewHolder
     * attaches no click handlers.
     */
    private OnItemClickListener listener = null;

    public AddressAdapter(Context context, List<ShippingAddressVo> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_account_address, parent, false);
        return new AddressViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, int position) {
        // position comes from the RecyclerView and lies within 0 to getItemCount() - 1.
        ShippingAddressVo addressVo = addresses.get(position);

        holder.nameView.setText(addressVo.getName());
        holder.phoneView.setText(PhoneUtil.formatPhone(addressVo.getTelephone()));
        // The four parts are joined with no separator, so province A, city B, area C and address D
        // give ABCD; a null part is appended as the text null.
        holder.detailView.setText(new StringBuilder().append(addressVo.getProvinceName()).append(addressVo.getCityName())
                .append(addressVo.getAreaName()).append(addressVo.getAddress()).toString());

        // Both branches set visibility because holders are recycled and may still carry the
        // previous row's visibility.
        if (addressVo.isDefault()) {
            holder.defaultTag.setVisibility(View.VISIBLE);
        } else {
            holder.defaultTag.setVisibility(View.GONE);
        }

        if (listener != null) {
            holder.modifyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it stays correct after rows above are inserted or removed; it is
                    // RecyclerView.NO_POSITION (-1) if the item has been removed.
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(holder.modifyIcon, position);
                }
            });
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(holder.deleteIcon, position);
                }
            });
            holder.modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(holder.modifyButton, position);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(holder.deleteButton, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView phoneView;
        public TextView detailView;
        public TextView defaultTag;
        public ImageView modifyIcon;
        public ImageView deleteIcon;
        private Button modifyButton;
        private Button deleteButton;

        public AddressViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_addr_name);
            phoneView = itemView.findViewById(R.id.tv_addr_phone);
            detailView = itemView.findViewById(R.id.tv_addr_detail);
            defaultTag = itemView.findViewById(R.id.tv_default_tag);
            modifyIcon = itemView.findViewById(R.id.iv_modify);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            modifyButton = itemView.findViewById(R.id.btn_modify);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }

    public interface OnItemClickListener {
        /**
         * v is the exact view tapped (modifyIcon, deleteIcon, modifyButton or deleteButton), which
         * lets a single callback tell edit from delete.
         */
        void onItemClick(View v, int position);
    }
}
