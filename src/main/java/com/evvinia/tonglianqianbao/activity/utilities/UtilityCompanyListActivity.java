/*
 * Lets the user pick a utility company for an area and returns it to the caller. setUpViews reads
 * itemType, areaId and currentId from the intent, binds CompanyAdapter to the companies list, and
 * asks ServiceGateway for the companies. The reply comes back through the ApiCallback methods
 * tagged "getJiaofeiCompanysList". onSuccess rebuilds the list from the "companys" array and flags
 * the entry whose id equals currentId. onItemClick returns the tapped company to the caller with
 * RESULT_OK.
 */
package com.evvinia.tonglianqianbao.activity.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiCompanyVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilityCompanyListActivity extends BaseActivity implements AdapterView.OnItemClickListener, ApiCallback {
	private final String tag = UtilityCompanyListActivity.class.getSimpleName();
	private AipApplication app;
	private ListView listView;
	/**
	 * CompanyAdapter keeps a reference to this same list, so onSuccess refills it in place and
	 * then notifies the adapter.
	 */
	private List<JiaofeiCompanyVo> companies = new ArrayList<JiaofeiCompanyVo>();
	private CompanyAdapter adapter;
	private Long itemType;
	private String areaId;
	private String currentId;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_utility_company_list, 3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		listView = findViewById(R.id.lv_company_list);
		if (getIntent() != null) {
			// If the extra is absent the type falls back to 1. The value is sent with the request
			// and also keys the titlebar name.
			itemType = getIntent().getLongExtra("itemType", 1L);
			areaId = getIntent().getStringExtra("areaId");
			currentId = getIntent().getStringExtra("currentId");
		}
		getTitlebarView().setTitle(AppConstants.utilityTypeNames.get(itemType));
		adapter = new CompanyAdapter(activity, companies);
		listView.setAdapter(adapter);
		// The adapter and the click listener are attached before the request goes out, so the
		// reply only has to fill the list and call notify.
		listView.setOnItemClickListener(this);
		requestCompanies();
	}

	private void requestCompanies() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", app.constants.userId);
		params.put("itemType", itemType);
		params.put("areaId", areaId);
		// The tag given to SoaResponseHandler is the one onSuccess receives, and onSuccess checks
		// it before it parses the reply.
		ServiceGateway.getCompanysList(activity, params, new SoaResponseHandler(this, "getJiaofeiCompanysList"));
	}

	/**
	 * AreaId is stored under "areaId" and read back in setUpViews. resultCode is used as the request
	 * code.
	 */
	public final static void start(Activity activity, String AreaId, Long itemType, String currentId, int resultCode) {
		Intent intent = new Intent(activity, UtilityCompanyListActivity.class);
		intent.putExtra("areaId", AreaId);
		intent.putExtra("itemType", itemType);
		intent.putExtra("currentId", currentId);
		activity.startActivityForResult(intent, resultCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent callbackIntent = new Intent();
		// The tapped company object itself is returned under "selectCompany". isNewCompany is true
		// on every pick, even when the user taps the company that was already current.
		callbackIntent.putExtra("selectCompany", companies.get(position));
		callbackIntent.putExtra("isNewCompany", true);
		setResult(RESULT_OK, callbackIntent);
		finish();
	}

	class CompanyAdapter extends BaseAdapter {
		private List<JiaofeiCompanyVo> companies;
		private Context context;

		public CompanyAdapter(Context context, List<JiaofeiCompanyVo> cities) {
			this.context = context;
			this.companies = cities;
		}

		@Override
		public int getCount() {
			return companies.size();
		}

		@Override
		public Object getItem(int position) {
			return companies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CompanyViewHolder holder = null;
			if (convertView == null) {
				holder = new CompanyViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_utility_jiaofei_company, null);
				holder.label = convertView.findViewById(R.id.tv_company_name);
				holder.checkIcon = convertView.findViewById(R.id.iv_selected_icon);
				convertView.setTag(holder);
			} else {
				holder = (CompanyViewHolder) convertView.getTag();
			}
			holder.label.setText(companies.get(position).getCompanyName());
			// Only the entry flagged in onSuccess shows the check icon; INVISIBLE keeps the icon's
			// space in the other rows.
			if (companies.get(position).getIsSelected()) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	class CompanyViewHolder {
		private TextView label;
		private ImageView checkIcon;
	}

	@Override
	public void onRequestStart() {
		// The loading dialog opened here stays up until onRequestFinish dismisses it.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String tag) {
		// A reply under any other tag is ignored and the list stays as it was.
		if ("getJiaofeiCompanysList".equals(tag)) {
			JsonArray array = response.getJsonArray("companys");
			// Clearing first means a repeated reply replaces the entries instead of adding them a
			// second time.
			companies.clear();
			for (int i = 0; i < array.length(); i++) {
				JiaofeiCompanyVo company = new JiaofeiCompanyVo(array.getJsonObject(i));
				// A null currentId flags no company, because equals returns false for null.
				if (company.getCompanyId().equals(currentId)) {
					company.setIsSelected(true);
				}
				companies.add(company);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		// The server's "message" text is shown in a dialog, and the list is left as it was.
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String tag) {
		// This shows the cancel string as a short toast without touching the list.
		showShortToast(R.string.cancel);
	}
}
