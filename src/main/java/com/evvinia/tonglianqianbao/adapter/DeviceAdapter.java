/*
 * Lists login devices in a ListView; each row shows the device name, time, place and an icon
 * chosen by device type. getView inflates a row only when no recycled view is given, and applies a
 * custom font at that moment. It caches the row's child views in a holder stored as the view's
 * tag, then fills them from the device at that index.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.util.FontUtils;

import java.util.List;

/**
 * 功能：登录设备
 */
public class DeviceAdapter extends BaseAdapter {

    private List<LoginDevice> devices = null;
    /**
     * Used both for inflation and for loading the font on each newly inflated row.
     */
    private Context context = null;

    public DeviceAdapter(Context context, List<LoginDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceViewHolder holder = null;
        if (view == null) {
            holder = new DeviceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_list_line_02, null);
            // Runs only on inflation, since a reused view already carries the font.
            FontUtils.applyFont(context, view, "font/scyahei.ttf");
            holder.lineTop = view.findViewById(R.id.item_list_line_t_001);
            holder.lineBottom = view.findViewById(R.id.item_list_line_b_001);
            holder.icon = view.findViewById(R.id.item_list_line_001);
            holder.nameText = view.findViewById(R.id.item_list_line_002);
            holder.timeText = view.findViewById(R.id.item_list_line_003);
            holder.placeText = view.findViewById(R.id.item_list_line_004);
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder) view.getTag();
        }
        LoginDevice device = devices.get(i);
        holder.nameText.setText(device.getName());
        holder.timeText.setText(device.getTime());
        holder.placeText.setText(device.getPlace());
        // Written as "1".equals(...) so a null type falls through to the second icon: type "1"
        // gives safe_icon_mac, and any other value gives safe_icon_iphone.
        if ("1".equals(device.getType())) {
            holder.icon.setImageResource(R.drawable.safe_icon_mac);
        } else {
            holder.icon.setImageResource(R.drawable.safe_icon_iphone);
        }
        // Only the first row shows its bottom line; with three devices, row 0 shows it and rows 1
        // and 2 hide it. Both branches run because a recycled row may come from either case.
        if (i != 0) {
            holder.lineBottom.setVisibility(View.GONE);
        } else {
            holder.lineBottom.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class DeviceViewHolder {
        LinearLayout lineTop = null;
        LinearLayout lineBottom = null;
        ImageView icon = null;
        TextView nameText = null;
        TextView timeText = null;
        TextView placeText = null;
    }
}
