/*
 * Lists customer types that the caller passes in as a JSON array string, and returns the one the
 * user chooses. No network call is made: setUpViews parses the "custypeJson" extra into
 * JiaofeiCustTypeVo items and marks the one whose type name equals the "curName" extra. The
 * heading reads "选择" followed by the "labelStr" extra. onItemClick moves the selection flag to the
 * tapped entry and returns that entry under "selectType", and start writes the same extra keys
 * that setUpViews reads.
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
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiCustTypeVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

public class UtilityCustTypeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final String tag = UtilityCustTypeListActivity.class.getSimpleName();
	private AipApplication app;
	private ListView listView;
	private List<JiaofeiCustTypeVo> custTypes = new ArrayList<JiaofeiCustTypeVo>();
	private CustTypeAdapter adapter;
	private Long itemType;
	private String custTypeJson;
	private String currentName;
	private String label;
	private TextView titleView;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_utility_company_list, 3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		listView = findViewById(R.id.lv_company_list);
		titleView = findViewById(R.id.tv_select_item_title);
		if (getIntent() != null) {
			// If the extra is absent the type falls back to 1, and it is used only to pick the
			// titlebar name from utilityTypeNames.
			itemType = getIntent().getLongExtra("itemType", 1L);
			custTypeJson = getIntent().getStringExtra("custypeJson");
			currentName = getIntent().getStringExtra("curName");
			label = getIntent().getStringExtra("labelStr");
		}
		// If "labelStr" is absent, string concatenation produces the text 选择null.
		titleView.setText("选择" + label);
		getTitlebarView().setTitle(AppConstants.utilityTypeNames.get(itemType));
		try {
			// If parsing fails, the exception message is shown as a toast, and any types added
			// before the failure stay in the list.
			JsonArray array = new JsonArray(custTypeJson);
			custTypes.clear();
			for (int i = 0; i < array.length(); i++) {
				JiaofeiCustTypeVo custType = new JiaofeiCustTypeVo(array.getJsonObject(i));
				// The match is on the exact type name, so a null currentName selects nothing.
				if (custType.getTypeName().equals(currentName)) {
					custType.setSelected(true);
				}
				custTypes.add(custType);
			}
		} catch (JSONException e) {
			showShortToast(e.getMessage());
		}
		// The adapter is created after parsing, so it starts with the full list and needs no
		// notify call.
		adapter = new CustTypeAdapter(activity, custTypes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public final static void start(Activity activity, Long itemType, String custTypeJson, String currentName,
			String label, int resultCode) {
		Intent intent = new Intent(activity, UtilityCustTypeListActivity.class);
		intent.putExtra("itemType", itemType);
		intent.putExtra("custypeJson", custTypeJson);
		intent.putExtra("curName", currentName);
		intent.putExtra("labelStr", label);
		activity.startActivityForResult(intent, resultCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (JiaofeiCustTypeVo type : custTypes) {
			type.setSelected(false);
		}
		// Every flag is cleared above first, so the returned object is the only one marked
		// selected.
		custTypes.get(position).setSelected(true);
		Intent callbackIntent = new Intent();
		callbackIntent.putExtra("selectType", custTypes.get(position));
		setResult(RESULT_OK, callbackIntent);
		finish();
	}

	class CustTypeAdapter extends BaseAdapter {
		private List<JiaofeiCustTypeVo> custTypes;
		private Context context;

		public CustTypeAdapter(Context context, List<JiaofeiCustTypeVo> custTypes) {
			this.custTypes = custTypes;
			this.context = context;
		}

		@Override
		public int getCount() {
			return custTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return custTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CustTypeViewHolder holder = null;
			if (convertView == null) {
				holder = new CustTypeViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_utility_jiaofei_company, null);
				holder.label = convertView.findViewById(R.id.tv_company_name);
				holder.checkIcon = convertView.findViewById(R.id.iv_selected_icon);
				convertView.setTag(holder);
			} else {
				holder = (CustTypeViewHolder) convertView.getTag();
			}
			// Each row shows the type name and shows the check icon only for the selected type.
			holder.label.setText(custTypes.get(position).getTypeName());
			if (custTypes.get(position).isSelected()) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	class CustTypeViewHolder {
		private TextView label;
		private ImageView checkIcon;
	}
}
