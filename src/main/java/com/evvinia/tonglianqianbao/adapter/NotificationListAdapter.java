/*
 * Binds notifications to rows with a time, a title, a delete icon and one of four content layouts,
 * chosen by the item's display type. getView hides the optional views first, so a recycled row
 * keeps nothing from its previous item, then shows only what the type and shortName call for. Taps
 * on the delete icon and the detail area go to OnItemActionListener with the row position; the
 * listener must be set before rows are bound, because getView attaches it only when it is
 * non-null.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.NotificationInfo;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {
	private Context context;
	private List<NotificationInfo> items;

	/**
	 * Same options as the product images except that cacheOnDisk is false, so these pictures are
	 * cached in memory only.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.picture_loading)
			.showImageForEmptyUri(R.drawable.picture_loading).cacheInMemory(true).cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
	private OnItemActionListener listener = null;
	
	public NotificationListAdapter(Context context, List<NotificationInfo> items) {
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_list, null);
			holder.emptyView = convertView.findViewById(R.id.v_ten_empty);
			holder.timeText = convertView.findViewById(R.id.tv_time);
			holder.titleText = convertView.findViewById(R.id.tv_title);
			holder.infoText = convertView.findViewById(R.id.tv_info);
			holder.styleTwoInfo = convertView.findViewById(R.id.tv_style_two_info);
			holder.deleteIcon = convertView.findViewById(R.id.iv_delete);
			holder.image = convertView.findViewById(R.id.iv_img);
			holder.styleTwoImage = convertView.findViewById(R.id.iv_style_two_img);
			holder.styleTwoLayout = convertView.findViewById(R.id.ll_style_two);
			holder.detailLayout = convertView.findViewById(R.id.rl_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//全部隐藏
		holder.image.setVisibility(View.GONE);
		holder.infoText.setVisibility(View.GONE);
		holder.styleTwoLayout.setVisibility(View.GONE);
		holder.detailLayout.setVisibility(View.GONE);
		holder.emptyView.setVisibility(View.GONE);
		
		NotificationInfo item = items.get(position);
		// The send time is converted from the compact date-time pattern to DATE_PATTERN for
		// display.
		holder.timeText.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,DateTimeUtils.DATE_PATTERN, item.getSendTime()));
		holder.titleText.setText(item.getTitle());
		if(listener!=null){
			// The delete icon and the detail area both report through onClick with the same
			// position; the view passed in is what tells them apart.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onClick(v, position);
				}
			});
		}
		
		// Type 1 shows text only, 2 an image only, 3 the side-by-side style-two layout, and 4 both
		// image and text; any other type shows no content view.
		if (1 == item.getDisplayType()) {
			holder.infoText.setVisibility(View.VISIBLE);
			holder.infoText.setText(item.getContent());
		} else if (2 == item.getDisplayType()) {
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getPicture(), holder.image, imageOptions);
		} else if (3 == item.getDisplayType()) {
			holder.styleTwoLayout.setVisibility(View.VISIBLE);
			holder.styleTwoInfo.setText(item.getContent());
			ImageLoader.getInstance().displayImage(item.getPicture(), holder.styleTwoImage, imageOptions);
		}else if(4 == item.getDisplayType()){
			holder.image.setVisibility(View.VISIBLE);
			holder.infoText.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getPicture(), holder.image, imageOptions);
			holder.infoText.setText(item.getContent());
		}

		// A message with a function to open (shortName) shows the detail area, and otherwise the empty spacer is shown,
		// so exactly one of the two is visible.
		if (!ObjectUtils.isEmpty(item.getShortName())) {
			holder.detailLayout.setVisibility(View.VISIBLE);
			if(listener!=null){
			holder.detailLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onClick(v, position);
				}
			});
			}
		}else{
			holder.emptyView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		View emptyView;
		TextView timeText;
		TextView titleText;
		TextView infoText;
		TextView styleTwoInfo;
		ImageView deleteIcon;
		ImageView image;
		ImageView styleTwoImage;
		LinearLayout styleTwoLayout;
		RelativeLayout detailLayout;
	}
	/**
	 * Returns the listener that getView attaches to rows bound from now on.
	 */
	public OnItemActionListener getListener() {
		return listener;
	}

	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	
	/**
	 * Gets the tapped view, either the delete icon or the detail area, together with the row
	 * position.
	 */
	public interface OnItemActionListener{
		public void onClick(View view,int position);
	}
}
