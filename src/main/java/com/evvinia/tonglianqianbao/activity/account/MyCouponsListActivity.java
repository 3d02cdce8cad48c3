/*
 * Shows the user's coupons on three ViewPager pages (usable, used, expired) that share one backing
 * list and one adapter, fetching them from the server a page at a time. couponStatus and pageNum
 * are the shared state: a tab tap or page swipe sets the status, resets pageNum to 1 and calls
 * loadCoupons, whose reply replaces couponList; a pull-up increments pageNum and loadMoreCoupons,
 * whose reply is appended. onSuccess picks which list view to update from couponStatus, not from
 * the view that was pulled, and compares the loaded count with the server's total to decide
 * whether pull-up stays enabled. A failed reply ends every list's refresh and rolls back a failed
 * load-more page.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.CouponAdapter;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.PromotionRule;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券列表
 *
 */
public class MyCouponsListActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	private static final String TAG = MyCouponsListActivity.class.getSimpleName();
	private AipApplication app;

	// 优惠券状态
	private TextView availableTab;
	private TextView usedTab;
	private TextView expiredTab;
	private ViewPager viewPager;

	// 优惠券列表
	private List<View> pageViews;
	private LinearLayout unusedPage;
	private LinearLayout usedPage;
	private LinearLayout expiredPage;

	// 上拉刷新
	private PullToRefreshListView unusedList;
	private PullToRefreshListView usedList;
	private PullToRefreshListView expiredList;

	// 无信息提示
	private ImageView noCouponImage1;
	private TextView noCouponText1;
	private ImageView noCouponImage2;
	private TextView noCouponText2;
	private ImageView noCouponImage3;
	private TextView noCouponText3;

	/**
	 * Shared by all three pages through one adapter; each fresh load clears it, so it holds only
	 * the coupons of the current status.
	 */
	private List<PromotionRule> couponList = new ArrayList<PromotionRule>();
	private CouponAdapter couponAdapter;
	/**
	 * Sent as KYZT and used to choose the branch in onSuccess: "1" usable, "2" used, "3" expired,
	 * as the branch comments there state.
	 */
	private String couponStatus = "1";
	/**
	 * One-based page index; each reply that carries KQLB overwrites it with the server's DQYM.
	 */
	private long pageNum = 1;
	private long pageSize = 10;
	private long totalPageCount;
	/**
	 * Server's total row count, compared with couponList.size() to switch pull-up loading on or
	 * off.
	 */
	private long totalCount;
	/**
	 * One listener serves all three lists, so it acts on couponStatus rather than on the list that
	 * fired it.
	 */
	private PullToRefreshBase.OnRefreshListener2 refreshListener;

	@Override
	public void initContentView() {
		// 设置布局并显示标题栏
		setContentViewWithTitlebar(R.layout.activity_mycoupons_list, 3);
	}

	@Override
	public void setUpViews() {
		// 获取应用实例
		app = (AipApplication) getApplication();
		// 设置标题栏标题
		getTitlebarView().setTitle("我的优惠券");
		// 优惠券状态切换选项卡
		availableTab = findViewById(R.id.tv_available_coupon);
		availableTab.setOnClickListener(this);
		usedTab = findViewById(R.id.tv_used_coupon);
		usedTab.setOnClickListener(this);
		expiredTab = findViewById(R.id.tv_expired_coupon);
		expiredTab.setOnClickListener(this);
		// 刷新监听初始化
		refreshListener = new PullToRefreshBase.OnRefreshListener2<View>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down always restarts from page 1, so its reply replaces the list instead
				// of appending.
				pageNum = 1; // 刷新时页数置1(第一页)
				loadCoupons(); // 请求数据
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Incremented before the request; onFailure decrements it if load-more fails, so
				// pageNum stays on the last page actually loaded. Example: 2 becomes 3, the
				// request fails, and it returns to 2.
				pageNum++; // 加载更多时页数加1
				loadMoreCoupons();// 请求更多数据
			}

		};
		// 界面初始化
		initViews();
		// 页面载入加载数据
		loadCoupons();
		// Sets the cached notifiCouponMsgKey entry to false once this screen has been opened.
		CacheUtils.put("notifiCouponMsgKey", false);
	}

	/**
	 * 界面初始化
	 */
	private void initViews() {
		// 页面切换ViewPager
		viewPager = findViewById(R.id.vPager_coupons);
		pageViews = new ArrayList<View>(); // 页面视图
		LayoutInflater layoutInflater = getLayoutInflater(); // 布局填充器
		// 加载卡券页面布局文件，添加到pageViews中
		unusedPage = (LinearLayout) layoutInflater.inflate(R.layout.activity_coupon_list_nouse, null);
		usedPage = (LinearLayout) layoutInflater.inflate(R.layout.activity_coupon_list_used, null);
		expiredPage = (LinearLayout) layoutInflater.inflate(R.layout.activity_coupon_list_expired, null);
		// The order of adding fixes ViewPager positions 0, 1 and 2, which onPageSelected and
		// onClick map to statuses "1", "2" and "3".
		pageViews.add(unusedPage);
		pageViews.add(usedPage);
		pageViews.add(expiredPage);
		viewPager.setAdapter(new ViewListPagerAdapter(pageViews)); // ViewPager添加Adapter
		viewPager.setCurrentItem(0); // ViewPager显示第1页
		// 页面切换监听更新选项卡样式
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0: { // 第1页
					availableTab.setTextColor(getResources().getColor(R.color.ime_text_color0));
					usedTab.setTextColor(getResources().getColor(R.color.ime_text_color));
					expiredTab.setTextColor(getResources().getColor(R.color.ime_text_color));
					couponStatus = "1";
					pageNum = 1;
					loadCoupons();
				}
					break;
				case 1: { // 第2页
					availableTab.setTextColor(getResources().getColor(R.color.ime_text_color));
					usedTab.setTextColor(getResources().getColor(R.color.ime_text_color0));
					expiredTab.setTextColor(getResources().getColor(R.color.ime_text_color));
					couponStatus = "2";
					pageNum = 1;
					loadCoupons();
				}
					break;
				case 2: { // 第3页
					availableTab.setTextColor(getResources().getColor(R.color.ime_text_color));
					usedTab.setTextColor(getResources().getColor(R.color.ime_text_color));
					expiredTab.setTextColor(getResources().getColor(R.color.ime_text_color0));
					couponStatus = "3";
					pageNum = 1;
					loadCoupons();
				}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		// 初始优惠券列表
		unusedList = unusedPage.findViewById(R.id.plv_nouse_coupons_list);
		usedList = usedPage.findViewById(R.id.plv_used_coupons_list);
		expiredList = expiredPage.findViewById(R.id.plv_expired_coupons_list);
		// 设置上拉刷新
		unusedList.setOnRefreshListener(refreshListener);
		usedList.setOnRefreshListener(refreshListener);
		expiredList.setOnRefreshListener(refreshListener);
		// 初始化提示
		noCouponImage1 = unusedPage.findViewById(R.id.iv_no_coupon_01);
		noCouponText1 = unusedPage.findViewById(R.id.tv_no_coupon_01);
		noCouponImage2 = usedPage.findViewById(R.id.iv_no_coupon_02);
		noCouponText2 = usedPage.findViewById(R.id.tv_no_coupon_02);
		noCouponImage3 = expiredPage.findViewById(R.id.iv_no_coupon_03);
		noCouponText3 = expiredPage.findViewById(R.id.tv_no_coupon_03);
		// 初始化Adapter
		couponAdapter = new CouponAdapter(self(), couponList);
		// 设置Adapter显示样式并显示到ListView上
		CouponAdapter.status = 1;
		unusedList.setAdapter(couponAdapter);
		unusedList.setShowIndicator(false);
		CouponAdapter.status = 2;
		usedList.setAdapter(couponAdapter);
		usedList.setShowIndicator(false);
		CouponAdapter.status = 3;
		expiredList.setAdapter(couponAdapter);
		expiredList.setShowIndicator(false);
	}

	/**
	 * 查询我的优惠券列表
	 */
	private void loadCoupons() {
		JsonObject jsonParams = new JsonObject();
		jsonParams.putString("YHBH", app.constants.userId); // 用户编号
		jsonParams.putString("KYZT", couponStatus); // 可用状态
		jsonParams.putLong("DQYM", pageNum);// 当前页码
		jsonParams.putLong("MYTS", pageSize); // 每页条数
		ActionResponseHandler actionHandler = new ActionResponseHandler(this, "doQueryAPPCouponsList");
		WalletApi.invokeR1006_0004_45(activity, jsonParams, actionHandler);
	}

	/**
	 * Same parameters as loadCoupons; only the action name differs, and that name is what makes
	 * onSuccess append rather than replace.
	 */
	private void loadMoreCoupons() {
		JsonObject jsonParams = new JsonObject();
		jsonParams.putString("YHBH", app.constants.userId); // 用户编号
		jsonParams.putString("KYZT", couponStatus); // 可用状态
		jsonParams.putLong("DQYM", pageNum);// 当前页码
		jsonParams.putLong("MYTS", pageSize); // 每页条数
		ActionResponseHandler actionHandler = new ActionResponseHandler(this, "doQueryAPPCouponsListForMore");
		WalletApi.invokeR1006_0004_45(activity, jsonParams, actionHandler);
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
	public void onSuccess(JsonObject response, String actionName) {
		if ("doQueryAPPCouponsList".equals(actionName)) {
			JsonArray couponKQLBArray = response.optJsonArray("KQLB");
			// Paging values are read only when KQLB is present; otherwise totalCount and pageNum
			// keep their earlier values.
			if (couponKQLBArray != null) {
				// 截取JSON数组中的值
				totalPageCount = response.optLong("JLZYS"); // 总页数
				totalCount = response.optLong("JLZTS"); // 总条数
				pageNum = response.optLong("DQYM"); // 当前页
			}
			// 状态:1,可用,2,已用,3,过期
			if ("1".equals(couponStatus)) {
				// 状态1:可用(没有用的)
				unusedList.onRefreshComplete();
				CouponAdapter.status = 1;
				// With no coupons the page shows its placeholder image and text and hides the
				// list.
				if (ObjectUtils.isEmpty(couponKQLBArray) || couponKQLBArray.length() == 0) {
					noCouponImage1.setVisibility(View.VISIBLE);
					noCouponText1.setVisibility(View.VISIBLE);
					unusedList.setVisibility(View.GONE);
				} else {
					noCouponImage1.setVisibility(View.GONE);
					noCouponText1.setVisibility(View.GONE);
					unusedList.setVisibility(View.VISIBLE);
				}
				// The list is cleared and refilled only when the array is not empty, so otherwise
				// the previous entries stay in the shared list.
				if (!ObjectUtils.isEmpty(couponKQLBArray)) {
					couponList.clear();
					if (couponKQLBArray != null) {
						for (int i = 0; i < couponKQLBArray.length(); i++) {
							PromotionRule couponData = new PromotionRule(couponKQLBArray.optJsonObject(i));
							couponList.add(couponData);
						}
					}
					couponAdapter.notifyDataSetChanged();
				}
				// Once every row is loaded only pull-down stays; otherwise BOTH also allows
				// pull-up. Example: totalCount 25 with pageSize 10 gives 10 < 25, so BOTH; after
				// the third page 25 >= 25, so PULL_FROM_START.
				if (couponList.size() >= totalCount) {
					unusedList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					unusedList.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else if ("2".equals(couponStatus)) {
				// 状态2:已用
				usedList.onRefreshComplete();
				CouponAdapter.status = 2;
				if (ObjectUtils.isEmpty(couponKQLBArray) || couponKQLBArray.length() == 0) {
					noCouponImage2.setVisibility(View.VISIBLE);
					noCouponText2.setVisibility(View.VISIBLE);
					usedList.setVisibility(View.GONE);
				} else {
					noCouponImage2.setVisibility(View.GONE);
					noCouponText2.setVisibility(View.GONE);
					usedList.setVisibility(View.VISIBLE);
				}
				if (!ObjectUtils.isEmpty(couponKQLBArray)) {
					couponList.clear();
					if (couponKQLBArray != null) {
						for (int i = 0; i < couponKQLBArray.length(); i++) {
							PromotionRule couponData = new PromotionRule(couponKQLBArray.optJsonObject(i));
							couponList.add(couponData);
						}
					}
					couponAdapter.notifyDataSetChanged();
				}
				if (couponList.size() >= totalCount) {
					usedList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					usedList.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else if ("3".equals(couponStatus)) {
				// 状态3:过期
				expiredList.onRefreshComplete();
				CouponAdapter.status = 3;
				if (ObjectUtils.isEmpty(couponKQLBArray) || couponKQLBArray.length() == 0) {
					noCouponImage3.setVisibility(View.VISIBLE);
					noCouponText3.setVisibility(View.VISIBLE);
					expiredList.setVisibility(View.GONE);
				} else {
					noCouponImage3.setVisibility(View.GONE);
					noCouponText3.setVisibility(View.GONE);
					expiredList.setVisibility(View.VISIBLE);
				}
				if (!ObjectUtils.isEmpty(couponKQLBArray)) {
					couponList.clear();
					if (couponKQLBArray != null) {
						for (int i = 0; i < couponKQLBArray.length(); i++) {
							PromotionRule couponData = new PromotionRule(couponKQLBArray.optJsonObject(i));
							couponList.add(couponData);
						}
					}
					couponAdapter.notifyDataSetChanged();
				}
				if (couponList.size() >= totalCount) {
					expiredList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					expiredList.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		} else if ("doQueryAPPCouponsListForMore".equals(actionName)) {
			JsonArray couponKQLBArray = response.optJsonArray("KQLB");
			if (couponKQLBArray != null) {
				// 截取JSON数组中的值
				totalPageCount = response.optLong("JLZYS"); // 总页数
				totalCount = response.optLong("JLZTS"); // 总条数
				pageNum = response.optLong("DQYM"); // 当前页
			}
			if ("1".equals(couponStatus)) {
				// 状态1:可用
				unusedList.onRefreshComplete();
				CouponAdapter.status = 1;
				// Load-more appends without clearing. When KQLB is absent, the append, the
				// placeholder and the mode update are all skipped, and only the refresh indicator
				// is ended.
				if (couponKQLBArray != null) {
					for (int i = 0; i < couponKQLBArray.length(); i++) {
						PromotionRule couponData = new PromotionRule(couponKQLBArray.optJsonObject(i));
						couponList.add(couponData);
					}
					couponAdapter.notifyDataSetChanged();
					// The placeholder here depends on the total built up in couponList, not on the
					// size of this reply.
					if (couponList.size() == 0) {
						noCouponImage1.setVisibility(View.VISIBLE);
						noCouponText1.setVisibility(View.VISIBLE);
						unusedList.setVisibility(View.GONE);
					} else {
						noCouponImage1.setVisibility(View.GONE);
						noCouponText1.setVisibility(View.GONE);
						unusedList.setVisibility(View.VISIBLE);
					}
					// The same total check as a fresh load; the last page switches the list to
					// pull-down only.
					if (couponList.size() >= totalCount) { // 已全部加载时只允许刷新
						unusedList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						unusedList.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			} else if ("2".equals(couponStatus)) {
				// 状态2:已用
				usedList.onRefreshComplete();
				CouponAdapter.status = 2;
				if (couponKQLBArray != null) {
					for (int i = 0; i < couponKQLBArray.length(); i++) {
						PromotionRule couponData = new PromotionRule(couponKQLBArray.optJsonObject(i));
						couponList.add(couponData);
					}
					couponAdapter.notifyDataSetChanged();
					if (couponList.size() == 0) {
						noCouponImage2.setVisibility(View.VISIBLE);
						noCouponText2.setVisibility(View.VISIBLE);
						usedList.setVisibility(View.GONE);
					} else {
						noCouponImage2.setVisibility(View.GONE);
						noCouponText2.setVisibility(View.GONE);
						usedList.setVisibility(View.VISIBLE);
					}
					if (couponList.size() >= totalCount) { // 已全部加载时只允许刷新
						usedList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						usedList.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			} else if ("3".equals(couponStatus)) {
				// 状态3:过期
				expiredList.onRefreshComplete();
				CouponAdapter.status = 3;
				if (couponKQLBArray != null) {
					for (int i = 0; i < couponKQLBArray.length(); i++) {
						PromotionRule couponData = new PromotionRule(couponKQLBArray.optJsonObject(i));
						couponList.add(couponData);
					}
					couponAdapter.notifyDataSetChanged();
					if (couponList.size() == 0) {
						noCouponImage3.setVisibility(View.VISIBLE);
						noCouponText3.setVisibility(View.VISIBLE);
						expiredList.setVisibility(View.GONE);
					} else {
						noCouponImage3.setVisibility(View.GONE);
						noCouponText3.setVisibility(View.GONE);
						expiredList.setVisibility(View.VISIBLE);
					}
					if (couponList.size() >= totalCount) { // 已全部加载时只允许刷新
						expiredList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						expiredList.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String actionName) {
		// All three lists are completed because the callback receives only the action name, not
		// which list started the request.
		unusedList.onRefreshComplete();
		usedList.onRefreshComplete();
		expiredList.onRefreshComplete();
		// This undoes the increment made in onPullUpToRefresh; the > 1 check keeps pageNum from
		// going below the first page.
		if ("doQueryAPPCouponsListForMore".equals(actionName) && pageNum > 1) {
			pageNum--; // 加载更多失败时恢复页数
		}
		// Whichever request failed, the server's message text is shown in a dialog.
		CustomDialog.showMessage(activity, response.optString("message"));
	}

	@Override
	public void onResponse(String actionName) {
		showToast(R.string.cancel);
	}

	@Override
	public void onClick(View v) {
		// Each tab sets the ViewPager page and then sets the same status, highlight and page-1
		// reload as onPageSelected.
		switch (v.getId()) {
		case R.id.tv_available_coupon: // 可用卡券
			viewPager.setCurrentItem(0);
			availableTab.setTextColor(getResources().getColor(R.color.ime_text_color0));
			usedTab.setTextColor(getResources().getColor(R.color.ime_text_color));
			expiredTab.setTextColor(getResources().getColor(R.color.ime_text_color));
			couponStatus = "1";
			pageNum = 1;
			// request available coupon list
			loadCoupons();
			break;
		case R.id.tv_used_coupon: // 已用卡券
			viewPager.setCurrentItem(1);
			availableTab.setTextColor(getResources().getColor(R.color.ime_text_color));
			usedTab.setTextColor(getResources().getColor(R.color.ime_text_color0));
			expiredTab.setTextColor(getResources().getColor(R.color.ime_text_color));
			couponStatus = "2";
			pageNum = 1;
			// request used coupon list
			loadCoupons();
			break;
		case R.id.tv_expired_coupon: // 过期优惠券
			viewPager.setCurrentItem(2);
			availableTab.setTextColor(getResources().getColor(R.color.ime_text_color));
			usedTab.setTextColor(getResources().getColor(R.color.ime_text_color));
			expiredTab.setTextColor(getResources().getColor(R.color.ime_text_color0));
			couponStatus = "3";
			pageNum = 1;
			// request expired coupon list
			loadCoupons();
			break;

		default:
			break;
		}

	}

	/*******************************************************
	 * 静态方法区
	 *******************************************************/
	public static void start(Context context) {
		// Needs no extras; the screen fetches all of its data itself once it is set up.
		Intent intent = new Intent(context, MyCouponsListActivity.class);
		context.startActivity(intent);
	}
}
