/*
 * Supplies grid cells for utility payment menu entries, one per MenuItem2 in the caller's list.
 * Each cell shows the entry's name and an icon picked from its item type: types 1, 2 and 3 map to
 * the water, electricity and gas drawables. The status flag only decides whether the hint text
 * shows, because the icon depends on the type alone. Child views are looked up once per inflated
 * cell and kept in a UtilityGridHolder set as the cell's tag.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.MenuItem2;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UtilityGridAdapter extends BaseAdapter {

    private List<MenuItem2> items = null;

    private LayoutInflater inflater = null;

    public UtilityGridAdapter(Context context, List<MenuItem2> items) {

        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, so it carries no identity across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UtilityGridHolder holder;

        // Only a new cell is inflated and searched for its views. A recycled cell takes its holder
        // back from the tag.
        if (convertView == null) {

            holder = new UtilityGridHolder();

            convertView = inflater.inflate(R.layout.item_utility_jiaofei_grid, null);

            holder.icon = convertView.findViewById(R.id.iv_jiaofei);

            holder.nameText = convertView.findViewById(R.id.tv_jiaofei);

            holder.hintText = convertView.findViewById(R.id.tv_jiaofei_useless);

            convertView.setTag(holder);

        } else {

            holder = (UtilityGridHolder) convertView.getTag();
        }

        MenuItem2 menuItem = items.get(position);

        holder.nameText.setText(menuItem.getName());

        ImageLoader.getInstance();

        // A true status hides the hint and a false one shows it. The visibility is set on every
        // bind so a recycled cell does not keep the previous entry's state.
        if(menuItem.getStatus()){
            holder.hintText.setVisibility(View.GONE);
            // intValue() unboxes the type, so a null type throws NullPointerException here.
            switch (menuItem.getItemType().intValue()) {
                case 1:
                    holder.icon.setImageResource(R.drawable.sdm_index_water);
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.sdm_index_electricity);
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.sdm_index_gas);
                    break;
            }
        }else {
            holder.hintText.setVisibility(View.VISIBLE);
            switch (menuItem.getItemType().intValue()) {
                case 1:
                    holder.icon.setImageResource(R.drawable.sdm_index_water);
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.sdm_index_electricity);
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.sdm_index_gas);
                    break;
            }
        }


        return convertView;
    }

    class UtilityGridHolder {

        ImageView icon;

        TextView nameText;

        TextView hintText;
    }

    /**
     * Image-loading options combine a loading placeholder, a fallback image for empty URIs, memory
     * caching, exact stretched scaling and EXIF-aware orientation. RGB_565 stores two bytes per
     * pixel, half of ARGB_8888, and drops alpha.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.anima_mer_icon_loading)
            .showImageForEmptyUri(R.drawable.huilife_icon_localedition_04)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();
}
