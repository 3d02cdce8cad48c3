/*
 * Shows the cumulative income total and a paged list of daily income records fetched through
 * WalletApi. Paging is by page number (pageNum), 20 records per page, with a "PullDown" or
 * "PullUp" tag in the response id. PullDown replaces the list and refreshes the total, and PullUp
 * appends. After each load the held count is compared with the reported total to decide whether
 * pull-up stays enabled. The inner adapter reads the shared list directly and labels the first row
 * as yesterday's income.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.BalanceRecord;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 昨日收益
 */
public class XLBYesterdayIncomeActivity extends BaseActivity implements ApiCallback {
	
	/********************************************************
	 * 变量定义
	 *******************************************************/
	private AipApplication app;
	private PullToRefreshListView listView;
	private TextView accumulatedText;
	/** 请求页码 */
	private int pageNum = 1;
	/** 累计金额 */
	private long accumulatedAmount = 0L;
	/**
	 * Shared by reference with the adapter; the success branches clear and append to it in place.
	 */
	private List<BalanceRecord> incomeList = new ArrayList<BalanceRecord>();
	private IncomeAdapter adapter;
	
	/********************************************************
	 * 生命周期
	 *******************************************************/
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_xlb_yesterday_income, 3);
	}
	
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("合作机构理财");
		app = (AipApplication)getApplication();
		accumulatedText = findViewById(R.id.tv_accumulated_amount);
		listView = findViewById(R.id.lv_yesterday_income);
		adapter = new IncomeAdapter(activity, incomeList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Back to page 1 with the PullDown tag, so the response replaces the list and
				// total.
				pageNum = 1;
				requestIncome("PullDown");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advance one page; the PullUp tag makes the response append.
				pageNum++;
				requestIncome("PullUp");
			}
		});
		// The first load uses the PullDown tag, so it also sets the total amount.
		requestIncome("PullDown");
	}

	/********************************************************
	 * 业务方法
	 *******************************************************/
	/**
	 * @param operateTag	操作类型
	 */
	private void requestIncome(String operateTag) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.put("YHBH", app.constants.userId);
		// YEMA is sent as an int page number; MYBS, the page size, as the string "20".
		jsonObject.putInt("YEMA", pageNum);
		jsonObject.put("MYBS", "20");
		WalletApi.invokeR1007_0001_25(activity, jsonObject, new ActionResponseHandler(this, "doQueryYesterdayIncome_" + operateTag));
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
	public void onSuccess(JsonObject response, String responseId) {
		// Only this branch updates the total, so a pull-up never changes accumulatedText.
		if ("doQueryYesterdayIncome_PullDown".equals(responseId)) {
			listView.onRefreshComplete();
			incomeList.clear();
			JsonArray incomeArray = response.optJsonArray("SYLB");
			long totalCount = response.optLong("LBZS");
			accumulatedAmount = response.optLong("ZSY");
			accumulatedText.setText(MoneyFormat.fenToYuan(accumulatedAmount + ""));
			// If SYLB is missing, a toast is shown, the list is emptied and the mode is left untouched.
			if (incomeArray == null) {
				showShortToast("暂无查询信息");
				adapter.notifyDataSetChanged();
			} else {
				for (int i = 0; i < incomeArray.length(); i++) {
					incomeList.add(new BalanceRecord(incomeArray.optJsonObject(i)));
				}
				// Pull-up is allowed only while fewer items are held than LBZS reports, e.g. LBZS
				// 45: 20 held gives BOTH, 40 gives BOTH, 45 gives PULL_FROM_START.
				if (incomeList.size() >= totalCount)
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				else
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				adapter.notifyDataSetChanged();
			}
		} else if ("doQueryYesterdayIncome_PullUp".equals(responseId)) {
			listView.onRefreshComplete();
			JsonArray incomeArray = response.optJsonArray("SYLB");
			long totalCount = response.optLong("LBZS");
			// A missing SYLB on pull-up leaves list, mode and the advanced pageNum as they are.
			if (incomeArray == null) {
				showShortToast("暂无查询信息");
			} else {
				for (int i = 0; i < incomeArray.length(); i++) {
					incomeList.add(new BalanceRecord(incomeArray.optJsonObject(i)));
				}
				if (incomeList.size() >= totalCount)
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				else
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onFailure(JsonObject response, String responseId) {
		// The refresh indicator is ended for any failure; only a failed pull-up rolls the page
		// back.
		listView.onRefreshComplete();
		if ("doQueryYesterdayIncome_PullUp".equals(responseId))
			pageNum--;
		CustomDialog.showMessage(activity,response.optString("message"));
	}
	
	@Override
	public void onResponse(String content) {
		// Shows the cancel string resource as a short toast.
		showShortToast(R.string.cancel);
	}
	
	/********************************************************
	 * 内部类
	 *******************************************************/
	class IncomeAdapter extends BaseAdapter {
		/** 上下文  */
		private Context context;
		/** 收益列表 */
		private List<BalanceRecord> items;

		/**
		 * Keeps the list reference and reads it on every getCount and getView call.
		 */
		public IncomeAdapter(Context context, List<BalanceRecord> items) {
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the row position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			IncomeViewHolder viewHolder;
			// Inflate only when no recycled view is given, caching the two text views in the tag
			// for reuse.
			if (view == null) {
				viewHolder = new IncomeViewHolder();
				// 获取布局文件的视图
				view = LayoutInflater.from(context).inflate(R.layout.item_xlb_yesterday_income, null);
				viewHolder.dateText = view.findViewById(R.id.tv_income_date);
				viewHolder.amountText = view.findViewById(R.id.tv_income_amount);
				view.setTag(viewHolder);
			} else {
				viewHolder = (IncomeViewHolder) view.getTag();
			}
			BalanceRecord item = items.get(position);
			String incomeDate = item.getBalanceTime();
			String incomeAmount = item.getBalanceAmount();
			// Row 0 gets the fixed label whatever its date; other rows show their compact date
			// converted to the date pattern.
			if (position == 0)
				viewHolder.dateText.setText("昨日收益");
			else
			viewHolder.dateText.setText(DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_PATTERN, incomeDate));
			// Amount formatted with MoneyFormat.fenToYuan and prefixed with a plus sign.
			viewHolder.amountText.setText("+" + MoneyFormat.fenToYuan(incomeAmount));
			return view;
		}
	}
	
	/**
	 * Holds the row's two text views so getView avoids repeated findViewById.
	 */
	class IncomeViewHolder {
		/** 日期 */
		TextView dateText;
		/** 金额 */
		TextView amountText;
	}
	
	/********************************************************
	 * 静态方法
	 *******************************************************/
	public static void start(Activity activity) {
		// Starts the screen with no extras; everything shown comes from the income request.
		activity.startActivity(new Intent(activity, XLBYesterdayIncomeActivity.class));
	}
}
