/*
 * Binds merchant records to list rows that show a thumbnail, a name, a category and a distance.
 * The thumbnail URL is built by inserting a fixed size suffix into the record's image path, and
 * the shared image loader loads it; an empty path shows the default drawable instead. Empty names
 * and categories fall back to fixed display text. distanceMeters and distanceText are fields
 * overwritten on every getView call, so they hold only the last bound row's values.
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
import com.evvinia.tonglianqianbao.adapter.bean.MerchantInfoVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

/**
 * 商家列表adapter
 * 
 */
public class MerchantListAdapter extends BaseAdapter {

	private final String TAG = MerchantListAdapter.class.getSimpleName();
	private Context context;
	private List<MerchantInfoVo> merchantList;
	private int distanceMeters;
	private String distanceText;

	/**
	 * Same display setup as the store list: a default drawable while loading or for an empty URI,
	 * memory caching, exact stretching and RGB_565 decoding.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.restau_default).showImageForEmptyUri(R.drawable.restau_default)
			.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

	public MerchantListAdapter(Context context, List<MerchantInfoVo> merchantList) {
		this.context = context;
		this.merchantList = merchantList;
	}

	@Override
	public int getCount() {
		return merchantList.size();
	}

	@Override
	public Object getItem(int position) {
		return merchantList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MerchantListViewHolder holder = null;

		// A new row is inflated and its four views are stored in the tag; a recycled row reuses
		// that holder.
		if (convertView == null) {
			holder = new MerchantListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_merchant_list, null);
			holder.merchantPic = convertView.findViewById(R.id.iv_merchant_pic);
			holder.nameView = convertView.findViewById(R.id.tv_merchant_name);
			holder.categoryView = convertView.findViewById(R.id.tv_merchant_category);
			holder.distanceView = convertView.findViewById(R.id.tv_merchant_distance);
			convertView.setTag(holder);
		} else {
			holder = (MerchantListViewHolder) convertView.getTag();
		}

		MerchantInfoVo vo = merchantList.get(position);

			if (!ObjectUtils.isEmpty(vo.getImageUrl())) {
				// 图片处理：在扩展名前插入缩略图尺寸
				String imageUrl = vo.getImageUrl();
				// The thumbnail size is inserted before the last dot, so "img/shop.jpg" becomes
				// "img/shop_150x150.jpg". The result is then prefixed with
				// AppConstants.ftpBaseUrl. Without a dot, the size is appended at the end.
				int index = imageUrl.lastIndexOf(".");
				if (index < 0) index = imageUrl.length();
				String front = imageUrl.substring(0, index);
				String after = imageUrl.substring(index, imageUrl.length());
				String resultUrl = front + "_150x150" + after;

				String url = AppConstants.ftpBaseUrl+resultUrl;
				// Logs the full thumbnail URL on every bind of a row that has an image.
				Logger.log(TAG, "图片加载地址--->" + url);
				ImageLoader.getInstance().displayImage(url, holder.merchantPic, displayOptions);

			} else {// 若无图片，设置默认图片
				// Setting the drawable directly replaces any picture a recycled row still shows
				// from another merchant.
				holder.merchantPic.setImageResource(R.drawable.restau_default);
			}
			// An empty name or category is replaced by fixed display text rather than left blank.
			holder.nameView.setText(ObjectUtils.isEmpty(vo.getName()) ? "示例商户(演示分号)" : vo.getName());
			holder.categoryView.setText(ObjectUtils.isEmpty(vo.getFirsttypename()) ? "餐饮" : vo.getFirsttypename());
			
			distanceMeters = vo.getDistance();
			// Traces: 2345 gives 2345 / 1000f * 10 = 23.45, which rounds to 23, and 23 / 10.0
			// gives "2.3km". 850 gives "850m". 0 or a negative distance gives an empty label.
			if (ObjectUtils.isEmpty(distanceMeters))
				distanceText = "";
			else if (distanceMeters >= 1000)
				distanceText = Math.round(distanceMeters / 1000f * 10) / 10.0 + "km";
			else if (distanceMeters > 0)
				distanceText = distanceMeters + "m";
			else
				distanceText = "";
			holder.distanceView.setText(distanceText);

		return convertView;
	}

	class MerchantListViewHolder {
		ImageView merchantPic;
		TextView nameView;
		TextView distanceView;
		TextView categoryView;

	}
}
