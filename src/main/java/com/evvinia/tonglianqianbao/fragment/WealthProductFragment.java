/*
 * Uses the same list layout and click routing as the finance product list, but loads lazily: the
 * request chain starts only when the fragment becomes visible with an empty list, or on pull-down.
 * The banner and notice request, sent with page type "WD", clears products, adds up to two header
 * entries and then requests products with type "1". The product response appends every product as
 * its own entry, with no grouping. The loading flag spans both requests, so a pull-down during a
 * refresh is ignored.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.adapter.FinanceListAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.BankCardInfo;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表fragment，页面可见时加载
 *
 */
public class WealthProductFragment extends BaseFragment implements AdapterView.OnItemClickListener, ApiCallback {

	private PullToRefreshListView productList; // 理财产品列表
	/**
	 * The adapter is given this same instance, so it is changed in place and never reassigned.
	 */
	private List<FinanceProductVo> products = new ArrayList<FinanceProductVo>(); // 理财列表数据
	private FinanceListAdapter adapter; // 理财列表数据适配器
	private AipApplication application;
	/**
	 * Set when the banner request starts and cleared when the product request succeeds or a
	 * request fails.
	 */
	private boolean loading; // 是否正在加载

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflateContentView(R.layout.item_hlc_info, null);
	}

	@Override
	public void initData() {
		application = (AipApplication)getActivity().getApplication();
		// No request is sent here; loading waits for setUserVisibleHint.
		setUpViews();
	}

	/**
	 * 初始化
	 */
	private void setUpViews() {
		productList = (PullToRefreshListView)this.findView(R.id.prlv_info);
		productList.setShowIndicator(false);
		productList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		productList.setOnRefreshListener(refreshListener);
		productList.setOnItemClickListener(this);

		adapter = new FinanceListAdapter(getActivity(), products);
		adapter.setListener(itemClickListener);
		productList.setAdapter(adapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loading happens only while the list is empty, so returning to a filled tab does not
		// fetch again. A load that produced no entries leaves the list empty, and the next time
		// the fragment becomes visible it loads again.
		if (isVisibleToUser && products.isEmpty()) {
			showLoading();
			loadBanners();
		}
	}

	/***********************上拉下拉刷新**************************/
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignoring a pull while loading stops a second chain from clearing products
			// mid-append.
			if (loading) {
				return;
			}
			showLoading();
			loadBanners();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Does nothing
		}
	};

	/***********************页面点击监听**************************/
	FinanceListAdapter.OnItemClickListener itemClickListener = new FinanceListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view) {
			if (getActivity() instanceof HomeActivity) {
				List<Fragment> frags = getActivity().getSupportFragmentManager().getFragments();
				for (Fragment f : frags) {
					if (f instanceof FinanceFragment) {
						int id = view.getId();
						// A child view tagged with an Integer indexes into the grouped list of the
						// first "C" entry in products.
						if (R.id.ll_child_item == id && view.getTag() instanceof Integer) {
							for (FinanceProductVo product : products) {
								if ("C".equalsIgnoreCase(product.getLCBK())) {
									((FinanceFragment) f).onProductAction(id, product.getFinanceList().get((Integer) view.getTag()));
									break;
								}
							}
						} else if (view.getTag() instanceof FinanceProductVo) {
							((FinanceFragment) f).onProductAction(id, (FinanceProductVo) view.getTag());
						} else if (view.getTag() instanceof BankCardInfo) {
							((FinanceFragment) f).onMerchantLink((BankCardInfo) view.getTag());
						}
						// Only the first FinanceFragment found is notified.
						break;
					}
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the list header, so position 1 maps to products index 0.
		int i = position - 1;// 减去列表头部
		if (getActivity() instanceof HomeActivity) {
			List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
			for (Fragment f : fragments) {
				if (f instanceof FinanceFragment) {
					FinanceFragment tongbu = ((FinanceFragment) f);
					FinanceProductVo product = products.get(i);
					tongbu.onProductClick(product);
					break;
				}
			}
		}
	}

	/**
	 * 获取Banner和活动
	 */
	private void loadBanners() {
		loading = true;
		JsonObject request = new JsonObject();
		request.putString("YHBH", application.constants.userId);
		if (AppConstants.institutionCode != null) {
			request.putString("JGDM", AppConstants.institutionCode);
		}
		// Page type "WD" selects the banners for this list.
		request.putString("YMLX", "WD");
		WalletApi.invokeR1007_0000_01(getActivity(), request, new ActionResponseHandler(this, "getBannerXD"));
	}

	/**
	 * 获取理财产品列表
	 */
	private void loadProductList() {
		JsonObject request = new JsonObject();
		request.putString("YHBH", application.constants.userId);
		request.putString("CXRQ", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
		request.putString("BKLX", "1");
		WalletApi.invokeR1007_0000_00(getActivity(), request, new ActionResponseHandler(this, "doFinanceProductXD"));
	}

	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestFinish() {

	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		if ("getBannerXD".equals(action)) {
			// Cleared here, so header entries come before the products appended later.
			products.clear();
			JsonArray banners = response.optJsonArray("BKLB");
			// Each header is added only when its array has elements.
			if (!ObjectUtils.isEmpty(banners) && banners.length() > 0) {
				products.add(new FinanceProductVo(3, banners));
			}

			JsonArray notices = response.optJsonArray("GGLB");
			if (!ObjectUtils.isEmpty(notices) && notices.length() > 0) {
				products.add(new FinanceProductVo(4, notices));
			}

			// Chains the product request only after the banners succeed.
			loadProductList();
		} else if ("doFinanceProductXD".equals(action)) {
			loading = false;
			productList.onRefreshComplete();
			dismissLoading();
			JsonArray usingProducts = response.optJsonArray("LCCP");

			if (!ObjectUtils.isEmpty(usingProducts) && usingProducts.length() > 0) {
				// Each product is appended in response order, with no "C" grouping and no writes
				// to AppConstants.
				for (int i = 0; i < usingProducts.length(); i++) {
					products.add(new FinanceProductVo(2, usingProducts.optJsonObject(i)));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		// Runs for a failure of either request and redraws whatever products currently holds.
		loading = false;
		productList.onRefreshComplete();
		dismissLoading();
		adapter.notifyDataSetChanged();
		CustomDialog.showMessage(getActivity(), response.optString("message"));
	}

	/**
	 * Does nothing, so the pull animation and the indicator are left to onSuccess and onFailure.
	 */
	@Override
	public void onResponse(String action) {

	}
}
