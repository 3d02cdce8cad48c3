/*
 * Lists the user's orders for one merchant type in a pull-to-refresh list, 20 per page. The sysId
 * extra picks the order type code sent as DDLX. loadFirstPage and loadNextPage request pages by
 * the 1-based pageIndex, and their replies replace or extend orderList, which the adapter shares.
 * Pulling up stays allowed only while fewer orders are held than the reply's total. Tapping an
 * order opens the merchant's page for that order's alias. Setup also builds a request payload that
 * carries user fields and a subscriber identifier resolved from the SIM and a local cache.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.MovieOrderAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.OrderSummary;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 波罗蜜订单列表
 *
 */
public class BolomeMovieOrderListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ApiCallback,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView listView;

	private MovieOrderAdapter adapter;

	private List<OrderSummary> orderList = new ArrayList<OrderSummary>();


	private AipApplication app;

	private JsonObject requestPayload;

	private String sysId = ""; // 来自哪个商户

	private String service;

	private String method;

	private String requestTime = "";

	private String extJson;

	private LinearLayout emptyLayout;

	/**
	 * Pull-down resets the page to 1 and pull-up raises it before requesting. A failed next-page
	 * request lowers it again, so a retry asks for the same page.
	 */
	private long pageIndex = 1;
	private int selectedPosition = 0;

	private String orderType = "";

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_boluomi_movie, 3);
	}

	@Override
	public void setUpViews() {

		this.app = (AipApplication) this.getApplication();

		if (getIntent() == null) {
			finish();
			return;
		}

		// 获取商户编号
		sysId = getIntent().getExtras().getString("sysId");
		// The first matching merchant code wins. A sysId that matches none sends an empty order
		// type.
		orderType = sysId
				.equals(AppConstants.merchantCodeMovie) ? "dianying" : sysId
				.equals(AppConstants.merchantCodeScenicTicket) ? "menpiao" : sysId
				.equals(AppConstants.merchantCodeTakeout) ? "waimai" : sysId
				.equals(AppConstants.merchantCodeTicketing) ? "piaowu" : sysId
				.equals(AppConstants.merchantCodeSpecialCar) ? "zhuanche" : sysId
				.equals(AppConstants.merchantCodeDesignatedDriver) ? "daijia" : sysId
				.equals(AppConstants.merchantCodeDataTraffic) ? "liuliang" : "";


		service = getIntent().getStringExtra("service");
		method = getIntent().getStringExtra("method");

		// The time is captured once at setup and used as the payload timeStamp.
		requestTime = DateTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		extJson = getIntent().getStringExtra("extJson");

		buildRequestPayload(service, method, "", extJson);

		// 设置标题栏
		getTitlebarView().setTitle("订单明细");

		emptyLayout = findViewById(R.id.rl_no_bolome_list);
		listView = findViewById(R.id.plv_movie_order_list);
		adapter = new MovieOrderAdapter(self(), orderList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);

		listView.setShowIndicator(false);

		loadFirstPage();

	}

	/**
	 *  获取设备信息
     */
	private String resolveDeviceInfo(){

		TelephonyManager telManager = (TelephonyManager) this.getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		// The method returns the live subscriber id, a cached one, or "". It returns "" when there
		// is no SIM, when the device id equals the listed constant, when the subscriber id is
		// empty or starts with the listed prefix, or when the hardware serial contains "unknown".
		int simState = telManager.getSimState();

		String deviceInfoString = telManager.getSubscriberId();

		String deviceId = DeviceInfo.getDeviceId(activity);
		String uuid = DeviceInfo.getDeviceId(activity);
		String hardWareserial = Build.SERIAL;

		String cacheSubscribleId = CacheUtils.getString("imsiloogiew", "");
		String cachedeviceId = CacheUtils.getString("camdloogiew", null);
		// 首先有SIM卡
		if (simState==TelephonyManager.SIM_STATE_ABSENT) {

			deviceInfoString = "";
		}
		// 考虑模拟器，若设备id全是0 则是模拟器
		else if ("000000000000000".equalsIgnoreCase(deviceId)) {
			deviceInfoString = "";
		} else if (ObjectUtils.isEmpty(deviceInfoString)) {
			deviceInfoString = "";
		} else if (deviceInfoString.startsWith("310260")) {
			deviceInfoString = "";
		} else if (hardWareserial.contains("unknown")) {
			deviceInfoString = "";
		} else {
			// 尚未缓存设备标识
			if (null == cachedeviceId) {
				CacheUtils.putString("camdloogiew", uuid);
				if (ObjectUtils.isEmpty(cacheSubscribleId)
						&& !ObjectUtils.isEmpty(deviceInfoString)) {
					CacheUtils.putString("imsiloogiew", deviceInfoString);
				} else {
					deviceInfoString = cacheSubscribleId;
				}
			} else {
				// The device id is cached on the first pass. If it later differs from the cached
				// one, "" is returned instead of any subscriber id.
				if (uuid.equals(cachedeviceId)) {
					if (ObjectUtils.isEmpty(cacheSubscribleId)
							&& !ObjectUtils.isEmpty(deviceInfoString)) {
						CacheUtils.putString("imsiloogiew", deviceInfoString);
					} else {
						deviceInfoString = cacheSubscribleId;
					}
				} else {
					deviceInfoString = "";
				}
			}
		}
		return deviceInfoString;
	}

	/**
	 * 构造波罗蜜requestPayload
	 *
	 */
	private void buildRequestPayload(String service, String method,
			String targetUrl, Object extJsonObject) {

		// The user fields from app.constants, the device info and the caller's extra map go into
		// param. param is then nested beside service and method in the stored payload.
		JsonObject param = new JsonObject();
		param.put("uuid", app.constants.uuid);
		param.put("nickName", app.constants.nickName);
		param.put("targetUrl", targetUrl);
		param.put("timeStamp", requestTime);
		param.put("mobileNo", app.constants.phoneNumber);
		param.put("deviceInfo", resolveDeviceInfo());
		param.put("extMap", extJsonObject);

		JsonObject payload = new JsonObject();
		payload.put("service", service);
		payload.put("method", method);
		payload.put("param", param);

		this.requestPayload = payload;

	}

	private void loadFirstPage(){
		JsonObject requestParams = new JsonObject();
		requestParams.put("YHBH", app.constants.userId);
		requestParams.put("DDLX", orderType);
		// pageIndex is already set by the caller: 1 at setup and on pull-down.
		requestParams.putNumber("YEMA", pageIndex);
		// The page size is sent as a string, unlike YEMA.
		requestParams.put("MYBS", "20");
		
		WalletApi.invokeR1006_0004_32(activity, requestParams,
				new ActionResponseHandler(this, "doGetBlmOrder"));
	}

	private void loadNextPage() {
		JsonObject requestParams = new JsonObject();
		requestParams.put("YHBH", app.constants.userId);
		requestParams.put("DDLX", orderType);
		requestParams.putNumber("YEMA", pageIndex);
		requestParams.put("MYBS", "20");
		
		WalletApi.invokeR1006_0004_32(activity, requestParams,
				new ActionResponseHandler(this, "doGetBlmOrderForMore"));
	}

	/**
	 * 调用网关接口
	 */
	private void sendGatewayRequest(String req, String orgNo, String timeStamp,
			String apiName) {

		JsonObject params = new JsonObject();
		params.put("orgNo", orgNo);
		params.put("timestamp", timeStamp);
		params.put("v", "1.0");
		params.put("req", req);
		WalletApi.signAndSendGateway(activity, params,
				new ActionResponseHandler(this, apiName));
	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	/**
	 * 网络交易的返回结果包
	 */
	@Override
	public void onSuccess(JsonObject object, String action) {
		if ("doGetBlmOrder".equals(action)) {
			// onRefreshComplete ends the pull state before the list changes.
			listView.onRefreshComplete();
			JsonArray arrayData = object.getJsonArray("DDLB");
			long total = object.getLong("total");
			// The first page replaces the list only when the reply has entries. An empty reply
			// leaves the current entries, and the empty view then shows only if none remain.
			if (!ObjectUtils.isEmpty(arrayData)) {
				orderList.clear();
				for (int i = 0; i < arrayData.length(); i++) {
					OrderSummary order = new OrderSummary(
							arrayData.getJsonObject(i));
					orderList.add(order);
				}
			}
			adapter.notifyDataSetChanged();
			if (orderList.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// Pull-up stays enabled only while fewer orders are held than total. For example, 20
			// held out of 45 gives BOTH, and 45 out of 45 gives PULL_FROM_START.
			if (orderList.size() >= total) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else if ("doGetBlmOrderForMore".equals(action)) {
			listView.onRefreshComplete();
			// Next-page entries come from the "orderList" array and are appended. Without that
			// array, only the refresh state ends.
			JsonArray arrayData = object.getJsonArray("orderList");
			long total = object.getLong("total");
			if (arrayData != null) {
				for (int i = 0; i < arrayData.length(); i++) {
					OrderSummary order = new OrderSummary(
							arrayData.getJsonObject(i));
					orderList.add(order);
				}
				adapter.notifyDataSetChanged();
				if (orderList.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				if (orderList.size() >= total) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		}
	}

	/**
	 * 交易失败
	 *
	 * @param object
	 *            失败信息包
	 * @param action
	 *            通讯码
	 */
	@Override
	public void onFailure(JsonObject object, String action) {
		listView.onRefreshComplete();
		if ("doGetBlmOrderForMore".equals(action)) {
			// This undoes the increment from onPullUpToRefresh, so pageIndex again names the last
			// page that loaded.
			pageIndex -= 1;
		}

		CustomDialog.showMessage(activity, object.getString("message"));
	}

	@Override
	public void onResponse(String response) {
		showShortToast(R.string.cancel);

	}

	/**
	 * 启动界面
	 */
	public static final void start(final Activity activity, final String sysId,
			final String service, final String method, final String extJson) {

		Intent intent = new Intent(activity,
				BolomeMovieOrderListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("sysId", sysId);
		bundle.putString("service", service);
		bundle.putString("method", method);
		bundle.putString("extJson", extJson);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到商户页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;

		// Index position - 1 is used, so the click position is taken as one past the orderList
		// index.
		MerchantWebActivity.openLoginPage(activity, sysId,
				orderList.get(selectedPosition - 1).getOrderAlias(), "");

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		loadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex += 1;
		loadNextPage();
	}
}
