/*
 * Binds a list of KpCompanyVo records to recycled rows and treats the final record as an "add" row
 * instead of a company card. getView inflates a row once, keeps its child views in a
 * KpCompanyViewHolder stored as the view tag, and on each call rebinds the click handlers and
 * content for the position. Both buttons write the row's position into the public selectedPosition
 * before calling the registered listener, so the listener reads selectedPosition to learn which
 * record was tapped.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

/**
 * 我的商户列表适配器
 * 
 */
public class KpCompanyAdapter extends BaseAdapter {

	private final String tag = KpCompanyAdapter.class.getSimpleName();

	/**
	 * 按钮点击事件监听接口
	 * 
	 */
	public interface OnItemBtnClickListener {
		/**
		 * Receives only the clicked button, so callers tell left from right by the view and find
		 * the row through selectedPosition.
		 */
		void onItemBtnClick(View v);
	}

	/**
	 * 被选中的position
	 */
	public int selectedPosition = -1;

	private Context context; // 上下文
	private OnItemBtnClickListener listener; // 监听器
	private List<KpCompanyVo> companies; // 数据集

	public KpCompanyAdapter(Context context, List<KpCompanyVo> companies) {

		this.context = context;
		this.companies = companies;
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {

		this.listener = listener;
	}

	@Override
	public int getCount() {

		return companies.size();
	}

	@Override
	public Object getItem(int position) {

		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id equals the position, so it follows the slot, not the record, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		KpCompanyViewHolder holder;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are looked up once. Later reuses take them from the tag.
		if (convertView == null) {
			holder = new KpCompanyViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_kpcompany_list, null);
			holder.layoutCompany = (LinearLayout) convertView
					.findViewById(R.id.ll_list_my_company);
			holder.layoutAdd = (LinearLayout) convertView
					.findViewById(R.id.ll_add_my_company);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.iv_company_logo);
			holder.certified = (ImageView) convertView
					.findViewById(R.id.iv_certified);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_company_name);
			holder.tax = (TextView) convertView
					.findViewById(R.id.tv_company_tax);
			holder.btnLeft = convertView.findViewById(R.id.btn_kp_left);
			holder.btnRight = (Button) convertView
					.findViewById(R.id.btn_kp_right);
			convertView.setTag(holder);
		} else {
			holder = (KpCompanyViewHolder) convertView.getTag();
		}

		// Listeners are set on every bind, not only at inflation, because a recycled row must
		// capture the current position. Keeping the first listener would report the position the
		// row was first built for.
		holder.btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedPosition = position;

				if (listener != null) {
					listener.onItemBtnClick(v);
				}
			}
		});
		holder.btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedPosition = position;

				if (listener != null) {
					listener.onItemBtnClick(v);
				}
			}
		});

		KpCompanyVo vo = companies.get(position);

		// The last record always shows as the add row, whatever its contents. With three records,
		// positions 0 and 1 show companies and position 2 shows the add layout. A one-record list
		// shows only the add row.
		if (position == (companies.size() - 1)) {
			// 最后一条就是添加入住商户
			holder.layoutCompany.setVisibility(View.GONE);
			holder.layoutAdd.setVisibility(View.VISIBLE);
		} else {
			holder.tax.setVisibility(View.VISIBLE);
			holder.layoutCompany.setVisibility(View.VISIBLE);
			holder.layoutAdd.setVisibility(View.GONE);

			// Cached records take the logo base from getNativePath and others from
			// getZhexiangPath; either base is joined straight to getLogoImage with no separator
			// added.
			if (vo.isFromCache()) {
				String fileurl = vo.getNativePath() + vo.getLogoImage();
				Logger.log(tag, "logo图片加载地址--->" + fileurl);
				ImageLoader.getInstance().displayImage(fileurl, holder.logo, logoOptions);
			} else {
				String path = vo.getZhexiangPath() + vo.getLogoImage();
				Logger.log(tag, "logo图片加载地址--->" + path);
				ImageLoader.getInstance().displayImage(path, holder.logo, logoOptions);
			}

			// 商户名称
			holder.name.setText(vo.getCompName());

			// 商户税号
			if (ObjectUtils.isEmpty(vo.getTaxNum())) {
				holder.tax.setVisibility(View.GONE);
			} else {
				holder.tax.setVisibility(View.VISIBLE);
				holder.tax.setText("税号：" + vo.getTaxNum());
			}
			// Only a status of exactly 1 shows the certified badge, and every other value hides
			// it, so a recycled row keeps no stale badge.
			if (vo.getCompStatus() == 1) {
				holder.certified.setVisibility(View.VISIBLE);
			} else {
				holder.certified.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class KpCompanyViewHolder {
		LinearLayout layoutCompany;
		LinearLayout layoutAdd;
		ImageView logo;
		ImageView certified;
		TextView name;
		TextView tax;
		Button btnLeft;
		Button btnRight;
	}

	/**
	 * Shared by every row: a default drawable shows while loading and for an empty URI, and images
	 * are cached in memory, stretched to the view, decoded as RGB_565 and rotated by their EXIF
	 * orientation.
	 */
	DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.invoice_storelist_mrlogo)
			.showImageForEmptyUri(R.drawable.invoice_storelist_mrlogo).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
}
