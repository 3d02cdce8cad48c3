/*
 * Lists the user's short-term finance holdings. It shows three summary totals and one row per
 * purchase record. Each onResume sends a query through WalletApi, and the response comes back to
 * onSuccess tagged with the action name given to ActionResponseHandler. onSuccess fills the header
 * and refills the products list, which the adapter shares by reference, then asks the adapter to
 * redraw. Tapping a row opens either a native detail page or a web page, based on fields of that
 * record.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.FlexibleProductVo;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's short-term finance holdings and purchase records.
 */
public class MyFlexibleFinanceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ApiCallback {

	// View
	private TextView latestIncomeView;
	private TextView holdFundView;
	private TextView addupRevenueView;
	private TextView noRecordView;
	private ListView listView;
	/**
	 * The adapter wraps the same products list instance, so changes made in onSuccess appear after
	 * notifyDataSetChanged without passing the list again.
	 */
	private FlexibleProductAdapter adapter;

	// Data
	private List<FlexibleProductVo> products = new ArrayList<FlexibleProductVo>();

	private AipApplication app;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_my_flexible_finance, 3);
	}

	@Override
	public void setUpViews() {
		// Kept in a field because queryMyFlexibleFinance() reads the user number from it on every resume.
		app = (AipApplication) getApplication();
		getTitleBar().setTitle("短期理财");
		latestIncomeView = findViewById(R.id.tv_latest_income);
		holdFundView = findViewById(R.id.tv_hold_fund);
		addupRevenueView = findViewById(R.id.tv_addup_revenue);
		noRecordView = findViewById(R.id.tv_no_record);
		listView = findViewById(R.id.lv_flexible_list);
		adapter = new FlexibleProductAdapter(activity, products);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setFinishAction(MyFlexibleFinanceActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume refreshes the totals when the user returns from a detail page
		// opened in the web view branch of onItemClick.
		queryMyFlexibleFinance();
	}

	private void queryMyFlexibleFinance() {
		JsonObject args = new JsonObject();
		// The request sends the user number with the fixed values 1 for YEMA and 10 for MYTS. Each
		// resume therefore asks for the same request again.
		args.put("YHBH", app.constants.userId);
		args.putInt("YEMA", 1);
		args.putInt("MYTS", 10);
		// The action string passed here must equal the one checked in onSuccess. Otherwise the
		// response is ignored.
		WalletApi.invokeR1007_0001_38(activity, args, new ActionResponseHandler(
				this, "doQueryMyFlexibleFinance"));

	}

	class FlexibleProductAdapter extends BaseAdapter {

		private List<FlexibleProductVo> items;
		private Context context;

		public FlexibleProductAdapter(Context context,
				List<FlexibleProductVo> items) {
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
			// Row ids are just positions. Records carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			// New row views are inflated and their child views looked up once, then kept in the
			// tag. Recycled views reuse the holder and skip the findViewById calls.
			if (convertView == null) {
				viewHolder = new ItemViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_my_flexible_finance, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				viewHolder.holdView = (TextView) convertView
						.findViewById(R.id.tv_item_hold);
				viewHolder.latestView = (TextView) convertView
						.findViewById(R.id.tv_item_latest);
				viewHolder.addupView = (TextView) convertView
						.findViewById(R.id.tv_item_addup);
				convertView.setTag(viewHolder);
			}

			viewHolder = (ItemViewHolder) convertView.getTag();
			FlexibleProductVo vo = items.get(position);
			viewHolder.nameView.setText(vo.getCPMC());
			// Each numeric field is turned into a string with +"" before fenToYuan. Rows add a 元
			// suffix that the header totals do not.
			viewHolder.holdView.setText(MoneyFormat.fenToYuan(vo.getCYZC()+"")
					+ "元");
			viewHolder.latestView.setText(MoneyFormat.fenToYuan(vo.getZTZJ()+"")
					+ "元");
			viewHolder.addupView.setText(MoneyFormat.fenToYuan(vo.getLJSY()+"")
					+ "元");

			return convertView;
		}

	}

	class ItemViewHolder {
		TextView nameView;
		TextView holdView;
		TextView latestView;
		TextView addupView;
	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		if ("doQueryMyFlexibleFinance".equals(action)) {
			// An empty response leaves the header and list unchanged.
			if (!ObjectUtils.isEmpty(response)) {
				holdFundView.setText(MoneyFormat.fenToYuan(response
						.getString("CYZC")));
				latestIncomeView.setText(MoneyFormat.fenToYuan(response
						.getString("ZXSY")));
				addupRevenueView.setText(MoneyFormat.fenToYuan(response
						.getString("LJSY")));
				JsonArray jsonArray = response.getJsonArray("GMJL");
				// When GMJL has no entries, the empty-state text replaces the list.
				if (jsonArray.length() == 0) {
					listView.setVisibility(View.GONE);
					noRecordView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noRecordView.setVisibility(View.GONE);
					// Clearing before refilling stops rows from piling up, because the same query
					// runs again on every resume.
					products.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						FlexibleProductVo vo = new FlexibleProductVo(
								jsonArray.getJsonObject(i));
						products.add(vo);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onRequestStart() {
		// The loading dialog is shown when a request starts and dismissed in onRequestFinish, so
		// the two calls come in pairs per request.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(JsonObject error, String action) {
		// Errors are shown from the response's "message" field, whatever the action.
		CustomDialog.showMessage(activity, error.getString("message"));
	}

	@Override
	public void onResponse(String message) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ListView has no header rows, so the click position indexes products directly.
		FlexibleProductVo vo = products.get(position);
		// Products without a detail page URL open the native detail page; others open the URL in a web view
		if (vo.isSFJR() || ObjectUtils.isEmpty(vo.getBJRDZ())) {
			// The fourth argument is always an empty string here.
			BYBProductDetailActivity.start(activity, vo.getCPMC(),
					vo.getCPDM(), "", vo.getLCJG(), vo.getLCSH());
			finish();
		} else {
			MerchantWebActivity.openWithUrl(activity,
					vo.getBJRDZ());
		}

	}

}
