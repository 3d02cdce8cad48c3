/*
 * Shows a list of twelve bill periods and returns the one the user taps. setUpViews reads the
 * utility type, the period kind and the previously chosen label from the launching intent. It then
 * attaches MonthAdapter to the shared months list and fills that list through buildMonths. In
 * month mode the list holds the current month and the eleven before it, crossing into the previous
 * year when needed; in year mode it holds the current year and the eleven before it. onItemClick
 * returns the tapped label under "selectMonth" with RESULT_OK, and start launches the screen with
 * the extras setUpViews expects.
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
import com.evvinia.tonglianqianbao.constant.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UtilityBillListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final String tag = UtilityBillListActivity.class.getSimpleName();
	private AipApplication app;
	private ListView listView;
	/**
	 * The adapter holds this same list object, so buildMonths clears and refills it in place and
	 * then only has to notify the adapter.
	 */
	private List<JiaofeiMonth> months = new ArrayList<JiaofeiMonth>();
	private MonthAdapter adapter;
	private Long itemType;
	private int monthType;
	private String selectedMonth;
	private TextView titleView;
	/**
	 * buildMonths compares the "type" extra against TYPE_MONTH and TYPE_YEAR to pick the label
	 * format.
	 */
	private final static int TYPE_MONTH = 1;
	private final static int TYPE_YEAR = 2;

	@Override
	public void initContentView() {
		// This layout is shared with the company list, and the views looked up in setUpViews come
		// from it.
		setContentViewWithTitlebar(R.layout.activity_utility_company_list, 3);

	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		listView = findViewById(R.id.lv_company_list);
		titleView = findViewById(R.id.tv_select_item_title);
		titleView.setText("选择账单日期");
		if (getIntent() != null) {
			// If the extra is absent the type falls back to 1, and it is used as the key into
			// utilityTypeNames for the titlebar text.
			itemType = getIntent().getLongExtra("itemType", 1L);
			monthType = getIntent().getIntExtra("type", 0);
			selectedMonth = getIntent().getStringExtra("month");
		}
		getTitlebarView().setTitle(AppConstants.utilityTypeNames.get(itemType));
		// The adapter must exist before buildMonths runs, because buildMonths ends by calling
		// notifyDataSetChanged on it.
		adapter = new MonthAdapter(activity, months);
		listView.setAdapter(adapter);
		buildMonths();
		listView.setOnItemClickListener(this);
	}

	/**
	 * 构造月份数据
	 */
	private void buildMonths() {
		months.clear();
		JiaofeiMonth month = null;
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 12; i++) {
			month = null;
			if (monthType == TYPE_MONTH) {
				// Calendar.MONTH is zero-based, so in March it returns 2: i = 0, 1 and 2 give 3月,
				// 2月 and 1月 of the current year.
				if (c.get(Calendar.MONTH) - i >= 0) {
					month = new JiaofeiMonth(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1 - i) + "月");
				} else {
					// Continuing the March case, i = 3 gives 2 + 13 - 3 = 12, so 12月 of the
					// previous year, and i = 11 gives 4月. The year minus one is computed before
					// the string concatenation because evaluation runs left to right.
					month = new JiaofeiMonth(c.get(Calendar.YEAR) - 1 + "年" + (c.get(Calendar.MONTH) + 13 - i) + "月");
				}
			} else if (monthType == TYPE_YEAR) {
				// For a current year Y this check holds for every i, so the labels run from Y年
				// down to (Y-11)年.
				if (c.get(Calendar.YEAR) - i >= 0) {
					month = new JiaofeiMonth((c.get(Calendar.YEAR) - i) + "年");
				}
			}
			// Matching is done on the exact label text, so the caller's "month" extra must use the
			// same year-年, month-月 form with no leading zero. A null selectedMonth matches no
			// entry.
			if (month.getMonth().equals(selectedMonth)) {
				month.setIsSelected(true);
			}
			months.add(month);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The loop clears every flag first, so only the tapped entry stays marked.
		for (JiaofeiMonth month : months) {
			month.setIsSelected(false);
		}
		months.get(position).setIsSelected(true);
		Intent callbackIntent = new Intent();
		// The label string itself is returned, in the same format that buildMonths produced.
		callbackIntent.putExtra("selectMonth", months.get(position).getMonth());
		setResult(RESULT_OK, callbackIntent);
		finish();
	}

	class MonthAdapter extends BaseAdapter {
		private List<JiaofeiMonth> months;
		private Context context;

		public MonthAdapter(Context context, List<JiaofeiMonth> months) {
			this.context = context;
			this.months = months;
		}

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthViewHolder holder = null;
			if (convertView == null) {
				holder = new MonthViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_utility_jiaofei_company, null);
				holder.label = convertView.findViewById(R.id.tv_company_name);
				holder.checkIcon = convertView.findViewById(R.id.iv_selected_icon);
				// The holder is stored as the row's tag so that recycled rows skip the
				// findViewById lookups in the branch below.
				convertView.setTag(holder);
			} else {
				holder = (MonthViewHolder) convertView.getTag();
			}
			holder.label.setText(months.get(position).getMonth());
			if (months.get(position).getIsSelected()) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so every row keeps the same
				// layout.
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	class MonthViewHolder {
		private TextView label;
		private ImageView checkIcon;
	}

	/**
	 * Pairs a period label with the selection flag that MonthAdapter reads to show or hide the
	 * check icon.
	 */
	class JiaofeiMonth implements Serializable {
		private String month;
		private Boolean isSelected = false;

		public JiaofeiMonth(String month) {
			this.month = month;
		}

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public Boolean getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(Boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	/**
	 * resultCode is used as the request code the caller's onActivityResult receives. The extra
	 * keys must match those read in setUpViews.
	 */
	public final static void start(Activity activity, Long itemType, String selectedMonth, int resultCode,
			int monthType) {
		Intent intent = new Intent(activity, UtilityBillListActivity.class);
		intent.putExtra("itemType", itemType);
		intent.putExtra("type", monthType);
		intent.putExtra("month", selectedMonth);
		activity.startActivityForResult(intent, resultCode);
	}
}
