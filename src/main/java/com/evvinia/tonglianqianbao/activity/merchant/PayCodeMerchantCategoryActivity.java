/*
 * Shows a paged, filterable list of merchants for a cached city, with three filter tabs for
 * category, area or distance, and sort order, plus a keyword search. When onResume finds
 * needReload set, it reads the cached city and location and starts three requests: areas,
 * categories and the first merchant page. Each request passes a tag to SoaResponseHandler, and
 * onSuccess uses that tag to decide whether the reply fills the tab lists, replaces the merchant
 * list or appends to it. Tab choices change the shared queryParams map, while listParams holds
 * whichever map pull-to-refresh reuses for later pages.
 */
package com.evvinia.tonglianqianbao.activity.merchant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.MerchantListAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantCategoryVo;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantCityVo;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantInfoVo;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.customview.MerchantExpandTabView;
import com.evvinia.tonglianqianbao.customview.MerchantViewLeft;
import com.evvinia.tonglianqianbao.customview.MerchantViewMiddle;
import com.evvinia.tonglianqianbao.customview.MerchantViewRight;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户分类
 */
public class PayCodeMerchantCategoryActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, ApiCallback{
	/**
	 * Static flag checked in onResume; while it is false, a resume reloads nothing.
	 */
	public static boolean needReload = false;

	private MerchantExpandTabView expandTabView;
	private MerchantViewLeft leftView;
	private MerchantViewMiddle middleView;
	private MerchantViewRight rightView;
	/**
	 * The order here sets the index passed to updateFilterParams: 0 is category, 1 is area or
	 * distance, 2 is sort.
	 */
	private ArrayList<View> tabViews = new ArrayList<View>();

	private TextView addressTextView;
	private Button rightButton;

	private PullToRefreshListView merchantListView;
	private MerchantListAdapter merchantAdapter;
	private List<MerchantInfoVo> merchantInfos = new ArrayList<MerchantInfoVo>();
	private ArrayList<String> categoryNames = new ArrayList<String>();
	/**
	 * This same list object is handed to middleView at setup and again after the city reply, so
	 * the area tab reads the names filled in by onSuccess.
	 */
	public ArrayList<String> areaNames = new ArrayList<String>();
	private List<MerchantCityVo> cityVos = new ArrayList<MerchantCityVo>();
	private List<MerchantCategoryVo> categoryVos = new ArrayList<MerchantCategoryVo>();

	private String cityName;
	private String cityCode;
	private float latitude;
	private float longitude;
	private String selectedTab;
	private int selectedTabIndex;
	/**
	 * Tab filters build up in this map across selections, because updateFilterParams changes it in
	 * place rather than replacing it.
	 */
	private Map<String, Object> queryParams = new HashMap<String, Object>();// 查询参数
	/**
	 * Starts as the same map as queryParams; a keyword search points it at a separate map until
	 * the next tab selection points it back.
	 */
	private Map<String, Object> listParams = queryParams;// 当前列表(翻页)的查询参数
	/**
	 * One-based page number that requestMerchants writes into every request; page size is fixed at
	 * 10.
	 */
	private int pageNo = 1;

