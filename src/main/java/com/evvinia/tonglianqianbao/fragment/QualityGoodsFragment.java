/*
 * Shows a paged product list from one endpoint, 25 items per page, passing a cursor taken from the
 * previous response. Page 1 is requested on setup, on pull-down and when an adapter countdown
 * ends; each of these resets pageIndex to 1 and clears the cursor, and page 1's success clears the
 * list before appending. Further pages load when scrolling stops at the bottom while isLastPage is
 * false and no request is running, and a failed later page steps pageIndex back. Item taps go
 * through an ordered chain of checks that opens a web page, a dialog or another screen. The bill
 * button is shown on resume only when a bill config exists.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.account.HJPSecondActivity;
import com.evvinia.tonglianqianbao.activity.account.MSActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.NativeProductAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct;
import com.evvinia.tonglianqianbao.adapter.bean.ServiceFunction;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.view.CountDownView;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品质购fragment
 *
 */
public class QualityGoodsFragment extends BaseFragment implements View.OnClickListener, ApiCallback {

	/**
	 * Page size sent as YEDX in each request.
	 */
	private final static int pagePerCount = 25;

	private ImageView shoppingCardImage, billImage; // 消费列表
	private TextView billButton; // 账单页面
	private PullToRefreshListView productList; //原生产品列表
	private NativeProductAdapter adapter; //原生产品适配器
	private List<HuiLifeProduct> products; // 原生产品集合
	/**
	 * 1-based; it is raised before a next-page request and lowered again if that request fails.
	 */
	private int pageIndex = 1;//页面索引
	/**
	 * Holds the JSHH value from the last response and is sent back as QSHH; null means start from
	 * the beginning.
	 */
	private String cursor = null;
	private AipApplication application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateContentView(R.layout.activity_main_pinzhigou, null);
	}

	@Override
	public void initData() {
		setUpViews();
	}

	/**
	 * 初始化view
	 */
	private void setUpViews() {
		application = (AipApplication)getActivity().getApplication();

		// The v_title_empty view is hidden on API levels below 19.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			findView(R.id.v_title_empty).setVisibility(View.GONE);
		}

		shoppingCardImage = (ImageView)this.findView(R.id.iv_shoppin_card);

		billImage = (ImageView)this.findView(R.id.iv_bill);

		productList = (PullToRefreshListView)findView(R.id.prlv_native_product);

		billButton = (TextView)findView(R.id.tv_bill);

		// The list must exist before the adapter is built, since the adapter is given this
		// instance.
		products = new ArrayList<HuiLifeProduct>();
		adapter = new NativeProductAdapter(getActivity(), products);
		adapter.setCountDownListener(new CountDownView.CountDownListener() {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// The page index and cursor are reset together because the cursor only fits the
				// page sequence it came from.
				pageIndex = 1;
				cursor = null;
				loadQualityGoods();
			}
		});
		adapter.setItemClickListener(new NativeProductAdapter.ItemClickListener() {
			@Override
			public void onClick(View view) {
				// The two view tags are read as the group index into products and the child index
				// into that product's service items.
				int groupIndex = (int)view.getTag(R.id.native_product_one);
				int childIndex = (int)view.getTag(R.id.native_product_two);

				HuiLifeProduct.ServiceItem serviceItem = products.get(groupIndex).getServiceItems().get(childIndex);
				Map<String, String> map = new HashMap<>();// 友盟
				// The first check that matches wins. A product the user has not joined opens its
				// address whatever the item is. A blocked item shows a warning: the default hint
				// when the text is empty, an agreement page with request code 10010 when it starts
				// with "http", and otherwise the text itself.
				if (serviceItem != null) {
					if (!products.get(groupIndex).isParticipated()) {
						MerchantWebActivity.openWithUrl(getActivity(), products.get(groupIndex).getAddress());
					} else if (!serviceItem.isAllowNotify()) {
						if (ObjectUtils.isEmpty(serviceItem.getWarning())) {
							CustomDialog.showMessage(getActivity(), getString(R.string.hjp_unjump_hint));
						} else if (serviceItem.getWarning().startsWith("http")) {
							AgreementH5Activity.startAgreementWithUrl(getActivity(), 10010, serviceItem.getWarning());
						} else {
							CustomDialog.showMessage(getActivity(), serviceItem.getWarning());
						}
					} else if ("ns".equals(products.get(groupIndex).getImageUrl())) {
						MSActivity.launch(getActivity());
					} else if ("3".equals(serviceItem.getLinkType())) {
						HJPSecondActivity.start(getActivity(), 0, serviceItem.getLinkUrl());
					} else if ("2".equals(serviceItem.getLinkType()) && "HJP0002".equals(serviceItem.getLinkUrl())) {
						new FunctionJumper((BaseActivity)getActivity()).openFunction(serviceItem.getLinkUrl(), serviceItem.getAgencyCode(), "");

						map.put("local", serviceItem.getServiceName());
						com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "pinzhitechan", map);
					} else if ("1".equals(serviceItem.getServiceType())) {
						FunctionJumper jumpPage = new FunctionJumper((BaseActivity)getActivity());
						// The shortcut URL is passed only when the item is flagged as a shortcut
						// and the URL is non-empty; otherwise an empty string is passed.
						if (serviceItem.isShortcut() && !ObjectUtils.isEmpty(serviceItem.getShortcutUrl())) {
							jumpPage.openFunction(serviceItem.getLinkUrl(), serviceItem.getAgencyCode(), serviceItem.getShortcutUrl());
						} else {
							jumpPage.openFunction(serviceItem.getLinkUrl(), serviceItem.getAgencyCode(), "");
						}

						map.put("local", serviceItem.getServiceName());
						com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "pinzhitechan", map);
					} else if ("2".equals(serviceItem.getServiceType())) {
						FunctionJumper jumpPage = new FunctionJumper((BaseActivity)getActivity());
						ServiceFunction fun = new ServiceFunction();
						fun.copyFromScene(serviceItem);
						jumpPage.dispatchBean(fun);

						map.put("area", serviceItem.getServiceName());
						com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "pinzhitechan", map);
					} else if ("3".equals(serviceItem.getServiceType())) {
						MerchantWebActivity.openWithUrl(getActivity(), serviceItem.getLinkUrl());

						map.put("link", serviceItem.getServiceName());
						com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "pinzhitechan", map);
					}
				}
			}
		});
		productList.setAdapter(adapter);
		productList.setShowIndicator(false);//去掉滚动条
		// Paging is done by the scroll listener below, not by pull-up.
		productList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//禁止上拉刷新
		productList.setOnRefreshListener(refreshListener);
		productList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当前页面处于最底端
				if (!isLastPage && scrollState == SCROLL_STATE_IDLE && atBottom && !loading) {
					// Raised before the request, so the request asks for the next page; onFailure
					// lowers it again.
					pageIndex++;
					loadQualityGoods();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 最后一项是否可见
				atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		loadQualityGoods();
	}

	/**
	 * Starts true so no paging happens before the first response sets it; SFJS "1" marks the last
	 * page.
	 */
	private boolean isLastPage = true; // 是否最后一页
	private boolean atBottom = false; // 页面是否滑到底部
	/**
	 * Set when a request starts and cleared in onRequestFinish, which the scroll guard relies on.
	 */
	private boolean loading = false;
	/***********************上拉下拉刷新**************************/
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageIndex = 1;
			cursor = null;
			loadQualityGoods();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			//禁止上拉刷新
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tv_bill: // 点击账单管理
				Intent bill = new Intent(getActivity(), BillCountActivity.class);
				// Opens the bill screen with a preset filter and this fragment's simple class name
				// as the source.
				bill.putExtra("filter", new BillSelectInfoVo(6, "购物", "#ff8100"));
				bill.putExtra("fromActivity", QualityGoodsFragment.class.getSimpleName());
				startActivity(bill);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume so the button follows the current config; the click listener is
		// attached only when the button is shown.
		if (ObjectUtils.isEmpty(application.constants.billConfig)) {
			billButton.setVisibility(View.GONE);
		} else {
			billButton.setVisibility(View.VISIBLE);
			billButton.setOnClickListener(this);
		}
	}

	/**
	 * 获取原生产品信息
	 */
	private void loadQualityGoods() {
		loading = true;

		JsonObject request = new JsonObject();
		request.putString("YHBH", application.constants.userId);
		request.putString("XTLX", "android");
		request.putInt("DQYM", this.pageIndex);
		request.putInt("YEDX", pagePerCount);
		if (AppConstants.institutionCode != null) {
			request.putString("JGDM", AppConstants.institutionCode);
		}
		// The cursor is sent only when it is non-empty, so a reset page 1 request leaves it out.
		if(!ObjectUtils.isEmpty(cursor)){
			request.putString("QSHH", cursor);
		}
		// 获取品质购列表
		WalletApi.invokeR1006_0004_42(getActivity(), request, new ActionResponseHandler(this, "getCharacterShopping"));
	}

	@Override
	public void onRequestStart() {
		showLoading();
	}

	@Override
	public void onRequestFinish() {
		// Clearing the flag here, not in onSuccess, lets the next page load after a failure as
		// well.
		loading = false;
		dismissLoading();
	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		if("getCharacterShopping".equals(action)){
			dismissLoading();
			productList.onRefreshComplete();
			// The cursor and last-page flag are updated before the list, so the next scroll
			// request uses them.
			cursor = response.optString("JSHH");
			isLastPage = ("1".equals(response.optString("SFJS")));
			JsonArray lists = response.optJsonArray("BKLB");
			// Only page 1 replaces the list, and later pages append; for example, two full pages
			// give 25 + 25 = 50 entries.
			if (pageIndex == 1) { products.clear(); }
			if (!ObjectUtils.isEmpty(lists)){
				for(int i = 0; i < lists.length(); i++){
					products.add(new HuiLifeProduct(lists.optJsonObject(i)));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		if("getCharacterShopping".equals(action)){
			productList.onRefreshComplete();
			// Undoes the raise from the scroll listener so the next bottom scroll asks for the
			// same page again; page 1 is left unchanged.
			if (pageIndex > 1) {
				pageIndex--;
			}
			// 请求失败后，吐司
			CustomDialog.showMessage(getActivity(), response.optString("message"));
		}
	}

	@Override
	public void onResponse(String action) {
		// Shows the cancel toast whenever this callback runs.
		showShortToast(R.string.cancel);
	}
}
