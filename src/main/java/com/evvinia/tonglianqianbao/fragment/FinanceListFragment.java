/*
 * Shows a paged, pull-to-refresh list of products whose rows hold service entries. The first
 * request is sent when the fragment becomes visible with an empty list. Later requests come from
 * pull-down, pull-up or a finished countdown. requestList sends pageNo and the server's pageKey.
 * onSuccess replaces the list for page 1, appends for later pages, and turns pull-up on or off
 * from the server's more flag. onFailure rolls pageNo back. Service taps inside rows come through
 * the adapter's click listener and are routed by participation, notify permission, link type and
 * service type.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.HJPSecondActivity;
import com.evvinia.tonglianqianbao.activity.account.MSActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.NativeProductAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct.ServiceItem;
import com.evvinia.tonglianqianbao.adapter.bean.ServiceFunction;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.view.CountDownView;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ApiCallback {

	private PullToRefreshListView listView;
	private NativeProductAdapter adapter;
	/**
	 * Page numbers start at 1. Pull-down and countdown finish reset it to 1, pull-up increments
	 * it, and a failed later page decrements it.
	 */
	private int pageNo = 1;
	private String pageKey = "";// 分页Key，加载更多时传到服务端，刷新时清空
	/**
	 * The adapter holds this list. onSuccess changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<HuiLifeProduct> items = new ArrayList<HuiLifeProduct>();
	private boolean hasMore = true;
	private AipApplication application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateContentView(R.layout.item_hlc_info, null);
	}

	@Override
	public void initData() {
		application = (AipApplication) getActivity().getApplication();
		listView = (PullToRefreshListView) findView(R.id.prlv_info);
		listView.setShowIndicator(false);
		// Only pull-down is allowed at first. Pull-up is turned on once a response reports more
		// pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(this);
		adapter = new NativeProductAdapter(getActivity(), items);
		listView.setAdapter(adapter);

		adapter.setCountDownListener(new CountDownView.CountDownListener() {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// When a countdown ends, the first page is reloaded and pageKey is cleared so the
				// query starts over.
				pageNo = 1;
				pageKey = "";
				requestList();
			}
		});

		adapter.setItemClickListener(new NativeProductAdapter.ItemClickListener() {

			@Override
			public void onClick(View v) {
				// Expects both tags to be Integer indexes: the product in items and the service
				// within its service list.
				int productNo = (Integer) v
						.getTag(R.id.native_product_one);
				int serviceNo = (Integer) v
						.getTag(R.id.native_product_two);
				ServiceItem serviceItem = (ServiceItem) items.get(productNo)
						.getServiceItems().get(serviceNo);
				// 数据埋点参数
				Map<String, String> map = new HashMap<String, String>();
				if (serviceItem != null) {
					// Order matters: a product not joined opens its web address. Next, a service
					// that does not allow jumping shows a warning. Only after that are the image
					// and link and service types checked.
					if (!items.get(productNo).isParticipated()) {
						// 未参加时跳转H5
						MerchantWebActivity.openWithUrl(getActivity(), items
								.get(productNo).getAddress());
					} else if (!serviceItem.isAllowNotify()) {// 不可跳转时给出提示或打开链接
						// An empty warning shows the default hint. A warning starting with "http"
						// is opened as agreement page 10010 with that URL. Any other warning is
						// shown as text.
						if (ObjectUtils.isEmpty(serviceItem.getWarning())) {
							CustomDialog.showMessage(getActivity(),
									getString(R.string.hjp_unjump_hint));
						} else {
							if (serviceItem.getWarning().startsWith("http")) {
								AgreementH5Activity.startAgreementWithUrl(
										getActivity(),
										10010,
										serviceItem.getWarning());
							} else {
								CustomDialog.showMessage(getActivity(),
										serviceItem.getWarning());
							}
						}

					} else if ("".equals(items.get(productNo)
							.getImageUrl())) {
						MSActivity.launch(getActivity());
					} else {
						// Link type "3" is checked before the service types, so it wins even when
						// a service type is also set.
						if ("3".equals(serviceItem.getLinkType())) {
							HJPSecondActivity.start(getActivity(), 0,
									serviceItem.getLinkUrl());
						} else if ("2".equals(serviceItem.getLinkType())
								&& "".equals(serviceItem
										.getLinkUrl())) {
							FunctionJumper fucJumper = new FunctionJumper(
									(BaseActivity) getActivity());

							fucJumper.openFunction(
									serviceItem.getLinkUrl(),
									serviceItem.getAgencyCode(), "");
							map.put("local", serviceItem.getServiceName());
							MobclickAgent.onEvent(getActivity(),
									"pinzhitechan", map);

						} else if ("1".equals(serviceItem.getServiceType())) {
							FunctionJumper functionJumper = new FunctionJumper(
									(BaseActivity) getActivity());
							// The shortcut URL is passed only when the service is a shortcut and
							// the URL is not empty. Otherwise an empty third argument is passed.
							if (serviceItem.isShortcut() && !ObjectUtils.isEmpty(serviceItem
									.getShortcutUrl())) {
								functionJumper.openFunction(
										serviceItem.getLinkUrl(),
										serviceItem.getAgencyCode(),
										serviceItem
												.getShortcutUrl());
							} else {
								functionJumper.openFunction(
										serviceItem.getLinkUrl(),
										serviceItem.getAgencyCode(), "");
							}
							map.put("local", serviceItem.getServiceName());
							MobclickAgent.onEvent(getActivity(),
									"pinzhitechan", map);
						} else if ("2".equals(serviceItem.getServiceType())) {
							FunctionJumper functionJumper = new FunctionJumper(
									(BaseActivity) getActivity());
							ServiceFunction function = new ServiceFunction();
							function.copyFromScene(serviceItem);
							functionJumper.dispatchBean(function);
							// This branch logs the name under "area", service type 3 uses "link",
							// and the other branches use "local".
							map.put("area", serviceItem.getServiceName());
							MobclickAgent.onEvent(getActivity(),
									"pinzhitechan", map);
						} else if ("3".equals(serviceItem.getServiceType())) {
							MerchantWebActivity.openWithUrl(getActivity(),
									serviceItem.getLinkUrl());
							map.put("link", serviceItem.getServiceName());
							MobclickAgent.onEvent(getActivity(),
									"pinzhitechan", map);
						}
					}
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only when shown and the list is still empty. Showing the tab again after data has
		// loaded sends no request.
		if (isVisibleToUser && items.isEmpty()) {
			requestList();
		}
	}

	/**
	 * Whole-row clicks do nothing. Service taps are handled by the adapter's listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageNo = 1;
			pageKey = "";
			requestList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number rises before the request. If it fails, onFailure lowers it again, so
			// a failed request for page 3 leaves pageNo at 2.
			pageNo++;
			requestList();
		}

	};
	

	private void requestList() {
		JsonObject params = new JsonObject();
		params.putString("", application.constants.userName);
		params.putString("", "android");
		params.putInt("", pageNo);
		// Asks for a fixed page size of 25.
		params.putInt("", 25);
		// The key is sent only when the server gave one, so a first-page request leaves it out.
		if (!ObjectUtils.isEmpty(pageKey))
			params.putString("", pageKey);
		WalletApi.invokeR1006_0004_53(getActivity(), params,
				new ActionResponseHandler(this, "doQueryLCBXList"));
	}

	@Override
	public void onRequestStart() {
		showLoading();
	}

	@Override
	public void onRequestFinish() {
		dismissLoading();
	}

	@Override
	public void onResponse(String apiActionName) {

	}

	@Override
	public void onSuccess(JsonObject response, String apiActionName) {
		if ("doQueryLCBXList".equals(apiActionName)) {
			// Stops the pull animation before the list is updated.
			listView.onRefreshComplete();
			// Stores the server's key so the next pull-up sends it.
			pageKey = response.getString("");
			hasMore = "1".equals(response
					.getString(""));
			JsonArray array = response.getJsonArray("");
			// Page 1 clears the list, so a refresh replaces it. Later pages are appended.
			if (pageNo == 1)
				items.clear();
			if (hasMore) {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// A missing or empty array leaves the list unchanged, but the adapter is still
			// notified.
			if (!ObjectUtils.isEmpty(array)) {
				for (int i = 0; i < array.length(); i++) {
					items.add(new HuiLifeProduct(array.getJsonObject(i)));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(JsonObject response, String apiActionName) {
		if ("doQueryLCBXList".equals(apiActionName)) {
			listView.onRefreshComplete();
			// Rolls back only above page 1, so pageNo never drops below 1.
			if (pageNo > 1)
				pageNo--;
		}
		// The server's message is shown for every failed action, not only the list query.
		CustomDialog.showMessage(getActivity(),
				response.getString("message"));
	}
}