	private RelativeLayout noResultLayout;
	private AipApplication app;
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			showLoadingDialog();
			pageNo = 1;
			// Pull-down reloads page 1 with the tag that clears and replaces the list.
			requestMerchants(listParams, "getMerchantInfo");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			showLoadingDialog();
			pageNo= pageNo+1;
			// Pull-up asks for the next page with the tag that appends to the list, so page 2
			// follows the 10 rows already shown.
			requestMerchants(listParams, "getMerchantInfoSecond");
		}
	};

	// -----------------------------------------------页面生命周期 ------------------------------------------------------------------------
	@Override
	public void initContentView() {
		this.setContentViewWithTitlebar(R.layout.activity_paycode_merchant_category,3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication)getApplication();
		initViews();
		initTabs();
		bindTabListeners();
	}

	/**
	 * 重写后退键.
	 */
	@Override
	public void onBackPressed() {
		// 点击后退关闭侧滑
		if (!expandTabView.onPressBack()) {
			// The activity closes only when expandTabView.onPressBack returns false; the shown
			// code treats true as back already handled.
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(needReload){
			// Cleared before loading so later resumes do nothing until the flag is set true again.
			needReload = false;
			cityName = CacheUtils.getString("cityName");
			cityCode = CacheUtils.getString("cityCode");
			// When no city code is cached, a fixed default code is used, so the category and
			// merchant requests still send a code.
			cityCode = ObjectUtils.isEmpty(cityCode) ? "310100" : cityCode;
			latitude = CacheUtils.getFloat("latitude");
			longitude = CacheUtils.getFloat("longitude");
			// An empty cached city name shows the nationwide title instead.
			getTitlebarView().setTitle(ObjectUtils.isEmpty(cityName) ? "全国" : cityName);
			loadCityInfo();
			loadCategoryInfo();
			loadMerchantInfo();
		}
	}

	// --------------------------------------------------------业务逻辑--------------------------------------------------------------------
	private void initViews() {
		Drawable drawable = getResources().getDrawable(R.drawable.merchant_address_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		addressTextView = getTitlebarView().getTextView();
		addressTextView.setCompoundDrawables(drawable,null,null,null);
		addressTextView.setOnClickListener(this);
		rightButton = getTitlebarView().getRightBtn();
		rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.paycode_merchant_search_pressed));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		merchantListView = findViewById(R.id.lv_merchant_list);
		merchantAdapter = new MerchantListAdapter(this, merchantInfos);
		merchantListView.setAdapter(merchantAdapter);
		merchantListView.setOnItemClickListener(this);
		merchantListView.setOnRefreshListener(refreshListener);
		merchantListView.setShowIndicator(false);
		merchantListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));

		expandTabView = findViewById(R.id.expandtab_view);
		leftView = new MerchantViewLeft(this);
		middleView = new MerchantViewMiddle(this);
		rightView = new MerchantViewRight(this);
		// Links the area tab to areaNames while it is still empty; it is filled when the city
		// reply arrives.
		middleView.setmItemArea(areaNames);
		noResultLayout = findViewById(R.id.rl_no_result);
	}

	/**
	 * 初始化顶部筛选栏
	 */
	private void initTabs() {
		tabViews.add(leftView);
		tabViews.add(middleView);
		tabViews.add(rightView);

		ArrayList<String> tabText = new ArrayList<String>();
		tabText.add("全部分类");
		tabText.add("全城");
		tabText.add("离我最近");
		// The three labels line up by position with the three views added just above.
		expandTabView.setValue(tabText, tabViews);

		expandTabView.setTitle(leftView.getShowText(), 0);
		expandTabView.setTitle(middleView.getShowText(), 1);
		expandTabView.setTitle(rightView.getShowText(), 2);
	}

	/**
	 * 加载城市.
	 */
	private void loadCityInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId",app.constants.memberId);
		params.put("keyWord", cityName);
		// The city name is sent as the keyword, and the reply is handled under the
		// getCityDistinctInfo tag.
		ServiceGateway.getCityLocationList(activity, params, new SoaResponseHandler(this, "getCityDistinctInfo"));
	}

	/**
	 * 加载类型.
	 */
	private void loadCategoryInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId",app.constants.memberId);
		params.put("cityCode", cityCode);
		ServiceGateway.getMerchantCategory(activity, params, new SoaResponseHandler(this, "getMerchantCategoryInfo"));
	}
	/**
	 *初始化商户列表信息
	 */
	private void loadMerchantInfo(){
		// The first load builds a fresh map instead of using queryParams, so tab filters from an
		// earlier visit are not sent.
		pageNo = 1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId",app.constants.memberId);
		params.put("cityCode", cityCode);
		params.put("pageNo", pageNo);
		params.put("pageSize", 10);
		params.put("isCount", true);
		params.put("sortTypeCode", "near");
		params.put("latitude",latitude);
		params.put("longitude",longitude);
		ServiceGateway.getMerchantDetail(activity, params, new SoaResponseHandler(this, "getMerchantInfo"));
	}
	/**
	 * 绑定顶部点击监听事件.
	 */
	private void bindTabListeners() {
		//全部分类监听
		leftView.setOnSelectListener(new MerchantViewLeft.LeftSelectListener() {
			@Override
			public void onSelect(String showText, String code) {
				selectTab(leftView,code);
			}
		});
		//全城选择监听
		middleView.setOnSelectListener(new MerchantViewMiddle.OnSelectListener() {

			@Override
			public void onSelect(String code) {
				selectTab(middleView,code);
			}
		});
		//排序选择监听
		rightView.setOnSelectListener(new MerchantViewRight.OnDistanceSelectListener() {

			@Override
			public void onSelect(String showText, String code) {
				selectTab(rightView,code);
			}
		});

	}
	private void selectTab(View tabView,String showTab){
		// Closes the open dropdown before handling the choice.
		expandTabView.onPressBack();
		int index = indexOfTabView(tabView);
		if(index >= 0){
			// The title changes only when the choice differs, but the list is queried again either
			// way.
			if(!expandTabView.getTitle(index).equals(showTab)){
				expandTabView.setTitle(showTab,index);
				selectedTab = showTab;
				selectedTabIndex = index;
			}
		}
		//----顶部选择过之后初始化“下一页”设置----
		queryParams = this.updateFilterParams(showTab, index);
		listParams = queryParams;
		// Any filter change restarts paging at page 1.
		pageNo = 1;
		requestMerchants(queryParams, "getMerchantInfo");
	}

	
	/**
	 * Changes queryParams in place according to the chosen label and returns that same map. Labels
	 * that match nothing leave the earlier filter codes as they were.
	 */
	private Map<String, Object> updateFilterParams(String showTab, int index) {
		if (index == 0){
			if(showTab.equals("全部分类")){
				queryParams.remove("virtualTypeCode");
			}else{
				// Every category is checked, so if two share a name, the last one's code is the
				// one kept.
				for (MerchantCategoryVo categoryVo : categoryVos) {
					if (showTab.equals(categoryVo.getVirtualTypeName())){
						queryParams.put("virtualTypeCode", categoryVo.getVirtualTypeCode());
					}
				}
			}
		}else if (index == 1){
			//离我距离
			if (showTab.equals("1km") || showTab.equals("3km") || showTab.equals("5km")){
				// A distance choice and an area choice cancel each other: choosing 3km removes any
				// areaCode, and choosing an area removes nearCode.
				queryParams.put("nearCode", showTab);
				queryParams.remove("areaCode");
			}else if(showTab.equals("全城")){
				queryParams.remove("nearCode");
				queryParams.remove("areaCode");
			}else{
				// Area names are matched against the cityVos loaded from the last city reply;
				// before that reply, no area name can match.
				for (MerchantCityVo cityVo : cityVos) {
					if (showTab.equals(cityVo.getAreaName())){
						queryParams.put("areaCode", cityVo.getAreaCode());
						queryParams.remove("nearCode");
					}
				}
			}
		}else if (index == 2){
			//离我最近
			if(showTab.equals("离我最近")){
				queryParams.put("sortTypeCode", "near");
			}else if(showTab.equals("优惠最多")){
				queryParams.put("sortTypeCode", "hui");
			}else if(showTab.equals("性价比最高")){
				queryParams.put("sortTypeCode", "cheap");
			}
		}
		return queryParams;
	}
	/**
	 * Writes the member, city, current page, page size and location into the given map on every
	 * call. A reused map therefore always carries the latest pageNo, for example 3 after two
	 * pull-ups.
	 */
	private void requestMerchants(Map<String, Object> params, String fromTag){
		params.put("memberId",app.constants.memberId);
		params.put("cityCode", cityCode);
		params.put("pageNo", pageNo);
		params.put("pageSize", 10);
		params.put("isCount", true);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		// The sort code defaults to near only when params has none, so a sort chosen on the third
		// tab is kept, and keyword searches start with near.
		if (!params.containsKey("sortTypeCode")) {
			params.put("sortTypeCode", "near");
		}
		ServiceGateway.getMerchantDetail(activity, params, new SoaResponseHandler(this, fromTag));
	}
	/**
	 * 返回选项卡视图的位置，找不到时返回 -1
	 */
	private int indexOfTabView(View tabView){
		int index = -1;
		for (int i = 0; i < tabViews.size(); i++) {
			if(tabViews.get(i) == tabView){
				index = i;
				break;
			}
		}
		return index;
	}


    //-----------------------------------接受网络请求返回的数据--------------------------------------
	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String fromTag) {
		/**
		 * 加载第一页商户列表
		 */
		int i = 0;
		if("getMerchantInfo".equals(fromTag)){
			merchantListView.onRefreshComplete();
			JsonArray merchantList = response.optJsonArray("merchantList");

			// Cleared even when the reply has no merchantList, so an empty reply shows the
			// no-result layout.
			this.merchantInfos.clear();
			if(merchantList != null){
				for(;i < merchantList.length(); i++){
					MerchantInfoVo merchantVo = new MerchantInfoVo(merchantList.optJsonObject(i));
					this.merchantInfos.add(merchantVo);
				}
			}
			//显示查询不到信息
			if(i == 0){
				((ListView)merchantListView.getRefreshableView()).setSelection(merchantAdapter.getCount()-1);
				noResultLayout.setVisibility(View.VISIBLE);
				merchantListView.setVisibility(View.GONE);
			}else{
				noResultLayout.setVisibility(View.GONE);
				merchantListView.setVisibility(View.VISIBLE);
			}
			//最底部小于pagesize的时候，不允许加载更多
			if(i < 10) {
				merchantListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				merchantListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			merchantAdapter.notifyDataSetChanged();
		}
		/**
		 * 点击加载更多 加载商户列表
		 */
		if("getMerchantInfoSecond".equals(fromTag)){
			merchantListView.onRefreshComplete();
			ArrayList<MerchantInfoVo> pageMerchants = new ArrayList<MerchantInfoVo>();
			JsonArray merchants = response.optJsonArray("merchantList");
			if(merchants != null){
				// Rows for the new page go into a separate list and are then added after the
				// existing rows, so earlier pages stay in place.
				pageMerchants.clear();
				for(;i < merchants.length(); i++){
					MerchantInfoVo merchantVo = new MerchantInfoVo(merchants.optJsonObject(i));
					pageMerchants.add(merchantVo);
				}
				merchantInfos.addAll(pageMerchants);
			}
			//最底部小于pagesize的时候，不允许加载更多
			if(i < 10) {
				merchantListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				merchantListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			merchantAdapter.notifyDataSetChanged();
		}
		/**
		 * 加载商户类型信息
		 */
		else if("getMerchantCategoryInfo".equals(fromTag)){
			JsonArray categareList = response.optJsonArray("MerchantCategoryList");
			if(categareList != null){
				categoryNames.clear();
				this.categoryVos.clear();
				// The "all categories" label goes first, ahead of the server's names, so choosing
				// it removes the category filter in updateFilterParams.
				categoryNames.add("全部分类");
				for(;i < categareList.length(); i++){
					MerchantCategoryVo categoryVo = new MerchantCategoryVo(categareList.optJsonObject(i));
					categoryNames.add(categoryVo.getVirtualTypeName());
					this.categoryVos.add(categoryVo);
				}
				leftView.setmCategoryList(categoryNames);
			}
		}
		/**
		 * 加载城市信息
		 */
		else if("getCityDistinctInfo".equals(fromTag)){
			JsonArray cityList = response.optJsonArray("cityList");
			if(cityList != null){
				areaNames.clear();
				this.cityVos.clear();
				for(;i < cityList.length(); i++){
					cityList.optJsonObject(i).optString("areaName");
					MerchantCityVo cityVo = new MerchantCityVo(cityList.optJsonObject(i));
					areaNames.add(cityVo.getAreaName());
					this.cityVos.add(cityVo);
				}
			}
			// Called even when cityList is missing, so the area tab keeps whatever areaNames held
			// before.
			middleView.setmItemArea(areaNames);
		}
	}

	@Override
	public void onFailure(JsonObject response, String fromTag) {
		// Shows the server's message field in a dialog; the list and loading state are left as
		// they were.
		CustomDialog.showMessage(activity, response.optString("message"));
	}

	@Override
	public void onResponse(String info) {
		showLongToast(R.string.cancel);
	}
	// -----------------------------------页面监听事件--------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_name:
			startActivity3(PayCodeMerchantActivity.class, false);
			overridePendingTransition(R.anim.anim_mer_city_change_in,
					R.anim.anim_merinfo_change_out);
			break;
		case R.id.btn_right: {
			Intent searchIntent = new Intent();
			searchIntent.setClass(this, MerchantSearchActivity.class);
			// Request code 1000 is the one onActivityResult checks for a search result.
			startActivityForResult(searchIntent, 1000);

		}
		break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled searches, or results without data, leave the current list unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			// 搜索结果，返回商户信息，通过key查询相关商户列表
			case 1000: {
				Bundle bd = data.getExtras();
				// The search screen returns the keyword under the merchantInfo extra.
				String keyWord = bd.getString("merchantInfo");
				pageNo = 1;
				// The keyword goes into a new map that the pull handlers use until the next tab
				// choice, so a later pull-down or pull-up keeps querying by the keyword. The tab
				// filters in queryParams do not apply to this search.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("keyWord", keyWord);
				listParams = params;
				requestMerchants(params, "getMerchantInfo");
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 点击商户列表，跳转到商户详细信息界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted down by one before indexing merchantInfos, so position 1
		// opens the first merchant.
		MerchantInfoVo merchantInfoVo = merchantInfos.get(position - 1);
		Intent intent = new Intent(this,MerchantDetailActivity.class);
		intent.putExtra("merchantInfo",merchantInfoVo);
		startActivity(intent);
	}

}
