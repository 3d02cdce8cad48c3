/*
 * Shows a merchant's facilities as icon-and-label cells from one comma-separated string of numeric
 * codes. The string is split once when the adapter is built, so the cell count is fixed until a
 * new adapter is created. Each code from 1 to 10 maps to a fixed label and drawable in getView.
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

public class MerchantServiceAdapter extends BaseAdapter {
	private Context context;
	private String[] services;
	
	public MerchantServiceAdapter(Context context, String serviceString) {
		this.context = context;
		// String.split drops trailing empty pieces, so "1,4,7," yields three codes. An empty
		// string yields a single empty code, which matches no case below.
		this.services = serviceString.split(",");
	}
	
	@Override
	public int getCount() {
		return services.length;
	}
	
	@Override
	public Object getItem(int position) {
		return services[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MerchantServiceViewHolder holder = null;
		if (convertView == null) {
			holder = new MerchantServiceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coup_merchant_detail_service, null);
			holder.nameText = convertView.findViewById(R.id.tv_service_name);
			holder.iconImage = convertView.findViewById(R.id.iv_service_icon);
			convertView.setTag(holder);
		} else { 
			holder = (MerchantServiceViewHolder)convertView.getTag();
		}
		// If the array counts as empty, both views in the cell are hidden.
		if(com.dratania.ofa.utils.ObjectUtils.isEmpty(services)) {
			holder.nameText.setVisibility(View.GONE);
			holder.iconImage.setVisibility(View.GONE);
		} else{
			String service = services[position];
			// Codes are compared exactly, so a code with surrounding spaces such as " 4" matches
			// nothing, and the cell keeps the layout's defaults or a recycled row's old text and
			// icon.
			if (service.equals("1")) {
				holder.nameText.setText("WIFI");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_wifi);
			} else if (service.equals("2")) {
				holder.nameText.setText("包厢");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_baoxiang);
			} else if (service.equals("3")) {
				holder.nameText.setText("露天位");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_lutianwei);
			} else if (service.equals("4")) {
				holder.nameText.setText("停车");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_tingche);
			} else if (service.equals("5")) {
				holder.nameText.setText("宝宝椅");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_babyyi);
			} else if (service.equals("6")) {
				holder.nameText.setText("无烟区");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_nosmoking);
			} else if (service.equals("7")) {
				holder.nameText.setText("刷卡");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_creditcard);
			} else if (service.equals("8")) {
				holder.nameText.setText("24小时");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_24hr);
			} else if (service.equals("9")) {
				holder.nameText.setText("云开票");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_yunkp);
			} else if (service.equals("10")) {
				holder.nameText.setText("外卖");
				holder.iconImage.setImageResource(R.drawable.ios_hxf_waim);
			}
		}
		return convertView;
	}
	
	class MerchantServiceViewHolder {
		private TextView nameText;
		private ImageView iconImage;
	}
	
}
