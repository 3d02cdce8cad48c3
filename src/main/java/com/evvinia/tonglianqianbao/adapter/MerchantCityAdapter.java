/*
 * Shows a city list that mixes tag rows and city rows. A record with vType 2 shows its city name;
 * any other vType shows its type text in the tag view. Each row holds both text views, and getView
 * toggles which one is visible.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantCityVo;

import java.util.List;

public class MerchantCityAdapter extends BaseAdapter {

	private Context context;
	private List<MerchantCityVo> cityList;

	public MerchantCityAdapter(Context context, List<MerchantCityVo> cityList) {
		super();
		this.context = context;
		this.cityList = cityList;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MerchantCityViewHolder holder = null;
		// Inflates once per new row and keeps both text views in the tag, so recycled rows skip
		// the lookups.
		if (convertView == null) {
			holder = new MerchantCityViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_paycode_merchant_city, null);
			holder.tagView = convertView.findViewById(R.id.tv_city_tag);
			holder.cityNameView = convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);

		} else {
			holder = (MerchantCityViewHolder) convertView.getTag();
		}

		MerchantCityVo vo = cityList.get(position);
		// Both views get an explicit visibility in each branch because a recycled row may have
		// been the other kind.
		if (vo.getvType() == 2) {
			holder.tagView.setVisibility(View.GONE);
			holder.cityNameView.setVisibility(View.VISIBLE);
			holder.cityNameView.setText(vo.getCityName());
		} else {
			holder.cityNameView.setVisibility(View.GONE);
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setText(vo.getType());
		}
		return convertView;
	}

	class MerchantCityViewHolder {
		TextView tagView;
		TextView cityNameView;
	}
}
