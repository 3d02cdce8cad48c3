/*
 * Binds a list of HuiLifeProduct entries to rows of one shared layout, and each row shows just one
 * of several sections, picked by the marker string the product carries in its image URL field.
 * getView hides every section and then fills the chosen one: an auto-flipping image carousel with
 * page dots, an equal-width image strip, a horizontal scroll of fixed-width images, a countdown
 * block, a status card, or a coloured divider. Image views come from createImageView, which keeps
 * them in a weak cache keyed by URL, position, index and size so they can be reused when a row is
 * bound again. Taps reach the ItemClickListener through view click listeners, except in the
 * carousel, where a touch listener and FlipGestureListener decide between flip and tap through the
 * shared gestureState field.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct.ServiceItem;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.view.CountDownView;
import com.evvinia.tonglianqianbao.util.view.CustomViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NativeProductAdapter extends BaseAdapter {

	private Context context;
	private List<HuiLifeProduct> products;
	private LayoutInflater inflater;
	private ItemClickListener itemClickListener;
	/**
	 * Holds the row most recently bound, so each getView call overwrites it; the carousel code
	 * copies what it needs (rowPoints, the flipper given to FlipGestureListener) before the next
	 * bind.
	 */
	private ViewHolder holder = null;
	/**
	 * Read once in the constructor; every section height below is derived from this pixel width.
	 */
	private int screenWidth;
	private CountDownView.CountDownListener countDownListener = null;
	// 手势状态：0 竖直滑动，1 水平滑动，2 点击
	private int gestureState = 2;

	/**
	 * Shows the loading drawable while loading and for an empty URI, and caches in memory and on
	 * disk with RGB_565, which uses 2 bytes per pixel instead of 4.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.picture_loading)
			.showImageForEmptyUri(R.drawable.picture_loading).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Config.RGB_565).considerExifParams(true).build();
	/**
	 * Same caching as imageOptions but with no placeholder; only the countdown icon uses it.
	 */
	DisplayImageOptions plainImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Config.RGB_565).build();

	/**
	 * Reused image views keyed by the string createImageView builds; the keys are weak, so the
	 * garbage collector may drop an entry, and a new view is then built for that key.
	 */
	private Map<String, ImageView> viewCache = new WeakHashMap<String, ImageView>();

	public NativeProductAdapter(Context context, List<HuiLifeProduct> products) {
		super();
		this.context = context;
		this.products = products;
		this.inflater = LayoutInflater.from(context);
		this.screenWidth = DeviceInfo.getScreenWidth(context);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

        /**
         * Only countdown views bound after this call receive the listener, because it is attached
         * in getView.
         */
        public void setCountDownListener(CountDownView.CountDownListener countDownListener){
			this.countDownListener = countDownListener;
		}
	
    
    @Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Standard view recycling: a new row inflates the layout once and stores its holder as the
		// tag, and a recycled row reads the holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_native_product, null);
			holder = new ViewHolder();
			holder.flipperLayout = convertView.findViewById(R.id.rl_vf_layout);
			holder.flipper = (CustomViewFlipper) convertView.findViewById(R.id.vf_a);
			holder.pointLayout = convertView.findViewById(R.id.ll_point);
			holder.dividerView = convertView.findViewById(R.id.v_line);

			holder.secondsKillLayout = convertView.findViewById(R.id.rl_ms);
			holder.secondsKillIcon = convertView.findViewById(R.id.iv_ms_icon);
			holder.countDownView = convertView.findViewById(R.id.cdv_count_down);
			holder.secondsKillInfo = convertView.findViewById(R.id.ll_ms_info);
			holder.secondsKillBg = convertView.findViewById(R.id.iv_ms_bg);
			holder.secondsKillStatus = convertView.findViewById(R.id.tv_ms_status);

			holder.imageInfoLayout = convertView.findViewById(R.id.ll_image_info);

			holder.imageScroll = convertView.findViewById(R.id.sv_image);
			holder.scrollImageLayout = convertView.findViewById(R.id.ll_scroll_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 全部隐藏
		holder.flipperLayout.setVisibility(View.GONE);
		holder.dividerView.setVisibility(View.GONE);
		holder.secondsKillLayout.setVisibility(View.GONE);
		holder.secondsKillInfo.setVisibility(View.GONE);
		holder.imageInfoLayout.setVisibility(View.GONE);
		holder.imageScroll.setVisibility(View.GONE);

		// The image URL field doubles as a section selector; exactly one branch below runs, and
		// any marker not listed only shows the divider.
		HuiLifeProduct product = products.get(position);
		if ("na".equals(product.getImageUrl())) {
			holder.flipperLayout.setVisibility(View.VISIBLE);
			holder.flipper.removeAllViews();
			holder.pointLayout.removeAllViews();
			List<ServiceItem> items = product.getServiceItems();
			// The carousel height keeps the aspect ratio given by rateFirst, e.g. screenWidth 1080
			// and rateFirst 2.0 give a minimum height of 540.
			int height = (int) (screenWidth / product.getRateFirst());
			holder.flipper.setMinimumHeight(height);
			for (int i = 0; i < items.size(); i++) {
				ServiceItem item = items.get(i);
				// Dots and pages are added in the same order, so the flipper's displayed child
				// index is also the index of its dot.
				holder.pointLayout.addView(createPointView(i), i);
				holder.flipper.addView(createImageView(true, position, i, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, item.getImageUrl()));
			}
			// Final copy so the flip listener keeps this row's dot layout even after the holder
			// field moves on to another row.
			final LinearLayout rowPoints = holder.pointLayout;
			// With zero or one image there is nothing to rotate, so auto flipping is stopped on a
			// row that may be recycled from a flipping one.
			if (items.size() > 1)
				holder.flipper.startFlipping();
			else
				holder.flipper.stopFlipping();

			holder.flipper.setOnFlipListener(new CustomViewFlipper.FlipListener() {

				// 上一个
				@Override
				public void onFlipPrevious(CustomViewFlipper flipper) {
					LinearLayout pointLayout = rowPoints;
					for (int i = 0; i < pointLayout.getChildCount(); i++) {
						pointLayout.getChildAt(i).setEnabled(false);
					}
					// Disables every dot, then enables only the one matching the page now shown.
					pointLayout.getChildAt(flipper.getDisplayedChild()).setEnabled(true);
				}

				// 下一个
				@Override
				public void onFlipNext(CustomViewFlipper flipper) {
					LinearLayout pointLayout = rowPoints;
					for (int i = 0; i < pointLayout.getChildCount(); i++) {
						pointLayout.getChildAt(i).setEnabled(false);
					}
					View view = pointLayout.getChildAt(flipper.getDisplayedChild());
					if (view != null)
						view.setEnabled(true);
				}
			});
			holder.flipper.requestFocus();
			holder.flipper.requestFocusFromTouch();
			// The detector is bound to this row's flipper, and onFling in FlipGestureListener
			// writes its verdict into gestureState.
			final GestureDetector detector = new GestureDetector(context, new FlipGestureListener(holder.flipper));
			holder.flipper.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Every event starts as a tap (2); only a fling seen by the detector during
					// this event changes it to 0 or 1.
					gestureState = 2;
					detector.onTouchEvent(event);
					// 滑动之后如果手指抬起，不执行onclick事件
					if (2 == gestureState && itemClickListener != null
							&& event.getAction() == MotionEvent.ACTION_UP) {
						itemClickListener.onClick(((CustomViewFlipper) view).getCurrentView());
					}
					// The event is left unconsumed only for a vertical fling (0); flips and taps
					// are consumed here.
					return gestureState == 0 ? false : true;
				}

			});
		} else if ("np".equals(product.getImageUrl())) {
			holder.imageInfoLayout.setVisibility(View.VISIBLE);
			holder.imageInfoLayout.removeAllViews();
			List<ServiceItem> items = product.getServiceItems();
			if (null != items && !items.isEmpty()) {
				// The row width is split evenly among the items, e.g. width 1080, 3 items and
				// rateFirst 2.0 give a height of 1080 / 3 / 2.0 = 180.
				int height = (int) (screenWidth / items.size() / product.getRateFirst());
				holder.imageInfoLayout.setMinimumHeight(height);
				for (int i = 0; i < items.size(); i++) {
					ServiceItem item = items.get(i);
					holder.imageInfoLayout.addView(createImageView(false, position, i, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, item.getImageUrl()));
				}
			}
		} else if ("nsr".equals(product.getImageUrl())) {
			holder.imageScroll.setVisibility(View.VISIBLE);
			holder.scrollImageLayout.removeAllViews();
			List<ServiceItem> items = product.getServiceItems();
			// Each image is a fixed share of the screen, e.g. 1080 × rateSecond 0.4 = 432 px wide,
			// and with rateFirst 1.5 the height is 288.
			int width = (int) (screenWidth * product.getRateSecond());
			int height = (int) (width / product.getRateFirst());
			holder.imageScroll.setMinimumHeight(height);
			for (int i = 0; i < items.size(); i++) {
				ServiceItem item = items.get(i);
				holder.scrollImageLayout
						.addView(createImageView(false, position, i, width, LayoutParams.MATCH_PARENT, item.getImageUrl()));
			}
		} else if ("ns".equals(product.getImageUrl())) {
			holder.secondsKillLayout.setVisibility(View.VISIBLE);
			// The tags carry the row position and item index 0 on the view that the click listener
			// receives.
			holder.secondsKillLayout.setTag(R.id.native_product_one, position);
			holder.secondsKillLayout.setTag(R.id.native_product_two, 0);
			holder.secondsKillLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onClick(v);
					}
				}

			});
			// The product's unitPrice value is passed to the loader as the icon image URL.
			ImageLoader.getInstance().displayImage(product.getUnitPrice(), holder.secondsKillIcon, plainImageOptions);
			// 倒计时
			Date now = new Date();// 当前时间
			Date start = DateTimeUtils.parseDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, product.getStartTime());
			Date end = DateTimeUtils.parseDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, product.getEndTime());
			// The countdown is set up only when both times are non-null: before start it counts to
			// start, after end it stops and hides the day and time parts, and otherwise it counts
			// to end.
			if (start != null && end != null) {
				if (now.before(start)) {
					holder.countDownView.getTv_name().setText("距开始");
					holder.countDownView.startCountDown(start);
				} else if (now.after(end)) {
					holder.countDownView.getTv_name().setText("已结束");
					holder.countDownView.getLl_day().setVisibility(View.GONE);
					holder.countDownView.getLl_time().setVisibility(View.GONE);
					holder.countDownView.stopCountDown();
				} else {
					holder.countDownView.getTv_name().setText("距结束");
					holder.countDownView.startCountDown(end);
				}
				// The listener is attached in all three cases, but only when both dates are
				// present.
				holder.countDownView.setmCountDownListener(countDownListener);
			}
			
		} else if ("nsg".equals(product.getImageUrl())) {
			holder.secondsKillInfo.setVisibility(View.VISIBLE);
			List<ServiceItem> items = product.getServiceItems();
			if (null != items && !items.isEmpty()) {
				ServiceItem item = items.get(0);
				// Status text and background both come from the product's own index value.
				holder.secondsKillStatus.setText(product.getStatusText(product.getIndex()));
				holder.secondsKillStatus.setBackgroundResource(product.getStatusIcon(product.getIndex()));
				// The height comes from screenWidth and rateFirst as in the carousel; the
				// background image comes from the first service item, and an empty URL shows the
				// loading drawable.
				int height = (int) (screenWidth / product.getRateFirst());
				holder.secondsKillInfo.setMinimumHeight(height);
				if (ObjectUtils.isEmpty(item.getImageUrl())) {
					holder.secondsKillBg.setImageResource(R.drawable.picture_loading);
				} else {
					ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.secondsKillBg, imageOptions);
				}
			}
			holder.secondsKillInfo.setTag(R.id.native_product_one, position);
			holder.secondsKillInfo.setTag(R.id.native_product_two, 0);
			holder.secondsKillInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onClick(v);
					}
				}
			});
		} else if ("nsp".equals(product.getImageUrl())) {
			// The divider height is rateThird passed through CommonUtils.scaleDimension and
			// written straight into the divider's layout params.
			int height = CommonUtils.scaleDimension(context, (float) product.getRateThird());
			holder.dividerView.setVisibility(View.VISIBLE);
			holder.dividerView.getLayoutParams().height = height;
			try {
				if (ObjectUtils.isEmpty(product.getTagline())) {
					holder.dividerView.setBackgroundResource(R.color.global_bg);
				} else {
					// The tagline holds a colour string such as "#FF0000"; an unparsable value
					// makes Color.parseColor throw, and the catch then falls back to the default
					// background.
					holder.dividerView.setBackgroundColor(Color.parseColor(product.getTagline()));
				}
			} catch (Exception e) {
				holder.dividerView.setBackgroundResource(R.color.global_bg);
			}
		} else {
			// Unknown markers show only the divider, at whatever height its layout params last
			// held.
			holder.dividerView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds every section's views for one row, so a recycled row can switch to any section without
	 * calling findViewById again.
	 */
	class ViewHolder {
		RelativeLayout flipperLayout;
		CustomViewFlipper flipper;
		LinearLayout pointLayout;
		View dividerView;

		RelativeLayout secondsKillLayout;
		ImageView secondsKillIcon;
		CountDownView countDownView;
		LinearLayout secondsKillInfo;
		ImageView secondsKillBg;
		TextView secondsKillStatus;

		LinearLayout imageInfoLayout;
		HorizontalScrollView imageScroll;
		LinearLayout scrollImageLayout;
	}

	/**
	 * Returns a cached view for the same key, detached from its old parent, or builds, tags and
	 * caches a new one; noClickListener is true for carousel pages, whose taps come through the
	 * flipper's touch listener instead.
	 */
	private ImageView createImageView(boolean noClickListener, int i, int j, int width, int height, String url) {
		// Plain concatenation, e.g. url "a.png", position 3, index 0 and MATCH_PARENT (-1) for
		// both sizes give "a.png30-1-1".
		String key = url + i + j + width + height;
		ImageView view = viewCache.get(key);
		if (view != null) {
			// A view can have only one parent, so a cached view must leave its old container
			// before the caller adds it again.
			if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} else {
			view = new ImageView(context);
			view.setAdjustViewBounds(true);
			view.setScaleType(ScaleType.FIT_CENTER);
			view.setTag(R.id.native_product_one, i);
			view.setTag(R.id.native_product_two, j);
			// Fixed widths, as in the horizontal scroll, are used as given, while MATCH_PARENT or
			// WRAP_CONTENT get weight 1 so that images in one row share its width equally.
			if(LayoutParams.WRAP_CONTENT != width && LayoutParams.FILL_PARENT != width){
				view.setLayoutParams(new LayoutParams(width, height));
			}else{
				view.setLayoutParams(new LayoutParams(width, height, 1));
			}
			if (ObjectUtils.isEmpty(url)) {
				view.setImageResource(R.drawable.picture_loading);
			} else {
				ImageLoader.getInstance().displayImage(url, view, imageOptions);
			}
			if (!noClickListener) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemClickListener != null)
							itemClickListener.onClick(v);
					}
				});
			}
			viewCache.put(key, view);
		}
		return view;
	}

	/**
	 * Builds one 12 by 4 scaled page dot; only the first dot starts enabled, and later dots get a
	 * 2-unit left margin.
	 */
	private ImageView createPointView(int i) {
		ImageView view = new ImageView(context);
		view.setAdjustViewBounds(true);
		view.setScaleType(ScaleType.FIT_CENTER);
		LayoutParams params = new LayoutParams(CommonUtils.scaleDimension(context, 12),
				CommonUtils.scaleDimension(context, 4));
		if (i > 0) {
			params.setMargins(CommonUtils.scaleDimension(context, 2), 0, 0, 0);
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
		view.setLayoutParams(params);
		view.setImageResource(R.drawable.native_view_flipper_point);
		return view;
	}

	/**
	 * Turns horizontal flings into page changes and records in gestureState whether the gesture
	 * was vertical (0), a flip (1) or neither (2).
	 */
	private class FlipGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Minimum horizontal travel in pixels between the down and up events for a fling to flip.
		 */
		private int minDistance = 80;

		/**
		 * Minimum horizontal fling speed in pixels per second.
		 */
		private int minVelocity = 150;

		private ViewFlipper flipper;

		public FlipGestureListener(ViewFlipper flipper) {
			super();
			this.flipper = flipper;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.i("onFling", "e1.getX()=" + e1.getX() + "\ne2.getX()=" + e2.getX());
			// A vertical speed above the horizontal one marks the gesture as vertical; otherwise
			// right-to-left shows the next page and left-to-right the previous one, each needing
			// more than 80 px and a speed over 150.
			if ((Math.abs(velocityY)) > Math.abs(velocityX)) {
				// 这是斜线不执行滑动
				gestureState = 0;
			} else if ((e1.getX() - e2.getX()) > minDistance && Math.abs(velocityX) > minVelocity) {
				// 水平规定距离且滑动距离足够长
				if (flipper.getChildCount() > 1) {
					// Auto flipping is stopped while the slide animations are changed for this
					// direction, then started again after the manual flip.
					flipper.stopFlipping();
					flipper.setInAnimation(context, R.anim.anim_view_flipper_left_ain);
					flipper.setOutAnimation(context, R.anim.anim_view_flipper_left_aout);
					flipper.showNext();
					flipper.startFlipping();
				}
				gestureState = 1;
			} else if ((e2.getX() - e1.getX()) > minDistance && Math.abs(velocityX) > minVelocity) {
				if (flipper.getChildCount() > 1) {
					flipper.stopFlipping();
					flipper.setInAnimation(context, R.anim.anim_view_flipper_right_ain);
					flipper.setOutAnimation(context, R.anim.anim_view_flipper_right_aout);
					flipper.showPrevious();
					flipper.startFlipping();
				}
				gestureState = 1;
			} else {
				gestureState = 2;
			}
			// The return value is not used by the touch listener, which reads gestureState
			// instead.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Receives the tapped view, whose tags give the row position and item index where they were
	 * set.
	 */
	public static interface ItemClickListener {
		public void onClick(View view);
	}
}
