/*
 * Shows one row per WaterCoalBillInfo: an icon chosen from the item's code, the item's name, and
 * its account number after a 户号 prefix. Rows reuse recycled views, with their child views cached
 * in a WaterCoalMorePayHolder stored as the tag.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

import java.util.List;

public class WaterCoalMorePayAdapter extends BaseAdapter {
	
	List<WaterCoalBillInfo> items = null;
	Context context = null;

	public WaterCoalMorePayAdapter(Context context,List<WaterCoalBillInfo> items) {
		this.context=context;
		this.items=items;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WaterCoalMorePayHolder holder=null;
		// Inflation and view lookup happen only for a new row, and a recycled row takes its holder
		// from the tag.
		if(convertView==null){
			holder=new WaterCoalMorePayHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_watercoalmorepay, null);
			holder.icon = convertView.findViewById(R.id.watercoalmorepay_img);
			holder.nameText = convertView.findViewById(R.id.watercoalmorepay_name);
			holder.numText = convertView.findViewById(R.id.watercoalmorepay_num);
			convertView.setTag(holder);
		}else{
			holder=(WaterCoalMorePayHolder) convertView.getTag();
		}
		
		WaterCoalBillInfo item=items.get(position);
		// Code "c2670" picks the water icon, "c2680" the electricity icon and "c2681" the gas
		// icon. A different code sets no image.
		if("c2670".equals(item.getCode())){
			holder.icon.setImageResource(R.drawable.watercoal_water_normal);
		}else if("c2680".equals(item.getCode())){
			holder.icon.setImageResource(R.drawable.watercoal_electricity_normal);
		}else if("c2681".equals(item.getCode())){
			holder.icon.setImageResource(R.drawable.watercoal_gas_normal1);
		}
		
		holder.nameText.setText(item.getName());
		// The label is rebuilt on every bind, and a null account number prints as "null".
		holder.numText.setText("户号:" + item.getAccountNo());
		return convertView;
	}
	
	class WaterCoalMorePayHolder{
		ImageView icon;
		TextView nameText;
		TextView numText;
	}

}
