/*
 * Shows a filterable, paged list of merchant stores for coupons, with three drop-down filter
 * popups (location, tag and category, sort order) and a keyword search popup backed by a short
 * history kept in preferences. setUpViews builds the popups and then starts a chain of requests.
 * The child-area handling in onSuccess requests business areas. The branch that reads
 * AreaBusinessList then requests tags, and the branch that reads TagList then loads the first
 * merchant page. Every filter change, search, promotion toggle or pull-down resets pageIndex to 1
 * and calls loadMerchants, which sends the current filter fields or, when a keyword is set, only
 * the keyword.
 */
package com.evvinia.tonglianqianbao.activity.coupons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.CoupCateAdapter;
import com.evvinia.tonglianqianbao.adapter.CouponMerchantStoreAdapter;
import com.evvinia.tonglianqianbao.adapter.CouponTagAdapter;
import com.evvinia.tonglianqianbao.adapter.MenuLeftAdapter;
import com.evvinia.tonglianqianbao.adapter.MenuRightAdapter;
import com.evvinia.tonglianqianbao.adapter.SearchHistoryAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.CoupCateVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMenuLeftVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMenuRightVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupTagVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase.Mode;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase.OnRefreshListener2;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：商铺、优惠券筛选条件界面
 */
public class CoupMerchantFilterActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, ApiCallback,
		OnRefreshListener2<ListView> {

	private final static String TAG = CoupMerchantFilterActivity.class.getSimpleName();

	public static boolean sInitialized = false;

	private RelativeLayout rlPullList;

	private LinearLayout llParent, llFilterLeft, llFilterMiddle, llFilterRight, llNoResultFilter;

	private ImageView ivCouponSearch, ivIconLeft, ivIconMiddle, ivIconRight, ivPullShadow;

	private TextView tvFilterLeft, tvFilterMiddle, tvFilterRight, tvCleanHistory;

	private PullToRefreshListView plvMerchantList;

	private View searchPopupView;

	private CouponMerchantStoreAdapter merchantAdapter;

	/**
	 * Four popups: leftPopup picks distance, area or business area; middlePopup picks tag and
	 * category; rightPopup picks sort order; searchPopup takes a keyword.
	 */
	private PopupWindow leftPopup, middlePopup, rightPopup, searchPopup;

	/**
	 * Both adapters are the same class, each bound to its own list: leftMenuAdapter to
	 * leftMenuList and sortAdapter to sortList.
	 */
	private MenuLeftAdapter leftMenuAdapter, sortAdapter;

	private MenuRightAdapter rightMenuAdapter;

	private CouponTagAdapter tagAdapter;

	private CoupCateAdapter cateAdapter;

	private SearchHistoryAdapter searchHistoryAdapter;

	private Button btnLeft, btnWholeMerchants, btnPromotionMerchants;

	/**
	 * merchantAdapter is built on this very list instance, so responses must change it in place
	 * (clear/add) and never reassign the field, or the list view would stop seeing updates.
	 */
	private List<CoupMerchantStoreVo> storeList = new ArrayList<>();;

	/**
	 * Group rows of the left popup's first column, filled in onSuccess in the order distance,
	 * area, business area, so index 0 is the distance group.
	 */
	private List<CoupMenuLeftVo> leftMenuList = new ArrayList<>();

	/**
	 * Holds a copy of the selected group's sub-list; it is cleared and refilled whenever another
	 * group is picked.
	 */
	private List<CoupMenuRightVo> rightMenuList = new ArrayList<>();

	private List<CoupTagVo> tagList = new ArrayList<>();

	private List<CoupCateVo> cateList = new ArrayList<>();

	private List<CoupMenuLeftVo> sortList = new ArrayList<>();

	/**
	 * Entries parsed from the stored history string in loadSearchHistory, newest first;
	 * searchHistoryAdapter reads this list directly.
	 */
	private ArrayList<String> searchHistory = new ArrayList<>();

	private AipApplication app;

	/**
	 * latitude and longitude start as "" and setUpViews also turns missing extras into "", so
	 * loadMerchants never puts null into the request for these.
	 */
	private String tagName, cityId, areaId, latitude = "", longitude = "";

	private String searchKey;// 搜索关键字

	/**
	 * Row of tagList last tapped in the middle popup; it stays 0 until a tag is tapped, which
	 * matches onSuccess filling cateList from the first tag.
	 */
	private int selectedTagIndex;// 选中标签的位置

	/**
	 * -1 is the value the area and business-area choices reset it to, and the first option of the
	 * distance group carries it too; other options carry 500, 1000, 3000 or 5000.
	 */
	private int distance = -1;// 距离条件

	private int sortType = 1;// 排序条件

	/**
	 * 0 is set by the leading entry of the business group and by the distance and area choices, so
	 * only a picked business area sends a non-zero value.
	 */
	private int areaBusinessSysno;// 商圈

	/**
	 * Set from the picked category; the leading entry added before each tag's categories carries
	 * 0.
	 */
	private int categorySysno;// 分类条件 ，基础类别编码

	private int subCategorySysno;

	/**
	 * Read from the intent extra tag_syso (default 0) and replaced when a category is picked in
	 * the middle popup.
	 */
	private int tagSysno;// 标签条件

	private int isHot = 0; // 热门条件

	private int promotionSysno;

	private String merchantId;

	/**
	 * pageIndex is 1-based: pull-up adds one, and every other reload sets it back to 1.
	 */
	private int pageSize = 30;
	private int pageIndex = 1;// 当前页

	/**
	 * Both are overwritten from total_count and has_more on each merchant response; hasMore 0
	 * turns off pull-up loading.
	 */
	private int totalCount = 0, hasMore = 0;

	/**
	 * 是否是优惠商户:0-不是优惠商户，1-优惠商户
	 */
	private int isPromotion = 0;

	/**
	 * 描述：跳转到优惠券的筛选页面
	 * 
	 * 
	 * @param activity
	 * @param cityId
	 * @param areaId
	 * @param longitude
	 * @param latitude
	 * @param seachKey
	 * @param tagId
	 * @param tagName
	 * @return void
	 */
	public static final void start(Activity activity, String cityId, String areaId, String longitude, String latitude, String seachKey,
			int tagId, String tagName) {
		// Packs the arguments as extras under the keys that setUpViews reads back; tagId goes in
		// as an int under tag_syso, the other values as strings.
		Intent intent = new Intent(activity, CoupMerchantFilterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("city_code", cityId);
		bundle.putString("area_code", areaId);
		bundle.putString("", longitude);
		bundle.putString("init_lat", latitude);
		bundle.putString("seach_key", seachKey);
		bundle.putInt("tag_syso", tagId);
		bundle.putString("tag_name", tagName);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public void initContentView() {
		this.setContentView(R.layout.activity_coupon_merchant_filter);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setUpViews() {
		// All widgets, popups and the first request are set up only inside the intent branch
		// below.
		app = (AipApplication) getApplication();
		// On API levels below 19 the v_title view is removed from the layout.
		if (Build.VERSION.SDK_INT < 19)
			findViewById(R.id.v_title).setVisibility(View.GONE);
		Intent data = getIntent();
		if (data != null) {
			tagName = data.getStringExtra("tag_name");
			// An absent tag extra yields 0.
			tagSysno = data.getIntExtra("tag_syso", 0);
			cityId = data.getStringExtra("city_code");
			// Missing or empty city and area values become "", so later JSON requests and the area
			// menu get a non-null code.
			cityId = ObjectUtils.isEmpty(cityId) ? "" : cityId;
			areaId = data.getStringExtra("area_code");
			areaId = ObjectUtils.isEmpty(areaId) ? "" : areaId;
			longitude = data.getStringExtra("");
			longitude = ObjectUtils.isEmpty(longitude) ? "" : longitude;
			latitude = data.getStringExtra("init_lat");
			latitude = ObjectUtils.isEmpty(latitude) ? "" : latitude;
			searchKey = data.getStringExtra("seach_key");

			btnLeft = findViewById(R.id.btn_left);
			btnLeft.setOnClickListener(this);

			btnWholeMerchants = findViewById(R.id.btn_whole_merchants);
			btnWholeMerchants.setOnClickListener(this);

			btnPromotionMerchants = findViewById(R.id.btn_promotion_merchants);
			btnPromotionMerchants.setOnClickListener(this);

			ivCouponSearch = findViewById(R.id.iv_coup_search);
			ivCouponSearch.setOnClickListener(this);

			llFilterLeft = findViewById(R.id.ll_filter_left);
			llFilterLeft.setOnClickListener(this);

			llFilterMiddle = findViewById(R.id.ll_filter_middle);
			llFilterMiddle.setOnClickListener(this);

			llFilterRight = findViewById(R.id.ll_filter_right);
			llFilterRight.setOnClickListener(this);

			llParent = findViewById(R.id.ll_parent);

			llNoResultFilter = findViewById(R.id.rl_no_result_filter);

			rlPullList = findViewById(R.id.rl_plv);

			tvFilterLeft = findViewById(R.id.tv_filter_left);

			tvFilterMiddle = findViewById(R.id.tv_filter_middle);
			// A tag name passed in by the caller labels the middle filter until the user picks
			// something else.
			if (!ObjectUtils.isEmpty(tagName))
				tvFilterMiddle.setText(tagName);

			tvFilterRight = findViewById(R.id.tv_filter_right);

			ivIconLeft = findViewById(R.id.iv_icon_left);

			ivIconMiddle = findViewById(R.id.iv_icon_middle);

			ivIconRight = findViewById(R.id.iv_icon_right);

			ivPullShadow = findViewById(R.id.iv_plv_shadow);

			plvMerchantList = findViewById(R.id.plv_merchant_list);
			plvMerchantList.setShowIndicator(false);
			plvMerchantList.setOnRefreshListener(this);
			plvMerchantList.setOnItemClickListener(this);
			// The adapter shares storeList with onSuccess and onItemClick.
			merchantAdapter = new CouponMerchantStoreAdapter(self(), storeList);
			plvMerchantList.setAdapter(merchantAdapter);

			// The popups must exist before the first request, because onSuccess notifies
			// sortAdapter, leftMenuAdapter, rightMenuAdapter, tagAdapter and cateAdapter, all
			// created in initFilterPopups.
			initFilterPopups();
			initSearchPopup();
			// Starts the request chain; this description string is the one the first onSuccess
			// branch matches.
			requestSubAreaList();
		} else {
			// Without an intent, the city and area codes come from the cache instead, and no views
			// are wired.
			cityId = CacheUtils.getString("localCoupCityId", "");
			areaId = CacheUtils.getString("localCoupAreaId", "");
		}

	}

	@SuppressWarnings("deprecation")
	private void initSearchPopup() {
		// One drawable serves as the background of the full-screen search popup; setting a
		// background together with outside-touchable and focusable lets a touch outside or the
		// back key dismiss the popup.
		ColorDrawable drawable = new ColorDrawable(0x66000000);
		searchPopupView = LayoutInflater.from(activity).inflate(R.layout.activity_coup_merchant_filter_pop_search, null);
		searchPopup = new PopupWindow(searchPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		searchPopup.setOutsideTouchable(true);
		searchPopup.setBackgroundDrawable(drawable);
		searchPopup.setFocusable(true);
		searchPopup.update();
		final EditText searchEdit = searchPopupView.findViewById(R.id.et_search_key);
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Several IME actions are treated as submit, so the search runs whichever action
				// key the keyboard shows.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_PREVIOUS) {
					String tempKey = searchEdit.getText().toString().trim();
					if (ObjectUtils.isEmpty(tempKey)) {
						showShortToast("搜索内容不能为空");
					} else {
						String tempHistories = CommonUtils.getPrefString(activity, "localCoupSearchHistory");
						tempHistories = ObjectUtils.isEmpty(tempHistories) ? "" : tempHistories;
						// 控制长度5
						if (tempHistories.split("\\|").length >= 5) {
							String tmp = tempHistories.substring((tempHistories.indexOf("|") + 1));
							CommonUtils.setPrefString(activity, "localCoupSearchHistory", tmp + "|" + tempKey);
						} else
							CommonUtils.setPrefString(activity, "localCoupSearchHistory", tempHistories + "|"
									+ tempKey);
						// A keyword search clears the three filter labels but leaves the filter
						// fields set; loadMerchants sends only the keyword while searchKey is
						// non-empty.
						searchKey = tempKey;
						tvFilterLeft.setText("");
						tvFilterMiddle.setText("");
						tvFilterRight.setText("");
						pageIndex = 1;
						loadMerchants("");
						searchPopup.dismiss();
						// Returning true consumes the action, so the keyboard does not also handle
						// it; the empty-keyword and other-action paths fall through to false.
						return true;
					}

				}
				return false;
			}
		});
		tvCleanHistory = searchPopupView.findViewById(R.id.tv_clean_out);
		Button btnLeft = searchPopupView.findViewById(R.id.btn_left);
		Button btnRight = searchPopupView.findViewById(R.id.btn_right);
		ListView lvSearchHistory = searchPopupView.findViewById(R.id.lv_search_history);
		searchHistoryAdapter = new SearchHistoryAdapter(activity, searchHistory);
		lvSearchHistory.setAdapter(searchHistoryAdapter);
		lvSearchHistory.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a history row copies it into the edit box and then runs the same
				// save-and-search steps as the keyboard action.
				searchEdit.setText(searchHistory.get(position).trim());
				// searchHistory从缓存获取
				String tempKey = searchEdit.getText().toString().trim();
				if (ObjectUtils.isEmpty(tempKey)) {
					showShortToast("搜索内容不能为空");
				} else {
					String tempHistories = CommonUtils.getPrefString(activity, "localCoupSearchHistory");
					tempHistories = ObjectUtils.isEmpty(tempHistories) ? "" : tempHistories;
					// 控制长度5
					if (tempHistories.split("\\|").length >= 5) {
						String tmp = tempHistories.substring((tempHistories.indexOf("|") + 1));
						CommonUtils.setPrefString(activity, "localCoupSearchHistory", tmp + "|" + tempKey);
					} else
						CommonUtils.setPrefString(activity, "localCoupSearchHistory", tempHistories + "|"
								+ tempKey);
					searchKey = tempKey;
					tvFilterLeft.setText("");
					tvFilterMiddle.setText("");
					tvFilterRight.setText("");
					pageIndex = 1;
					searchPopup.dismiss();
					loadMerchants("");
				}
			}
		});

		// Cancel only closes the popup; searchKey and the list stay as they were.
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchPopup.dismiss();
			}
		});
		// The confirm button repeats the keyboard path: reject an empty keyword, append it to the
		// capped history, clear the labels and reload page 1.
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tempKey = searchEdit.getText().toString().trim();
				if (ObjectUtils.isEmpty(tempKey)) {
					showShortToast("搜索内容不能为空");
				} else {
					String tempHistories = CommonUtils.getPrefString(activity, "localCoupSearchHistory");
					tempHistories = ObjectUtils.isEmpty(tempHistories) ? "" : tempHistories;
					// 控制长度5
					if (tempHistories.split("\\|").length >= 5) {
						String tmp = tempHistories.substring((tempHistories.indexOf("|") + 1));
						CommonUtils.setPrefString(activity, "localCoupSearchHistory", tmp + "|" + tempKey);
					} else
						CommonUtils.setPrefString(activity, "localCoupSearchHistory", tempHistories + "|"
								+ tempKey);
					searchKey = tempKey;
					tvFilterLeft.setText("");
					tvFilterMiddle.setText("");
					tvFilterRight.setText("");
					pageIndex = 1;
					loadMerchants("");
					searchPopup.dismiss();
				}
			}
		});

		tvCleanHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears both the stored string and the in-memory list, so the next
				// loadSearchHistory starts empty.
				CommonUtils.setPrefString(activity, "localCoupSearchHistory", "");
				searchHistory.clear();
				searchHistoryAdapter.notifyDataSetChanged();
				tvCleanHistory.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 描述：加载搜索记录
	 * 
	 * 
	 * @return void
	 */
	private void loadSearchHistory() {
		// Called each time the search icon is tapped, so the popup always shows the stored
		// history.
		String tempHistories = CommonUtils.getPrefString(activity, "localCoupSearchHistory");
		tempHistories = ObjectUtils.isEmpty(tempHistories) ? "" : tempHistories;
		// With nothing stored, the old list is not cleared; the size check below still decides
		// whether the clear button shows.
		if (!ObjectUtils.isEmpty(tempHistories)) {
			searchHistory.clear();
			// 反转存值
			String[] arr = tempHistories.split("\\|");
			for (int i = 0; i < arr.length; i++) {
				// Skips empty tokens such as the leading one in "|k1|k2".
				if (!ObjectUtils.isEmpty(arr[i]))
					searchHistory.add(arr[i]);
			}
			// Stored order is oldest first, so reversing shows the newest first: "k1|k2|k3"
			// becomes k3, k2, k1.
			Collections.reverse(searchHistory);
		}
		searchHistoryAdapter.notifyDataSetChanged();
		if (searchHistory.size() == 0) {
			tvCleanHistory.setVisibility(View.GONE);
		} else
			tvCleanHistory.setVisibility(View.VISIBLE);

	}

	@SuppressWarnings("deprecation")
	private void initFilterPopups() {
		// The three filter popups share this drawable and are sized to the full display width and
		// height from the display metrics.
		ColorDrawable drawable = new ColorDrawable(0x66000000);
		View leftPopupView = LayoutInflater.from(activity).inflate(R.layout.activity_coup_merchant_filter_pop, null); // 加载视图
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int heightDp = CommonUtils.scaleDimension(activity, 400f);
		Display display = getWindowManager().getDefaultDisplay();
		int size = display.getWidth();
		leftPopup = new PopupWindow(leftPopupView, width, height);
		leftPopup.setOutsideTouchable(true);
		leftPopup.setBackgroundDrawable(drawable);
		leftPopup.setFocusable(true);
		leftPopup.update();
		ListView lvLeftMenu = leftPopupView.findViewById(R.id.lv_left_menu);
		leftMenuAdapter = new MenuLeftAdapter(activity, leftMenuList);
		lvLeftMenu.setAdapter(leftMenuAdapter);
		ListView lvRightMenu = leftPopupView.findViewById(R.id.lv_right_menu);
		rightMenuAdapter = new MenuRightAdapter(activity, rightMenuList);
		lvRightMenu.setAdapter(rightMenuAdapter);
		lvLeftMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps exactly one group marked as selected, then shows that group's sub-list in
				// the right column.
				for (int index = 0; index < leftMenuList.size(); index++) {
					if (index == position) {
						leftMenuList.get(index).setIsSelected(true);
					} else {
						leftMenuList.get(index).setIsSelected(false);
					}
				}
				leftMenuAdapter.notifyDataSetChanged();
				rightMenuList.clear();
				rightMenuList.addAll(leftMenuList.get(position).getSubList());
				rightMenuAdapter.notifyDataSetChanged();
			}
		});
		lvRightMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's vType, set when onSuccess built the groups, chooses which filter it
				// sets: 1 distance, 2 area, 3 business area.
				CoupMenuRightVo tMenuRightVo = rightMenuList.get(position);
				switch (tMenuRightVo.getvType()) {
				case 1:// 距离筛选
					// A distance choice searches the whole city around the item's coordinates and
					// drops any business area.
					areaId = cityId;
					distance = tMenuRightVo.getDistance();
					longitude = tMenuRightVo.getLongtitude();
					latitude = tMenuRightVo.getLatitude();
					tvFilterLeft.setText(tMenuRightVo.getDistanceName());
					areaBusinessSysno = 0;
					// The dismiss listener, run by leftPopup.dismiss below, sets this icon back to
					// the down arrow.
					ivIconLeft.setImageResource(R.drawable.bill_icon_up_bg);

					break;
				// An area choice drops the distance and business-area filters and narrows areaId
				// to the picked area; the leading entry carries the city code.
				case 2:// 区域筛选
					distance = -1;
					areaBusinessSysno = 0;
					areaId = tMenuRightVo.getArea_code();
					tvFilterLeft.setText(tMenuRightVo.getArea_name());
					break;
				// A business-area choice searches the whole city with no distance limit.
				case 3:// 商圈筛选
					areaId = cityId;
					distance = -1;
					areaBusinessSysno = tMenuRightVo.getArea_business_sysno();
					tvFilterLeft.setText(tMenuRightVo.getArea_business_name());
					break;
				default:
					break;
				}
				leftPopup.dismiss();
				// Picking a location filter clears any keyword, so the request sends the filter
				// fields again.
				searchKey = "";
				pageIndex = 1;
				loadMerchants("");

			}
		}

		);
		// 设置pop隐藏时的事件
		leftPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every way the popup closes ends here, resetting the arrow and hiding the list
				// shadow.
				ivIconLeft.setImageResource(R.drawable.bill_icon_down_bg);
				ivPullShadow.setVisibility(View.GONE);
			}
		});

		View middelPopupView = LayoutInflater.from(activity).inflate(R.layout.activity_coup_merchant_filter_pop_middle, null);
		middlePopup = new PopupWindow(middelPopupView, width, height);
		middlePopup.setOutsideTouchable(true);
		middlePopup.setBackgroundDrawable(drawable);
		middlePopup.setFocusable(true);
		middlePopup.update();
		ListView lvLeftMenuMiddle = middelPopupView.findViewById(R.id.lv_left_menu_middle);
		tagAdapter = new CouponTagAdapter(activity, tagList);
		lvLeftMenuMiddle.setAdapter(tagAdapter);
		ListView lvRightMenuMiddle = middelPopupView.findViewById(R.id.lv_right_menu_middle);
		cateAdapter = new CoupCateAdapter(activity, cateList);
		lvRightMenuMiddle.setAdapter(cateAdapter);
		lvLeftMenuMiddle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks only the tapped tag as selected and remembers its row for the category
				// click below.
				for (int index = 0; index < tagList.size(); index++) {
					if (index == position) {
						tagList.get(index).setIsSelected(true);
					} else {
						tagList.get(index).setIsSelected(false);
					}
				}
				selectedTagIndex = position;
				tagAdapter.notifyDataSetChanged();
				cateList.clear();
				// 填充全部
				CoupCateVo tCoupCateVo = new CoupCateVo(new JsonObject());
				tCoupCateVo.setC1_name("");
				tCoupCateVo.setC1_sysno(0);
				cateList.add(tCoupCateVo);
				JsonArray c1List = tagList.get(position).getC1List();
				for (int i = 0; i < c1List.length(); i++) {
					cateList.add(new CoupCateVo(c1List.getJsonObject(i)));
				}
				cateAdapter.notifyDataSetChanged();
			}

		});
		lvRightMenuMiddle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A category choice also commits the remembered tag, so tag and category are sent
				// as a pair.
				CoupCateVo cateChild = cateList.get(position);
				categorySysno = cateChild.getC1_sysno();
				tagName = tagList.get(selectedTagIndex).getTag_name();
				// tag_sysno must hold a decimal integer string, or parseInt throws
				// NumberFormatException.
				tagSysno = Integer.parseInt(tagList.get(selectedTagIndex).getTag_sysno());
				// Row 0 is the leading entry, so the label shows the tag name instead of a
				// category name.
				if (position==0) {
					tvFilterMiddle.setText(tagList.get(selectedTagIndex).getTag_name());
				}else {
					tvFilterMiddle.setText(cateChild.getC1_name());
				}
				middlePopup.dismiss();
				searchKey = "";
				pageIndex = 1;
				loadMerchants("");
			}

		});
		// 设置pop隐藏时的事件
		middlePopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ivIconMiddle.setImageResource(R.drawable.bill_icon_down_bg);
				ivPullShadow.setVisibility(View.GONE);
			}
		});

		View singlePopupView = LayoutInflater.from(activity).inflate(R.layout.activity_coup_merchant_filter_pop_single, null);
		rightPopup = new PopupWindow(singlePopupView, width, height);
		rightPopup.setOutsideTouchable(true);
		rightPopup.setBackgroundDrawable(drawable);
		rightPopup.setFocusable(true);
		rightPopup.update();
		ListView lvLeftMenuSingle = singlePopupView.findViewById(R.id.lv_left_menu_single);
		sortAdapter = new MenuLeftAdapter(activity, sortList);
		lvLeftMenuSingle.setAdapter(sortAdapter);
		lvLeftMenuSingle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A sort choice keeps searchKey, unlike the location and category choices.
				CoupMenuLeftVo coupMenuLeftVo = sortList.get(position);
				sortType = coupMenuLeftVo.getSort_type();
				tvFilterRight.setText(coupMenuLeftVo.getSort_text());
				rightPopup.dismiss();
				pageIndex = 1;
				loadMerchants("");
			}
		});
		// 设置pop隐藏时的事件
		rightPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ivIconRight.setImageResource(R.drawable.bill_icon_down_bg);
				ivPullShadow.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 描述：请求标签
	 * 
	 * 
	 * @return void
	 */
	private void requestTagList() {
		JsonObject jsonObject = new JsonObject();
		WalletApi.getTagList(activity, jsonObject, new ActionResponseHandler(this, ""));
	}

	/**
	 * 描述：请求商圈
	 * 
	 * 
	 * @return void
	 */
	private void requestAreaBusinessList() {
		// Business areas are asked for by city code; the response adds the third group to the
		// location popup.
		JsonObject jsonObject = new JsonObject();
		jsonObject.putString("city_codeid", cityId);
		WalletApi.getAreaBusinessList(activity, jsonObject, new ActionResponseHandler(this, ""));
	}

	/**
	 * 描述：子级区域耦合了商圈
	 * 
	 * 
	 * @return void
	 */
	private void requestSubAreaList() {
		// The city code is sent as the parent area code; onSuccess builds the distance and area
		// groups from this response and then requests business areas.
		JsonObject jsonObject = new JsonObject();
		jsonObject.putString("area_codeid", cityId);
		WalletApi.getChildAreaList(activity, jsonObject, new ActionResponseHandler(this, "查询子级区域列表"));
	}

	/**
	 * 描述：根据条件查询商户列表
	 * 
	 * 
	 * @return void
	 */
	private void loadMerchants(String description) {
		// Location, paging and promotion fields are sent with every request. The description is
		// passed to the response handler, and onSuccess compares its action against the same
		// strings, including the load-more one used to append instead of replace.
		JsonObject jsonObject = new JsonObject();
		jsonObject.putString("lng", longitude);
		jsonObject.putString("lat", latitude);
		jsonObject.putInt("distance", distance);
		jsonObject.putString("area_codeid", areaId);
		jsonObject.putInt("page_size", pageSize);
		jsonObject.putInt("page_index", pageIndex);
		jsonObject.putInt("is_promotion", isPromotion);
		// With a keyword, only seach_key is added, so tag, category, sort and business-area fields
		// are left out of keyword searches.
		if (ObjectUtils.isEmpty(searchKey)) {
			jsonObject.putInt("area_business_sysno", areaBusinessSysno);
			jsonObject.putInt("", tagSysno);
			jsonObject.putInt("", categorySysno);
			jsonObject.putInt("", subCategorySysno);
			jsonObject.putInt("sort_type", sortType);
			jsonObject.putInt("is_hot", isHot);
			jsonObject.putInt("promotion_sysno", promotionSysno);
			jsonObject.putString("merchant_id", merchantId);
		} else {
			jsonObject.putString("seach_key", searchKey);
		}
		WalletApi.getMerchantStoreList(activity, jsonObject, new ActionResponseHandler(this, description));
	}

	/**
	 * 描述：请求商铺和优惠券的类型
	 * 
	 * 
	 * @return void
	 */
	@SuppressWarnings("unused")
	private void requestCoupTypes() {
		JsonObject jsonObject = new JsonObject();
		WalletApi.getCategoryList(activity, jsonObject, new ActionResponseHandler(this, ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.iv_coup_search:
			loadSearchHistory();
			// A y offset of minus the anchor's height moves the drop-down up so the popup's top
			// lines up with the top of llParent instead of its bottom.
			searchPopup.showAsDropDown(llParent, 0, -llParent.getHeight());
			break;
		case R.id.btn_whole_merchants:
			btnWholeMerchants.setBackgroundResource(R.drawable.coupon_btn_nor);
			btnWholeMerchants.setTextColor(getResources().getColor(R.color.ime_text_color0));
			btnPromotionMerchants.setBackgroundResource(R.drawable.coupon_btn_clicked);
			btnPromotionMerchants.setTextColor(getResources().getColor(R.color.white));
			// isPromotion 0 lists all merchants and 1 only promotional ones; the other filters
			// stay as they are and paging restarts.
			isPromotion = 0;
			pageIndex = 1;
			loadMerchants("");
			break;
		case R.id.btn_promotion_merchants:
			btnPromotionMerchants.setBackgroundResource(R.drawable.coupon_btn_nor);
			btnPromotionMerchants.setTextColor(getResources().getColor(R.color.ime_text_color0));
			btnWholeMerchants.setBackgroundResource(R.drawable.coupon_btn_clicked);
			btnWholeMerchants.setTextColor(getResources().getColor(R.color.white));
			isPromotion = 1;
			pageIndex = 1;
			loadMerchants("");
			break;
		case R.id.ll_filter_left:
			// The arrow points up while the popup is open; its dismiss listener turns it down
			// again.
			ivIconLeft.setImageResource(R.drawable.bill_icon_up_bg);
			leftPopup.showAsDropDown(v);
			break;
		case R.id.ll_filter_middle:
			ivIconMiddle.setImageResource(R.drawable.bill_icon_up_bg);
			middlePopup.showAsDropDown(v);
			break;
		case R.id.ll_filter_right:
			ivIconRight.setImageResource(R.drawable.bill_icon_up_bg);
			rightPopup.showAsDropDown(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page 1 with the plain description, so the response replaces storeList.
		this.showLoadingDialog();
		pageIndex = 1;// 第一页
		loadMerchants("");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the next page with the load-more description, so the response is
		// appended to storeList.
		this.showLoadingDialog();
		// 下一页
		pageIndex = pageIndex + 1;
		loadMerchants("上拉加载更多--查询商户列表");
	}

	// 查看商户信息
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of storeList indexes here, so position 1 opens the first
		// store.
		CoupMerchantDetailActivity.start(activity, storeList.get(position - 1).getStore_sysno());
	}

	@Override
	public void onRequestStart() {
		this.showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		this.dismissLoadingDialog();
	}

	@Override
	public void onResponse(String action) {
		showShortToast(R.string.cancel);
	}

	@Override
	public void onSuccess(JsonObject obj, String action) {
		// The child-area response rebuilds the sort list and the first two location groups; the
		// business-area group is added when its own response arrives.
		if ("查询子级区域列表".equals(action)) {
			sortList.clear();
			sortList.add(new CoupMenuLeftVo("", 1, "", null, 4));
			sortAdapter.notifyDataSetChanged();
			leftMenuList.clear();
			rightMenuList.clear();
			// 距离
			ArrayList<CoupMenuRightVo> tDistances = new ArrayList<CoupMenuRightVo>();
			tDistances.add(new CoupMenuRightVo(longitude, latitude, "", -1, 1));
			tDistances.add(new CoupMenuRightVo(longitude, latitude, "", 500, 1));
			tDistances.add(new CoupMenuRightVo(longitude, latitude, "", 1000, 1));
			tDistances.add(new CoupMenuRightVo(longitude, latitude, "", 3000, 1));
			tDistances.add(new CoupMenuRightVo(longitude, latitude, "", 5000, 1));
			CoupMenuLeftVo tLeftTypeDistance = new CoupMenuLeftVo("", 0, "", tDistances, 1);
			leftMenuList.add(tLeftTypeDistance);
			// 区域
			JsonArray arrayOne = obj.getJsonArray("AreaList");
			ArrayList<CoupMenuRightVo> childAreaList = new ArrayList<CoupMenuRightVo>();
			// A leading area entry holding the city code lets the user go back to the whole city.
			CoupMenuRightVo allAreaMenuRightVo = new CoupMenuRightVo(new JsonObject(), 2);
			allAreaMenuRightVo.setArea_name("");
			allAreaMenuRightVo.setArea_code(cityId);
			allAreaMenuRightVo.setArea_level(0);
			childAreaList.add(allAreaMenuRightVo);
			if (arrayOne != null)
				for (int i = 0; i < arrayOne.length(); i++) {
					childAreaList.add(new CoupMenuRightVo(arrayOne.getJsonObject(i), 2));
				}
			CoupMenuLeftVo tLeftTypeArea = new CoupMenuLeftVo("", 0, cityId, childAreaList, 2);
			leftMenuList.add(tLeftTypeArea);
			// 商圈
			requestAreaBusinessList();
		} else if ("".equals(action)) {// 商圈列表
			// The leading business entry has sysno 0, so choosing it clears the business-area
			// filter.
			JsonArray arrayTwo = obj.getJsonArray("AreaBusinessList");
			ArrayList<CoupMenuRightVo> businessList = new ArrayList<CoupMenuRightVo>();
			CoupMenuRightVo allMenuRightVo = new CoupMenuRightVo(new JsonObject(), 3);
			allMenuRightVo.setArea_business_name("");
			allMenuRightVo.setArea_business_sysno(0);
			allMenuRightVo.setLat("");
			allMenuRightVo.setLng("");
			allMenuRightVo.setRadius(0);
			businessList.add(allMenuRightVo);
			if (arrayTwo != null)
				for (int i = 0; i < arrayTwo.length(); i++) {
					businessList.add(new CoupMenuRightVo(arrayTwo.getJsonObject(i), 3));
				}
			CoupMenuLeftVo tLeftTypeBusiness = new CoupMenuLeftVo("", 0, cityId, businessList, 3);
			leftMenuList.add(tLeftTypeBusiness);
			// The right column starts on group 0, the distance options, matching no group being
			// marked.
			if (leftMenuList.size() != 0)
				rightMenuList.addAll(leftMenuList.get(0).getSubList());
			// 通知adapter数据改变
			leftMenuAdapter.notifyDataSetChanged();
			rightMenuAdapter.notifyDataSetChanged();
			// The tag request comes only after the location menus are complete.
			requestTagList();
		} else if ("".equals(action)) {// 一二级分类
			tagList.clear();
			cateList.clear();
			JsonArray array = obj.getJsonArray("TagList");
			if (array != null)
				for (int i = 0; i < array.length(); i++) {
					CoupTagVo coupTagVo = new CoupTagVo(array.getJsonObject(i));
					tagList.add(coupTagVo);
					// Only the first tag's categories are loaded up front, matching
					// selectedTagIndex starting at 0.
					if (i == 0) {
						// 填充全部
						CoupCateVo tCoupCateVo = new CoupCateVo(new JsonObject());
						tCoupCateVo.setC1_name("");
						tCoupCateVo.setC1_sysno(0);
						tCoupCateVo.setC2List(new JsonArray());
						cateList.add(tCoupCateVo);
						JsonArray c1List = array.getJsonObject(i).getJsonArray("C1List");
						if (c1List != null)
							for (int j = 0; j < c1List.length(); j++) {
								cateList.add(new CoupCateVo(c1List.getJsonObject(j)));
							}
					}
				}
			tagAdapter.notifyDataSetChanged();
			cateAdapter.notifyDataSetChanged();
			// The first merchant page is loaded only after tags and categories are in place.
			loadMerchants("");
		} else if (!"".equals(action) && !"".equals(action)) {
			if ("".equals(action)) {
				// Stops the pull indicator before the list is refilled.
				plvMerchantList.onRefreshComplete();
				totalCount = obj.getInt("total_count");
				hasMore = obj.getInt("has_more");
				JsonArray dateArray = obj.getJsonArray("MerchantStoreList");
				// A first-page response replaces the whole list.
				storeList.clear();
				if (dateArray != null) {
					for (int i = 0; i < dateArray.length(); i++) {
						CoupMerchantStoreVo storeVo = new CoupMerchantStoreVo(dateArray.getJsonObject(i));
						storeList.add(storeVo);
					}
					merchantAdapter.notifyDataSetChanged();
				}
				// has_more 0 allows only pull-down, so no further page can be asked for.
				if (hasMore == 0) {
					plvMerchantList.setMode(Mode.PULL_FROM_START);
				} else
					plvMerchantList.setMode(Mode.BOTH);
				// An empty result hides the list area and shows the no-result view instead.
				if (storeList.size() == 0) {
					llNoResultFilter.setVisibility(View.VISIBLE);
					rlPullList.setVisibility(View.GONE);
				} else {
					llNoResultFilter.setVisibility(View.GONE);
					rlPullList.setVisibility(View.VISIBLE);
				}
			} else if ("上拉加载更多--查询商户列表".equals(action)) {// 查询商户列表
				// A load-more response appends to storeList without clearing it.
				plvMerchantList.onRefreshComplete();
				totalCount = obj.getInt("total_count");
				hasMore = obj.getInt("has_more");
				JsonArray dateArray = obj.getJsonArray("MerchantStoreList");
				if (dateArray != null) {
					for (int i = 0; i < dateArray.length(); i++) {
						JsonObject day = dateArray.getJsonObject(i);
						CoupMerchantStoreVo storeVo = new CoupMerchantStoreVo(day);
						storeList.add(storeVo);
					}
					merchantAdapter.notifyDataSetChanged();
				}
				// With no more pages, pull-up is turned off and the user is told there is no more
				// data.
				if (hasMore == 0) {
					plvMerchantList.setMode(Mode.PULL_FROM_START);
					this.showShortToast("没有更多数据了");
				} else
					plvMerchantList.setMode(Mode.BOTH);
				if (storeList.size() == 0) {
					llNoResultFilter.setVisibility(View.VISIBLE);
					rlPullList.setVisibility(View.GONE);
				} else {
					llNoResultFilter.setVisibility(View.GONE);
					rlPullList.setVisibility(View.VISIBLE);
				}
			}
		} else {// 正常返回商户列表
			// This fallback replaces the list as the first-page branch does, without calling
			// onRefreshComplete.
			totalCount = obj.getInt("total_count");
			hasMore = obj.getInt("has_more");
			JsonArray dateArray = obj.getJsonArray("MerchantStoreList");
			storeList.clear();
			if (dateArray != null) {
				for (int i = 0; i < dateArray.length(); i++) {
					CoupMerchantStoreVo storeVo = new CoupMerchantStoreVo(dateArray.getJsonObject(i));
					storeList.add(storeVo);
				}
				merchantAdapter.notifyDataSetChanged();
			}
			if (hasMore == 0) {
				plvMerchantList.setMode(Mode.PULL_FROM_START);
			} else
				plvMerchantList.setMode(Mode.BOTH);
			if (storeList.size() == 0) {
				llNoResultFilter.setVisibility(View.VISIBLE);
				rlPullList.setVisibility(View.GONE);
			} else {
				llNoResultFilter.setVisibility(View.GONE);
				rlPullList.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onFailure(JsonObject obj, String action) {
		// The failure dialog shows the request's action string as its message.
		CustomDialog.showMessage(activity, action + "");
	}
}
