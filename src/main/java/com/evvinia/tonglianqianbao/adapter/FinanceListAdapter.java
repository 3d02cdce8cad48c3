/*
 * Turns a list of FinanceProductVo records into rows of a finance list, choosing the row layout
 * from each record's type and, for type 2, from its LCBK code. getView recycles one row layout
 * whose sections are all hidden first, then shows only the section for the record: an image banner
 * flipper, a rotating notice line, a product header with up to three product cells, or a balance
 * panel. A horizontal fling on the banner flips it, and a tap is passed on. Every click goes to
 * one OnItemClickListener, which reads the clicked view or its tag. Banner ImageViews are cached
 * by image URL and moved between flippers when rows are recycled.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.BankCardInfo;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.customview.TransTextView;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.view.CustomViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.ObjectUtils;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hidden sections are always reset per bind, because a recycled row may still show another type's
 * section.
 */
public class FinanceListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced by the caller's list in the constructor, so getCount and getView read that same
	 * list object.
	 */
	private List<FinanceProductVo> products = new ArrayList<FinanceProductVo>();
	/**
	 * Stays null until setListener is called; every click handler checks for null and then does
	 * nothing.
	 */
	private OnItemClickListener listener = null;
	/**
	 * Gesture result shared by every banner row: 0 for a mostly vertical fling, 1 for a horizontal
	 * fling that passed the thresholds, and 2 for anything else, which is treated as a tap.
	 */
	private int swipeState = 2;
	/**
	 * Keys are held weakly, so an entry can disappear once the URL string used as its key is no
	 * longer referenced elsewhere; createBannerView then builds a new view.
	 */
	private Map<String, ImageView> imageCache = new WeakHashMap<>();

	/**
	 * The receiver tells clicks apart by the view's id, or by the tag set on it: a BankCardInfo, a
	 * FinanceProductVo or an Integer position.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	/**
	 * 广告图片的加载选项
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	/**
	 * The list is stored by reference, not copied, so later changes to it show once the list view
	 * refreshes.
	 */
	public FinanceListAdapter(Context context, List<FinanceProductVo> products) {
		this.context = context;
		this.products = products;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.products.size();
	}

	@Override
	public Object getItem(int index) {
		return this.products.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the row position, so it changes when items are inserted or removed.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FinanceViewHolder holder;
		// The holder is created only when the list hands in no recycled view; recycled rows get
		// their views back from the tag set below.
		if (convertView == null) {
			holder = new FinanceViewHolder();
			convertView = this.inflater.inflate(R.layout.item_finance_list,
					null);
			holder.vfLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_vf_layout);
			holder.flipper = (CustomViewFlipper) convertView
					.findViewById(R.id.vf_a);
			holder.noticeLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_notice);
			holder.noticeText = (TransTextView) convertView
					.findViewById(R.id.ttv_notice_info);
			holder.financeInfoLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_finance_info);
			holder.titleIcon = (ImageView) convertView
					.findViewById(R.id.iv_title_icon);
			holder.titleName = (TextView) convertView
					.findViewById(R.id.tv_title_name);
			holder.titleTag = (TextView) convertView
					.findViewById(R.id.tv_title_tag);
			holder.lcbLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_lcb);
			holder.topRate = (TextView) convertView
					.findViewById(R.id.tv_top_rate);
			holder.topTag = convertView.findViewById(R.id.tv_top_tag);
			holder.financeDetailLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_finance_detail);
			holder.fivePercentIcon = (ImageView) convertView
					.findViewById(R.id.iv_five_percent);
			holder.shareHint = (ImageView) convertView
					.findViewById(R.id.iv_share_hint);
			holder.qrsyLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_qrsy);
			holder.lcbRecharge = (TextView) convertView
					.findViewById(R.id.tv_lcb_recharge);
			holder.lcbBalance = (TextView) convertView
					.findViewById(R.id.tv_lcb_blance);
			holder.lcbOpen = (TextView) convertView
					.findViewById(R.id.tv_lcb_open);
			holder.linkLeft = (ImageView) convertView
					.findViewById(R.id.iv_link_left);
			holder.linkRight = (ImageView) convertView
					.findViewById(R.id.iv_link_right);
			holder.balanceLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_banence);
			holder.emptyView = convertView
					.findViewById(R.id.v_empty);
			convertView.setTag(holder);
		} else {
			holder = (FinanceViewHolder) convertView.getTag();
		}
		// All five sections start hidden; each branch below shows only what it needs, and a record
		// of any other type produces a row with only the spacer decided.
		holder.vfLayout.setVisibility(View.GONE);
		holder.noticeLayout.setVisibility(View.GONE);
		holder.financeInfoLayout.setVisibility(View.GONE);
		holder.financeDetailLayout.setVisibility(View.GONE);
		holder.lcbLayout.setVisibility(View.GONE);
		
		// The spacer above a row is hidden for the first row only; the type 4 and the LCBK "F"
		// branches override this.
		if(position == 0){
			holder.emptyView.setVisibility(View.GONE);
		}else{
			holder.emptyView.setVisibility(View.VISIBLE);
		}
		final FinanceProductVo vo = this.products.get(position);
		if (3 == vo.getType()) {
			/******************************************* 理财banner图 *******************************************/
			holder.vfLayout.setVisibility(View.VISIBLE);
			// The flipper is emptied before banners are added, so a recycled flipper keeps none of
			// the previous record's images.
			holder.flipper.removeAllViews();
			final List<BankCardInfo> financeCell = vo.getFinanceCell();
			for (int i = 0; i < financeCell.size(); i++) {
				BankCardInfo cell = financeCell.get(i);
				// When two cells share a URL, the first cell's cached view already sits in this
				// flipper. Dropping that cache entry makes createBannerView build a second view
				// instead of pulling the first one out. Example: URLs [a, a] give two ImageViews,
				// not one.
				ImageView cached = imageCache.get(cell.frontImageUrl);
				if (cached != null && cached.getParent() == holder.flipper)
					imageCache.remove(cell.frontImageUrl);
				holder.flipper.addView(createBannerView(cell));
			}
			// Automatic flipping runs only with two or more banners; with zero or one it is
			// stopped, so a recycled flipper does not keep cycling.
			if (financeCell.size() > 1) {
				holder.flipper.startFlipping();
			} else {
				holder.flipper.stopFlipping();
			}
			holder.flipper.requestFocus();
			holder.flipper.requestFocusFromTouch();
			// A new detector and listener are built on every bind; each is tied to this row's
			// flipper, so fling navigation acts on the right banner set.
			final GestureDetector gestureDetector = new GestureDetector(
					context, new FlipGestureListener(holder.flipper));
			holder.flipper.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The state is reset to tap before each event. Only onFling changes it, so a
					// touch with no fling stays a tap, and on ACTION_UP the current banner is
					// reported as clicked.
					swipeState = 2;
					gestureDetector.onTouchEvent(event);
					if (FinanceListAdapter.this.swipeState == 2) {
						if (listener != null) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								listener.onItemClick(((CustomViewFlipper) v).getCurrentView());
							}
						}
					}
					// Returning false for a vertical fling leaves the touch unconsumed, so the
					// surrounding list can scroll; every other event is consumed by the banner.
					if (FinanceListAdapter.this.swipeState == 0)
						return false;
					return true;
				}
			});
		} else if (4 == vo.getType()) {
			// Notice rows always hide the spacer, whatever their position.
			holder.emptyView.setVisibility(View.GONE);
			holder.noticeLayout.setVisibility(View.VISIBLE);
			List<BankCardInfo> infos = vo.getFinanceCell();
			List<String> texts = new ArrayList<>();
			for (BankCardInfo bankCardInfo : infos) {
				texts.add(bankCardInfo.watermarkUrl);
			}
			// The notice text is reset and restarted only when the new strings differ by count or
			// contents. Rebinding the same notices on recycling therefore keeps the current
			// rotation instead of restarting at the first line.
			if(holder.noticeText.texts == null || holder.noticeText.texts.size() != texts.size() || !holder.noticeText.texts.containsAll(texts)){
				holder.noticeText.setTexts(texts);
				holder.noticeText.startSwitching();
			}
			holder.noticeText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The clicked view is tagged with the cell whose text is showing, using
						// TransTextView.currentIndex, so the listener knows which notice was
						// tapped.
						v.setTag(vo.getFinanceCell().get(((TransTextView)v).currentIndex));
						listener.onItemClick(v);
					}
				}
			});
		} else if (2 == vo.getType()) {
			if ("B".equalsIgnoreCase(vo.getLCBK())) {
				bindHeader(holder,vo);

				holder.financeDetailLayout.setVisibility(View.VISIBLE);
				holder.financeDetailLayout.removeAllViews();
				View child = createChildView(vo, 0);
				holder.financeDetailLayout.addView(child);
			}
			else if ("C".equalsIgnoreCase(vo.getLCBK())) {
				bindHeader(holder,vo);
				holder.financeDetailLayout.setVisibility(View.VISIBLE);
				// Only up to the first three entries of the finance list are shown, with a divider
				// before each entry after the first. Example: five entries give cells 0, 1 and 2
				// and two dividers. With a null or empty list the detail layout keeps whatever the
				// recycled row held.
				if (vo.getFinanceList() != null
						&& !vo.getFinanceList().isEmpty()) {
					holder.financeDetailLayout.removeAllViews();
					int maxCount = 3;
					if (vo.getFinanceList().size() <= maxCount)
						maxCount = vo.getFinanceList().size();
					for (int index = 0; index < maxCount; index++) {
						if (index > 0) {
							View space = this.createDivider();
							holder.financeDetailLayout.addView(space);
						}
						FinanceProductVo subVo = (FinanceProductVo) vo.getFinanceList().get(index);
						View child = this.createChildView(subVo, index);
						holder.financeDetailLayout.addView(child);
					}
				}
			}
			else if ("E".equalsIgnoreCase(vo.getLCBK())) {
				bindHeader(holder,vo);
				holder.financeDetailLayout.setVisibility(View.VISIBLE);
				holder.financeDetailLayout.removeAllViews();
				View child = createChildView(vo, 0);
				holder.financeDetailLayout.addView(child);
			}
			else if ("F".equalsIgnoreCase(vo.getLCBK())) {
				// The balance panel row shows the spacer even at position 0, unlike the other row
				// kinds.
				if(position == 0 ){
					holder.emptyView.setVisibility(View.VISIBLE);
				}
				holder.lcbLayout.setVisibility(View.VISIBLE);
				holder.topTag.setText(vo.getCPBQ1());
				
				// SFKH chooses the compact panel: the recharge button, the balance, rate text at
				// size 13 and a minimum height of 35 scaled units. Otherwise it shows the open
				// button with rate text at size 30 and a minimum height of 70.
				if(vo.isSFKH()){
					holder.lcbRecharge.setVisibility(View.VISIBLE);
					holder.lcbOpen.setVisibility(View.GONE);
					holder.balanceLayout.setVisibility(View.VISIBLE);
					holder.qrsyLayout.setMinimumHeight(CommonUtils.scaleDimension(context, 35));
					holder.topRate.setTextSize(13);
					holder.lcbRecharge.setTag(vo);
					holder.lcbRecharge.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener != null){
								listener.onItemClick(v);
							}
						}
					});
					// ZZC is turned into a string and formatted by MoneyFormat.fenToYuan for the
					// balance text.
					holder.lcbBalance.setText(MoneyFormat.fenToYuan("" + vo.getZZC()));
				}else{
					holder.lcbRecharge.setVisibility(View.GONE);
					holder.lcbOpen.setVisibility(View.VISIBLE);
					holder.balanceLayout.setVisibility(View.GONE);
					holder.qrsyLayout.setMinimumHeight(CommonUtils.scaleDimension(context, 70));
					holder.topRate.setTextSize(30);
					holder.lcbOpen.setTag(vo);
					holder.lcbOpen.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener != null){
								listener.onItemClick(v);
							}
						}
					});
				}
				
				// The rate is always shown with two decimals, rounded half up.
				holder.topRate.setText(DecimalFormatUtils.formatDecimal(vo.getSYLL(), "0.00", 2, RoundingMode.HALF_UP));
				
				// SFFX "0" hides the share banner and both link images. For "1", "2" or "3" they
				// are shown and a matching banner image is chosen, and only "3" shows the
				// five-percent icon. Any other value shows them but leaves the image and icon as
				// the recycled row had them.
				if("0".equals(vo.getSFFX())){
					holder.fivePercentIcon.setVisibility(View.INVISIBLE);
					holder.linkLeft.setVisibility(View.GONE);
					holder.linkRight.setVisibility(View.GONE);
					holder.shareHint.setVisibility(View.GONE);
				}else {
					holder.linkLeft.setVisibility(View.VISIBLE);
					holder.linkRight.setVisibility(View.VISIBLE);
					holder.shareHint.setVisibility(View.VISIBLE);
					if("1".equals(vo.getSFFX())){
						holder.shareHint.setImageResource(R.drawable.hlc_share_banner01);
						holder.fivePercentIcon.setVisibility(View.INVISIBLE);
					} else if("2".equals(vo.getSFFX())){
						holder.shareHint.setImageResource(R.drawable.hlc_share_banner02);
						holder.fivePercentIcon.setVisibility(View.INVISIBLE);
					}else if("3".equals(vo.getSFFX())){
						holder.shareHint.setImageResource(R.drawable.hlc_share_banner03);
						holder.fivePercentIcon.setVisibility(View.VISIBLE);
					}
				}
				// The share view is tagged with the record only when clicked, since the same view
				// is reused by other records.
				holder.shareHint.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null){
							v.setTag(vo);
							listener.onItemClick(v);
						}
					}
				});
			}
			else if ("G".equalsIgnoreCase(vo.getLCBK())) {
				bindHeader(holder,vo);
				holder.financeDetailLayout.setVisibility(View.VISIBLE);
				holder.financeDetailLayout.removeAllViews();
				View child = createChildView(vo, 0);
				holder.financeDetailLayout.addView(child);
			}
			else if ("H".equalsIgnoreCase(vo.getLCBK())) {
				bindHeader(holder,vo);
				holder.financeDetailLayout.setVisibility(View.VISIBLE);
				holder.financeDetailLayout.removeAllViews();
				View child = createChildView(vo, 0);
				holder.financeDetailLayout.addView(child);
			}
			// 其他类型的产品
			else {
				// Any other LCBK code gets only the header; the detail layout stays hidden.
				bindHeader(holder,vo);
			}
		}
		return convertView;
	}

	/**
	 * 绑定理财产品版块的头部信息：LOGO NAME TAG
	 */
	private void bindHeader(FinanceViewHolder holder, FinanceProductVo vo) {
		// The header icon and name come from LCBK. The title tag is hidden when ObjectUtils.isEmpty(DBBQ) is true;
		// otherwise it shows DBBQ in white on the tag background.
		holder.financeInfoLayout.setVisibility(View.VISIBLE);
		// The icon and name are looked up by LCBK alone, so all products with one code share a
		// header.
		holder.titleIcon.setImageResource(FinanceProductVo.getShowIcon(vo
				.getLCBK()));
		holder.titleName.setText(FinanceProductVo.getShowName(vo.getLCBK()));

		if (ObjectUtils.isEmpty(vo.getDBBQ())) {
			holder.titleTag.setVisibility(View.GONE);
		} else {
			holder.titleTag.setVisibility(View.VISIBLE);
			holder.titleTag.setTextColor(ContextCompat.getColor(context, R.color.white));
			holder.titleTag.setBackgroundResource(R.drawable.hlc_tag_xlbnm);
			holder.titleTag.setText(vo.getDBBQ());
		}
	}

	/**
	 * 创建一条分割线
	 */
	private View createDivider() {
		View space = new View(this.context);
		// The line is full width and 0.5 units high, scaled for the screen by
		// CommonUtils.scaleDimension.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				CommonUtils.scaleDimension(context, 0.5f));
		space.setLayoutParams(lp);
		space.setBackgroundResource(R.color.finance_line);// 分割线颜色
		return space;
	}

	/**
	 * 顶部banner图，按图片地址缓存复用
	 * 
	 * @param cell
	 * @return
	 */
	private ImageView createBannerView(BankCardInfo cell) {
		// A view can have only one parent, so a cached ImageView still in an old flipper is
		// removed from it before reuse; addView would throw otherwise. A cached view keeps the
		// click listener it was created with and takes the current cell as its tag. A blank URL
		// gets the loading picture.
		String url = cell.frontImageUrl;
		// A cache hit skips creating the view and loading the image again; only the tag is
		// refreshed.
		ImageView loadImg = imageCache.get(url);
		if(loadImg != null){
			if(loadImg.getParent() != null && loadImg.getParent() instanceof ViewGroup)
				((ViewGroup)loadImg.getParent()).removeView(loadImg);
			loadImg.setTag(cell);
		}else{
			loadImg = new ImageView(this.context);
			loadImg.setAdjustViewBounds(true);
			loadImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			loadImg.setTag(cell);
			loadImg.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			if (ObjectUtils.isEmpty(cell.frontImageUrl)) {
				loadImg.setImageResource(R.drawable.picture_loading);
			} else {
				// The image loads in the background through the shared ImageLoader with the memory
				// and disk caching set in displayOptions.
				ImageLoader.getInstance().displayImage(cell.frontImageUrl, loadImg,displayOptions);
			}
			loadImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(v);
					}
				}
			});
			// The view is cached only after its click listener is set, so a reused view still
			// reports clicks.
			imageCache.put(url, loadImg);
		}
		return loadImg;
	}

	/**
	 * 创建banner图指示器
	 * 
	 * @param index
	 * @return
	 */
	private ImageView createIndicator(int index) {
		// Only the first indicator starts enabled; the others get a 12-unit left margin and start
		// disabled. Each indicator is 22 by 4 scaled units.
		ImageView indicator = new ImageView(this.context);
		indicator.setAdjustViewBounds(true);
		indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				CommonUtils.scaleDimension(context, 22), CommonUtils.scaleDimension(context, 4));
		// 非第一个图标离前一个图标有间隔
		if (index > 0) {
			lp.setMargins(CommonUtils.scaleDimension(context, 12), 0, 0, 0);
			indicator.setEnabled(false);
		} else {
			indicator.setEnabled(true);
		}

		indicator.setLayoutParams(lp);
		indicator.setImageResource(R.drawable.native_view_flipper_point);
		return indicator;
	}

	/**
	 * Builds one product cell from a fresh inflate, so no state is carried over from earlier
	 * cells. The status, surplus bar, colours and click handling are set only for LCBK "C". Rate,
	 * days, name and tags are set for every code. position is the cell's index within its row.
	 */
	private View createChildView(final FinanceProductVo vo, final int position) {
		View child = LayoutInflater.from(context).inflate(
				R.layout.item_finance_list_cell, null);
		LinearLayout childItemLayout = (LinearLayout) child
				.findViewById(R.id.ll_child_item);
		LinearLayout moreLayout = (LinearLayout) child
				.findViewById(R.id.ll_djs_more);
		TextView ygdTag = child.findViewById(R.id.tv_ygd_tag);
		TextView bodyRate = child.findViewById(R.id.tv_body_qrsy);
		TextView ratePercent = child.findViewById(R.id.tv_qrsy_per);
		TextView bodyDays = child.findViewById(R.id.tv_body_qrts);
		TextView bodyName = child.findViewById(R.id.tv_body_name);
		TextView bodyTag = child.findViewById(R.id.tv_body_tag);
		ImageView stateIcon = child.findViewById(R.id.iv_state);
		TextView stateText = child.findViewById(R.id.tv_state);
		LinearLayout surplusFundLayout = (LinearLayout) child
				.findViewById(R.id.ll_surplus_fund);
		ProgressBar surplusBar = (ProgressBar) child
				.findViewById(R.id.pb_surplus_fund);
		TextView surplusText = (TextView) child
				.findViewById(R.id.tv_surplus_fund);
		TextView fundName = child.findViewById(R.id.tv_fund_name);

		// The surplus bar, status icon and text are shown only for CPZT "1" to "4"; other values
		// leave them as the layout defines them.
		if ("C".equalsIgnoreCase(vo.getLCBK())) {
			fundName.setVisibility(View.VISIBLE);
			fundName.setText(vo.getCPMC());

			if ("1".equals(vo.getCPZT())) {
				// ZED above 0 prevents division by zero, and ZED at least SYED keeps the progress
				// from going negative. Example: ZED 1000 and SYED 250 give max 1000, progress 750,
				// and the text shows 250*100/1000, that is 25.
				if (vo.getZED() > 0 && vo.getZED() >= vo.getSYED()) {
					surplusFundLayout.setVisibility(View.VISIBLE);
					surplusBar.setMax((int) vo.getZED());
					surplusBar.setProgress((int) (vo.getZED() - vo.getSYED()));
					surplusText.setText("剩余"
							+ (vo.getSYED() * 100 / vo.getZED()) + "%");
				}
			} else if ("2".equals(vo.getCPZT())) {
				stateIcon.setVisibility(View.VISIBLE);
				stateText.setVisibility(View.VISIBLE);
				stateIcon.setImageResource(R.drawable.hlc_pic_blue);
				if (ObjectUtils.isEmpty(vo.getMJKS()))
					stateText.setText("--开售");
				else {
					// An 8-character MJKS is read with the compact date pattern and a 14-character
					// one with the compact date-time pattern, both printed as MM.dd. Any other
					// length, like an empty value, shows "--开售".
					if (vo.getMJKS().length() == 8) {
						stateText.setText(DateTimeUtils.reformatDate(
								DateTimeUtils.COMPACT_DATE_PATTERN, "MM.dd",
								vo.getMJKS()) + "开售");
					} else if (vo.getMJKS().length() == 14) {
						stateText.setText(DateTimeUtils.reformatDate(
								DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
								"MM.dd", vo.getMJKS()) + "开售");
					} else
						stateText.setText("--开售");
				}
			} else if ("3".equals(vo.getCPZT())) {
				stateIcon.setVisibility(View.VISIBLE);
				stateText.setVisibility(View.VISIBLE);
				stateIcon.setImageResource(R.drawable.hlc_pic_gray);
				stateText.setText("已  售  罄");
			} else if ("4".equals(vo.getCPZT())) {
				stateIcon.setVisibility(View.VISIBLE);
				stateText.setVisibility(View.VISIBLE);
				stateIcon.setImageResource(R.drawable.hlc_pic_gray);
				stateText.setText("募集已结束");
			}

			// CPZT "1" and "2" get the normal text colours and a red rate; every other status
			// greys all text out.
			if ("1".equals(vo.getCPZT())
					|| "2".equals(vo.getCPZT())) {
				fundName.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
				bodyRate.setTextColor(ContextCompat.getColor(context, R.color.red));
				ratePercent.setTextColor(ContextCompat.getColor(context, R.color.red));
				bodyName.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
				bodyTag.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
				stateText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color0));
			} else {
				fundName.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
				bodyRate.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
				ratePercent.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
				bodyName.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
				bodyTag.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
				stateText.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
			}

			// The Integer tag is the cell's index within the row (0 to 2), not the list position.
			childItemLayout.setTag(Integer.valueOf(position));
			childItemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(v);
					}
				}
			});
		}
		// SYWA, CPWA and the two tags are shown as given; the tags are joined by two spaces even
		// when one of them is empty.
		bodyDays.setText(vo.getSYWA());
		// E and H codes show the rate as a whole number with the unit 万 and the ygd tag. Every
		// other code shows two decimals and a percent sign.
		if ("E".equalsIgnoreCase(vo.getLCBK())
				|| "H".equalsIgnoreCase(vo.getLCBK())) {
			ygdTag.setVisibility(View.VISIBLE);
			bodyRate.setText(DecimalFormatUtils.formatDecimal(vo.getSYLL(), "0", 0, RoundingMode.HALF_UP));
			ratePercent.setText("万");
		} else {
			ygdTag.setVisibility(View.GONE);
			bodyRate.setText(DecimalFormatUtils.formatDecimal(vo.getSYLL(), "0.00", 2, RoundingMode.HALF_UP));
			ratePercent.setText("%");
		}
		bodyName.setText(vo.getCPWA());
		bodyTag.setText(vo.getCPBQ1() + "  " + vo.getCPBQ2());

		// Only the third cell (index 2) shows the "more" link. Since at most three cells are
		// built, it appears only when a product list has three or more entries.
		if (position >= 2) {
			moreLayout.setVisibility(View.VISIBLE);
			moreLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						v.setTag(vo);
						listener.onItemClick(v);
					}
				}
			});
		}

		return child;
	}

	/**
	 * One holder per inflated row, stored as the row's tag; it holds every section, because any
	 * record type may reuse the row.
	 */
	class FinanceViewHolder {
		RelativeLayout vfLayout; // 滚动层CViewflipper的布局
		CustomViewFlipper flipper; // 滚动层CViewflipper
		LinearLayout noticeLayout; // 公告栏布局
		TransTextView noticeText; // 公告栏内容
		LinearLayout financeInfoLayout; // 理财产品头部布局
		LinearLayout financeDetailLayout; // 理财产品布局明细
		ImageView titleIcon; // 产品标题图标
		TextView titleName; // 产品标题名称
		TextView titleTag; // 产品标题标签
		
		/**
		 * Views of the balance panel, which is used only for LCBK "F".
		 */
		RelativeLayout lcbLayout;
		LinearLayout qrsyLayout;
		LinearLayout balanceLayout;
		TextView lcbRecharge;
		TextView lcbBalance;
		TextView lcbOpen;
		ImageView fivePercentIcon;
		ImageView shareHint;
		ImageView linkLeft;
		ImageView linkRight;
		TextView topRate;
		TextView topTag;
		View emptyView;
	}
	
	/**
	 * Turns flings on a banner flipper into manual steps and records the result in the adapter's
	 * swipeState, which the touch listener reads right after calling the detector.
	 */
	private class FlipGestureListener extends GestureDetector.SimpleOnGestureListener {
		private ViewFlipper flipper = null;

		public FlipGestureListener(ViewFlipper flipper) {
			this.flipper = flipper;
		}

		/**
		 * The fling must travel more than 80 pixels along x, using the events' own coordinates.
		 */
		private int minDistanceX = 80;

		/**
		 * Minimum horizontal fling speed, in pixels per second.
		 */
		private int minVelocity = 150;

		/**
		 * Returning false from onDown does not stop later events, because the touch listener
		 * passes every event to the detector itself.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * Example: a drag from x=300 to x=150 with velocityX -900 passes both limits (150 > 80,
		 * 900 > 150) and shows the next banner.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("onFling", "e1.getX()=" + e1.getX() + "\ne2.getX()="
					+ e2.getX());
			// 纵向滑动不处理，交给外层列表
			if (Math.abs(velocityY) > Math.abs(velocityX)) {
				// A mostly vertical fling returns state 0, so the touch listener gives the gesture
				// back to the list.
				FinanceListAdapter.this.swipeState = 0;
				return false;
			}
			if (e1.getX() - e2.getX() > this.minDistanceX
					&& Math.abs(velocityX) > this.minVelocity) {
				// Fling left
				if (this.flipper.getChildCount() > 1) {
					// Stopping before the manual step and starting again afterwards lets automatic
					// flipping go on from the newly shown banner. The animations are swapped to
					// match the direction.
					this.flipper.stopFlipping();
					this.flipper.setInAnimation(
							FinanceListAdapter.this.context,
							R.anim.anim_view_flipper_left_ain);
					this.flipper.setOutAnimation(
							FinanceListAdapter.this.context,
							R.anim.anim_view_flipper_left_aout);
					this.flipper.showNext();
					this.flipper.startFlipping();
				}
				// The state is set to 1 even when the flipper holds a single child, so a swipe on
				// one banner is still not taken as a tap.
				FinanceListAdapter.this.swipeState = 1;
			} else if (e2.getX() - e1.getX() > minDistanceX
					&& Math.abs(velocityX) > this.minVelocity) {
				// Fling right
				if (this.flipper.getChildCount() > 1) {
					this.flipper.stopFlipping();
					this.flipper.setInAnimation(
							FinanceListAdapter.this.context,
							R.anim.anim_view_flipper_right_ain);
					this.flipper.setOutAnimation(
							FinanceListAdapter.this.context,
							R.anim.anim_view_flipper_right_aout);
					this.flipper.showPrevious();
					this.flipper.startFlipping();
				}
				FinanceListAdapter.this.swipeState = 1;
			} else {
				// A fling that is too short or too slow counts as a tap, and the touch listener
				// reports a click on ACTION_UP.
				FinanceListAdapter.this.swipeState = 2;
			}

			// true is returned for every horizontal fling, whether or not the flipper moved.
			return true;
		}
	}

	public OnItemClickListener getListener() {
		return listener;
	}

	/**
	 * Can be set or replaced at any time; handlers read the field when clicked, so rows bound
	 * earlier use the new listener.
	 */
	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
