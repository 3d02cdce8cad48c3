/*
 * Fills a list of PersonalAssetsVo records into one shared row layout whose parts are switched on
 * or off for each record. getView first resets every child to a default visibility, then picks one
 * branch: type 1, then type 3, then LCBK "F" and "Z", with a catch-all for any other LCBK. Because
 * the type checks come first, a type 1 or 3 record is laid out by its type whatever its LCBK
 * holds.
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
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 我的理财适配器
 * 
 */
public class MyFinanceAdapter extends BaseAdapter {

	private List<PersonalAssetsVo> items; // 数据集
	private LayoutInflater inflater; // 视图容器

	public MyFinanceAdapter(Context context, List<PersonalAssetsVo> items) {

		this.inflater = LayoutInflater.from(context);
		this.items = items;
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

		FinanceViewHolder holder;

		if (convertView == null) {
			holder = new FinanceViewHolder();

			convertView = inflater.inflate(R.layout.item_my_finance, null);

			holder.lightIcon = convertView.findViewById(R.id.iv_light_icon);
			holder.icon = convertView.findViewById(R.id.iv_icon);
			holder.name = convertView.findViewById(R.id.tv_name);
			holder.tag = convertView.findViewById(R.id.tv_tag);
			holder.money = convertView.findViewById(R.id.tv_money);
			holder.time = convertView.findViewById(R.id.tv_time);
			holder.emptyView = convertView.findViewById(R.id.v_empty);

			convertView.setTag(holder);
		} else {
			holder = (FinanceViewHolder) convertView.getTag();
		}

		// 初始化
		holder.lightIcon.setVisibility(View.VISIBLE);
		// Recycled rows keep the visibility the previous record left, so every part but lightIcon
		// is hidden here and each branch turns on only what it uses.
		holder.icon.setVisibility(View.GONE);
		holder.name.setVisibility(View.GONE);
		holder.tag.setVisibility(View.GONE);
		holder.money.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);
		holder.emptyView.setVisibility(View.GONE);

		PersonalAssetsVo vo = items.get(position);

		// Type 1 puts CPMC in the tag, the risk grade in the money field and the risk time beside
		// it, with no name or product icon.
		if (1 == vo.getType()) {

			holder.tag.setVisibility(View.VISIBLE);
			holder.money.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);

			holder.tag.setText(vo.getCPMC());
			holder.money.setText(vo.getRiskGrade());
			holder.time.setText(vo.getRiskTime());
		} else if (3 == vo.getType()) {
			// INVISIBLE hides the light icon but, unlike GONE, keeps its space in the layout.
			holder.lightIcon.setVisibility(View.INVISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.emptyView.setVisibility(View.VISIBLE);

			holder.icon.setImageResource(R.drawable.hjr_icon_proclassification);
			holder.name.setText(vo.getCPMC());
		} else if ("F".equals(vo.getLCBK())) {
			holder.name.setVisibility(View.VISIBLE);
			holder.tag.setVisibility(View.VISIBLE);
			holder.money.setVisibility(View.VISIBLE);

			holder.name.setText(FinanceProductVo.getShowName(vo.getLCBK()));
			holder.tag.setText("随存随取 用于部分理财产品支付");
			// The amount is masked as **** when isMoneyHide is set. Otherwise KYYE is turned into
			// a string, so 12345 becomes "12345", and passed to MoneyFormat.fenToYuan.
			holder.money.setText(vo.isMoneyHide() ? "****" : MoneyFormat.fenToYuan(vo.getKYYE() + ""));
		} else if ("Z".equals(vo.getLCBK())) {
			// Same layout as type 3, except that the light icon stays visible, which the reset has
			// already done.
			holder.lightIcon.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.emptyView.setVisibility(View.VISIBLE);

			holder.icon.setImageResource(R.drawable.hjr_icon_proclassification);
			holder.name.setText(vo.getCPMC());
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.tag.setVisibility(View.VISIBLE);
			holder.money.setVisibility(View.VISIBLE);

			// Any other LCBK takes both its icon and its label from FinanceProductVo lookups keyed
			// by that code.
			holder.icon.setImageResource(FinanceProductVo.getShowIcon(vo.getLCBK()));
			holder.tag.setText(FinanceProductVo.getShowName(vo.getLCBK()));
			holder.money.setText(vo.isMoneyHide() ? "****" : MoneyFormat.fenToYuan(vo.getKYYE() + ""));
		}

		return convertView;
	}

	class FinanceViewHolder {
		ImageView lightIcon;
		ImageView icon;
		TextView name;
		TextView tag;
		TextView money;
		TextView time;
		View emptyView;
	}
}
