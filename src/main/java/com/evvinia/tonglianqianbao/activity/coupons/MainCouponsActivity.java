/*
 * Coupon home screen that finds the user's city, then loads three sections in a fixed chain: the
 * navigation module pages, the advert carousel and a paged list of merchant stores. Each request
 * carries a tag string, and onSuccess dispatches on that tag, so each stage's success starts the
 * next stage. The region codes, searchKey, pageIndex and hasMore fields are shared between the
 * request builders, the response handler and the paging triggers. Searching hands off to the
 * merchant filter screen, and the city button sends the user to the city picker; a picked city
 * restarts the chain.
 */
package com.evvinia.tonglianqianbao.activity.coupons;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.AdvertPagerAdapter;
import com.evvinia.tonglianqianbao.adapter.CouponMerchantStoreAdapter;
import com.evvinia.tonglianqianbao.adapter.ModulePagerAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.CoupAdvertVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupModuleVo;
import com.evvinia.tonglianqianbao.adapter.bean.LabeledValue;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantCityVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.location.LocationHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.ui.AutoViewPager;
import com.evvinia.tonglianqianbao.util.view.ListViewForScrollView;
import com.evvinia.tonglianqianbao.util.view.ScrollViewWithinListView;
import com.evvinia.tonglianqianbao.viewpagerindiccator.CirclePageIndicator;
import com.baidu.location.BDLocation;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MainCouponsActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, ApiCallback, LocationHelper.LocationCallback,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private InputMethodManager inputMethodManager;
	private ImageView addressIcon;
	private ImageView searchIcon;
	private TextView addressText;
	private EditText searchInput;
	private LinearLayout noResultLayout;
	private ListViewForScrollView merchantList;
	private CouponMerchantStoreAdapter merchantAdapter;
	/**
	 * Backs merchantAdapter directly, so it must be mutated and then followed by
	 * notifyDataSetChanged; onItemClick indexes it by list position.
	 */
	private List<CoupMerchantStoreVo> merchantStores = new ArrayList<CoupMerchantStoreVo>();

	private int totalCount = 0; // 总条数
	/**
	 * Read from each merchant response; onTouch stops paging when it is 0.
	 */
	private int hasMore = 1;// 有更多商户 0-没有、1-有
	private int pageSize = 30;
	/**
	 * One-based page number sent as page_index; it is reset to 1 for a fresh load and incremented
	 * before each load-more request.
	 */
	private int pageIndex = 1;

	private ScrollViewWithinListView scrollContainer;
	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP, so a bottom check only runs after an
	 * actual drag and not after a tap.
	 */
	private int moveCount = 0;

	private String searchKey = "";

	/**
	 * Request code for the city picker; onActivityResult only accepts results carrying this code.
	 */
	private int cityRequestCode = 1001;
	private LocationHelper locationClient = null;

	//轮播图控件
	private LinearLayout adContainer;
	private AutoViewPager adPager;
	private CirclePageIndicator adIndicator;
	private ViewPager modulePager;
	private CirclePageIndicator moduleIndicator;
	private List<CoupAdvertVo> adverts = new ArrayList<CoupAdvertVo>();
	private List<ArrayList<CoupModuleVo>> modules = new ArrayList<ArrayList<CoupModuleVo>>();
	private AdvertPagerAdapter adAdapter;
	private ModulePagerAdapter moduleAdapter;

	/**
	 * longitude, latitude and districtCode keep these initial values within this class, so the
	 * module adapter, the advert request and the filter screen always receive them.
	 */
	private String longitude = "121.505882";
	private String latitude = "31.24249";
	private String provinceCode = "310000";
	private String areaCode = "310100";
	private String districtCode = "310115";
	private CustomDialog locationDialog;
	private AipApplication app;


	@Override
	public void initContentView() {
		setContentView(R.layout.activity_main_coupons);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication)getApplication();
		// On API levels below 19 the title bar is forced to 50 scaled units with no padding.
		if(Build.VERSION.SDK_INT < 19){	// 4.4一下调整顶部标题头的样式
			View ll_title = findViewById(R.id.ll_title);
			ll_title.getLayoutParams().height = CommonUtils.scaleDimension(activity, 50f);
			ll_title.setPadding(0, 0, 0, 0);
		}

		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		addressIcon = findViewById(R.id.iv_coup_address);//地址
		addressIcon.setOnClickListener(this);
		searchIcon = findViewById(R.id.iv_coup_search);//搜索按钮
		searchIcon.setOnClickListener(this);
		addressText = findViewById(R.id.tv_coup_address);//地址
		addressText.setOnClickListener(this);

		searchInput = findViewById(R.id.et_search_key);//搜索框
		searchInput.setOnClickListener(this);
		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Besides the explicit search-style actions, IME_ACTION_UNSPECIFIED is
						// accepted, so a plain enter key also submits the search.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_ACTION_GO
								|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
							inputMethodManager.hideSoftInputFromWindow(
									v.getApplicationWindowToken(), 0);
							searchKey = searchInput.getText().toString().trim();
							CoupMerchantFilterActivity.sInitialized = true;
							// The area code is passed for both of the first two arguments, exactly
							// as the search icon does in onClick.
							CoupMerchantFilterActivity.start(activity, areaCode, areaCode, longitude, latitude, searchKey, 0, "");
							return true;
						}
						return false;
					}
				});
		merchantList = findViewById(R.id.plv_merchant_list_main);//列表
		merchantList.setOnItemClickListener(this);
		merchantAdapter = new CouponMerchantStoreAdapter(this, merchantStores);
		merchantList.setAdapter(merchantAdapter);

		noResultLayout = findViewById(R.id.rl_no_result_main);//无数据显示区域

		scrollContainer = findViewById(R.id.scroll_part);//整体的scroll
		scrollContainer.setOnTouchListener(this);

		adContainer = findViewById(R.id.ll_pager_advertisement);
		adPager = findViewById(R.id.pager_ad);
		adIndicator = findViewById(R.id.indicator_ad);

		modulePager = findViewById(R.id.pager_module);
		moduleIndicator = findViewById(R.id.indicator_module);

		// 调整广告栏的尺寸
		Display display = getWindowManager().getDefaultDisplay();
		LinearLayout.LayoutParams adLayoutParams = (LinearLayout.LayoutParams) adContainer
				.getLayoutParams();
		// Keeps the carousel at a 600:238 width-to-height ratio; for example, a 1080-pixel-wide
		// display gives 1080*238/600 = 428 pixels of height after integer division.
		adLayoutParams.width = display.getWidth() * 1;
		adLayoutParams.height = display.getWidth() * 238 / 600;
		adContainer.setLayoutParams(adLayoutParams);

		adAdapter = new AdvertPagerAdapter(getSupportFragmentManager(), adverts);
		adPager.setAdapter(adAdapter);
		adPager.setInterval(3000);
		// The timer is also started again in onResume and stopped in onPause, so the carousel only
		// cycles while the screen is in the foreground.
		adPager.startTimer();
		adIndicator.setPadding(40f);
		adIndicator.setViewPager(adPager);

		moduleAdapter = new ModulePagerAdapter(getSupportFragmentManager(), modules, areaCode, districtCode, longitude, latitude);
		modulePager.setAdapter(moduleAdapter);

		moduleIndicator.setPadding(40f);
		moduleIndicator.setViewPager(modulePager);

		// Locating starts asynchronously, so the check below sees whatever location the
		// application already holds; a fix that arrives later updates app.location but does not
		// start the module request.
		initLocation();// 初始化定位，开始定位
		if (ObjectUtils.isEmpty(app.location)) {
			showLocationDisabledDialog();
		} else {
			// The module request needs provinceCode, which resolveCityCode sets as a side effect,
			// so the lookup must come before requestModuleList.
			areaCode = resolveCityCode(app.location.getCity());
			addressText.setText(app.location.getCity());
			requestModuleList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adPager != null) {
			adPager.startTimer();
		}
	}

	/**
	 * Offers two choices: open system settings and close this screen, or pick a city by hand
	 * through the same request code that onActivityResult handles.
	 */
	private void showLocationDisabledDialog() {
		locationDialog = new CustomDialog(activity);
		locationDialog.showDoubleButtonWithTitles("", "",
						"定位服务未开启\n请在系统设置中开启定位服务或授予当前应用定位权限", "暂不",
						"设置", new CustomDialog.DoubleButtonListener() {

							@Override
							public void onRightBtnListener() {
								Intent intent = new Intent("android.settings.SETTINGS");
								startActivity(intent);
								finish();
							}

							@Override
							public void onLeftBtnListener() {
								// 暂不
								startActivityForResult(new Intent(activity, CoupCitySelectActivity.class),
										cityRequestCode);
							}
						});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adPager != null) {
			adPager.stopTimer();
		}
	}

	// 开始定位
	private void initLocation() {
		// The helper is configured with this activity as callback before initClient and start, so
		// onLocation and onFailure receive the results.
		locationClient = LocationHelper.getInstance(MainCouponsActivity.this);
		locationClient.setCallback(this);
		locationClient.initClient();
		locationClient.start();
	}

	@Override
	public void onLocation(BDLocation location) {
		// A fix counts only when it has a non-empty district. Stopping the client and nulling the
		// field stops further updates, and it also keeps onFailure from restarting and onDestroy
		// from stopping the client again.
		if (locationClient != null && location != null && !ObjectUtils.isEmpty(location.getDistrict())) {
			locationClient.stop();
			locationClient = null;
			app.location = location;
			// The returned code is not stored here; only the side effects on provinceCode and
			// app.userInfo take effect.
			resolveCityCode(location.getCity());
		}
	}

	@Override
	public void onFailure() {
		if (locationClient != null) {
			// Retries for as long as no accepted fix has arrived, because locationClient is nulled
			// only by onLocation and onDestroy.
			locationClient.start();
		}
	}


	/**
	 * Scans AppConstants.regionList in order and takes the first entry whose label contains the
	 * city name. That entry is copied into app.userInfo, its extra becomes provinceCode and its
	 * value is returned. When nothing matches, the default code is returned and provinceCode keeps
	 * its previous value.
	 */
	private String resolveCityCode(String city) {
		String cityCode = "310100";
		for (LabeledValue lv : AppConstants.regionList) {
			if (lv.getLabel().contains(city)) {
				LabeledValue value = new LabeledValue(lv.getHint(), lv.getExtra(), lv.getLabel(), lv.getValue());
				app.userInfo = value;
				cityCode =  value.getValue();
				provinceCode = value.getExtra();
				break;
			}
		}
		return cityCode;
	}

	private void requestMerchantList(String tag) {
		JsonObject params = new JsonObject();
		// Without a stored location, the request falls back to the same coordinates as the field
		// defaults.
		params.putString("lng", ObjectUtils.isEmpty(app.location) ? "121.505882" : (app.location.getLongitude() + ""));
		params.putString("lat", ObjectUtils.isEmpty(app.location) ? "31.24249" : (app.location.getLatitude() + ""));
		params.putInt("distance", -1);
		params.putString("area_codeid", ObjectUtils.isEmpty(areaCode) ? "310100" : areaCode);//地区
		params.putInt("is_hot", 1);//是否热门，现在都给1

		// The key name is exactly what the request sends; searchKey holds the last submitted
		// search text, and picking a city clears it.
		params.putString("seach_key", searchKey);

		params.putInt("page_size", pageSize);
		params.putInt("page_index", pageIndex);

		WalletApi.getMerchantStoreList(activity, params, new ActionResponseHandler(this, tag));
	}

	/**
	 * 查询首页导航模块列表
	 */
	private void requestModuleList(){
		JsonObject params = new JsonObject();
		params.putString("province_codeid", provinceCode);
		params.putInt("total_count", 20);
		// The tag string is the key that onSuccess matches to route this response, so both places
		// must use the same text.
		WalletApi.getHomeModuleList(activity, params, new ActionResponseHandler(this, "查询首页导航模块列表"));
	}

	/**
	 * 查询广告列表
	 */
	private void requestAdvertList(){
		JsonObject params = new JsonObject();
		params.putString("province_codeid", provinceCode);
		params.putString("adv_location", "1");
		params.putString("lng", longitude);
		params.putString("lat", latitude);
		// This request is only issued from the module-list success branch, so adverts always load
		// after modules.
		WalletApi.getAdvList(activity, params, new ActionResponseHandler(this, "查询广告列表"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_coup_search: // 搜索
			inputMethodManager.hideSoftInputFromWindow(
					view.getApplicationWindowToken(), 0);
			searchKey = searchInput.getText().toString().trim();
			CoupMerchantFilterActivity.sInitialized = true;
			CoupMerchantFilterActivity.start(activity, areaCode, areaCode, longitude, latitude, searchKey, 0, "");

			break;
		case R.id.iv_coup_address:	// 位置 / 位置标签(文字)
		case R.id.tv_coup_address:
			searchInput.setText("");
			searchKey = "";
			// Clearing the search first means the reloaded merchant list is not filtered by an old
			// keyword.
			startActivityForResult(new Intent(activity, CoupCitySelectActivity.class),
					cityRequestCode);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && Activity.RESULT_OK == resultCode &&
				(cityRequestCode == requestCode)) {
			MerchantCityVo cityVo = (MerchantCityVo) data
					.getSerializableExtra("selectCity");
			if (cityVo != null) {

				addressText.setText(cityVo.getCityName());
				areaCode = resolveCityCode(cityVo.getCityName());
				// After the city changes, the module pager's arguments are refreshed and paging
				// restarts at page 1. requestModuleList then reloads modules, adverts and
				// merchants in turn.
				moduleAdapter.updateArgs(areaCode, areaCode, longitude, latitude);
				pageIndex = 1;
				requestModuleList();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		CoupMerchantDetailActivity.start(activity, merchantStores.get(pos).getStore_sysno());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		showLoadingDialog();
		pageIndex = 1;
		// Only the merchant list is requested here; its success branch then clears and reloads
		// modules, which chains on to adverts and a full merchant reload.
		requestMerchantList("下拉刷新--查询商户列表");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉加载更多，获取更多数据
		showLoadingDialog();
		pageIndex++;
		requestMerchantList("上拉加载更多--查询商户列表");
	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String tag) {
		if ("查询首页导航模块列表".equals(tag)){
			JsonArray modules = response.getJsonArray("ModuleList");//获取ModuleList键对应的对象(Array)
			this.modules.clear();
			// Modules are split into pages of at most eight. With 17 modules, (17-1)/8 = 2, so
			// pages i = 0..2 get 8, 8 and 1 entries. With 0 modules, Java's integer division gives
			// (0-1)/8 = 0, so one empty page is added.
			if (modules != null) {
				boolean forEnd = false;
				// 每页最多8个模块
				for (int i = 0; i <= (modules.size() - 1) / 8; i++) {
					ArrayList<CoupModuleVo> moduleVos = new ArrayList<CoupModuleVo>();
					for(int j = i * 8; j < Math.min(i * 8 + 8, modules.size()); j++) {
						if (j >= modules.size()) {
							forEnd = true;
							break;
						} else {
							JsonObject module = modules.getJsonObject(j);
							CoupModuleVo moduleVo = new CoupModuleVo(module);
							moduleVos.add(moduleVo);
						}
					}
					this.modules.add(moduleVos);
					if (forEnd) break;
				}
				moduleAdapter.notifyDataSetChanged();
			}
			// Runs even when ModuleList is missing, so the chain still goes on to adverts.
			requestAdvertList();
		}else if ("查询广告列表".equals(tag)){
			//广告轮播
			JsonArray adverts = response.getJsonArray("AdvList");
			if (adverts != null) {
				this.adverts.clear();
				for (int i = 0; i < adverts.size(); i++) {
					JsonObject ad = adverts.getJsonObject(i);
					CoupAdvertVo adVo = new CoupAdvertVo(ad);
					this.adverts.add(adVo);
				}
				adAdapter.notifyDataSetChanged();
				if (this.adverts.size() != 0) {
					// Jumps to the largest multiple of the advert count that does not exceed
					// 1073741823, so the position modulo the count is 0. With 5 adverts,
					// 1073741823 % 5 = 3, so the item is 1073741820.
					adPager.setCurrentItem(1073741823
							- 1073741823 % this.adverts.size());
				}
			}
			// Runs whether or not AdvList was present, and completes the chain.
			requestMerchantList("查询商户列表");
		}
		else if ("查询商户列表".equals(tag)) {
			totalCount = response.getInt("total_count");
			hasMore = response.getInt("has_more");
			JsonArray storeList = response
					.getJsonArray("MerchantStoreList");
			if (storeList != null) {
				// A first-page load replaces the list; when MerchantStoreList is absent, the old
				// entries are kept.
				merchantStores.clear();
				for (int i = 0; i < storeList.size(); i++) {
					JsonObject storeObj = storeList.getJsonObject(i);
					CoupMerchantStoreVo storeVo = new CoupMerchantStoreVo(storeObj);
					merchantStores.add(storeVo);
				}
				merchantAdapter.notifyDataSetChanged();
			}

			// The empty-state layout and the list swap visibility based on what merchantStores
			// holds after the update, whether or not the response carried a list.
			if (merchantStores.size() == 0) {
				noResultLayout.setVisibility(View.VISIBLE);
				merchantList.setVisibility(View.GONE);
			} else {
				noResultLayout.setVisibility(View.GONE);
				merchantList.setVisibility(View.VISIBLE);
			}
		}
		else if ("下拉刷新--查询商户列表".equals(tag)) {
			totalCount = response.getInt("total_count");
			hasMore = response.getInt("has_more");

			JsonArray storeList = response
					.getJsonArray("MerchantStoreList");
			if (storeList != null) {
				merchantStores.clear();
				// Clears the adverts and modules before they are refetched. Because
				// requestModuleList chains on to adverts and then a "查询商户列表" load, the stores
				// added below are replaced again once that chain finishes.
				clearData();
				adAdapter.notifyDataSetChanged();
				moduleAdapter.notifyDataSetChanged();
				requestModuleList();
				for (int i = 0; i < storeList.size(); i++) {
					JsonObject storeObj = storeList.getJsonObject(i);
					CoupMerchantStoreVo storeVo = new CoupMerchantStoreVo(storeObj);
					merchantStores.add(storeVo);
				}
				merchantAdapter.notifyDataSetChanged();
			}

			if (merchantStores.size() == 0) {
				noResultLayout.setVisibility(View.VISIBLE);
				merchantList.setVisibility(View.GONE);
			} else {
				noResultLayout.setVisibility(View.GONE);
				merchantList.setVisibility(View.VISIBLE);
			}

		} else if ("上拉加载更多--查询商户列表".equals(tag)) {

			totalCount = response.getInt("total_count");
			hasMore = response.getInt("has_more");

			JsonArray storeList = response
					.getJsonArray("MerchantStoreList");

			// Unlike the other branches, this one appends without clearing, so the list grows by
			// one page each time.
			if (storeList != null) {
				for (int i = 0; i < storeList.size(); i++) {
					JsonObject storeObj = storeList.getJsonObject(i);
					CoupMerchantStoreVo storeVo = new CoupMerchantStoreVo(storeObj);
					merchantStores.add(storeVo);
				}
				merchantAdapter.notifyDataSetChanged();
			}

			if (merchantStores.size() == 0) {
				noResultLayout.setVisibility(View.VISIBLE);
				merchantList.setVisibility(View.GONE);
			} else {
				noResultLayout.setVisibility(View.GONE);
				merchantList.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		// The tag doubles as a readable label for the failed request in the toast.
		showShortToast(tag + "请求失败");
	}

	@Override
	public void onResponse(String tag) {
		showShortToast(R.string.cancel);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the window it is attached to.
		if (getLoadingDialog() != null) {
			getLoadingDialog().dismiss();
		}
		if(locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
		super.onDestroy();
	}

	public void clearData() {
		// Only the backing lists are emptied; the caller must notify both pager adapters
		// afterwards, as the pull-down branch does.
		adverts.clear();
		modules.clear();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			// Moves are only counted here; the decision is made on ACTION_UP below.
			case MotionEvent.ACTION_MOVE:
				moveCount++;
				break;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (moveCount > 0) {
				moveCount = 0;
				// 触底
				ScrollView scrollView = (ScrollView) v;
				View view = scrollView.getChildAt(0);
				// The bottom has been reached when the content height is no more than the scroll
				// offset plus the visible height. For example, with 2000-pixel content, a scroll
				// offset of 1200 and an 800-pixel viewport, 2000 <= 2000, so it counts as the
				// bottom.
				if (view.getMeasuredHeight() <= scrollView.getScrollY()
						+ scrollView.getHeight()) {
					// 没有更多数据了，解绑定ScrollView的Touch事件
					if (hasMore == 0) {
						// Detaching the listener ends bottom detection. Nothing in this class sets
						// it again, so later scrolls fetch nothing more until the activity is
						// recreated.
						scrollContainer.setOnTouchListener(null);
						showShortToast("没有更多数据了");
					} else {
						showLoadingDialog();
						pageIndex++;
						requestMerchantList("上拉加载更多--查询商户列表");
					}
				}
			}
		}
		// Returning false lets the ScrollView go on handling the touch normally, so scrolling
		// itself is not blocked.
		return false;
	}
}
