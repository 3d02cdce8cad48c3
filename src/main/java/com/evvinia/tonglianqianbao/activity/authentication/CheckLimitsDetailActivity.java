package com.evvinia.tonglianqianbao.activity.authentication;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.constant.PayLimitsInfo;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 限额明细: the daily limit of every trade type, level by level, from the JSON string "LimitsDetailInfo"
 * (the level arrays YIJEDLB, ERJEDLB, SAJEDLB, SIJEDLB of PayLimitsInfo rows, as CheckAllLimitsActivity
 * reads them).
 */
public class CheckLimitsDetailActivity extends BaseActivity {

	private static final String[] LEVEL_KEYS = {"YIJEDLB", "ERJEDLB", "SAJEDLB", "SIJEDLB"};
	private static final String[] LEVEL_NAMES = {"I类账户", "II类账户", "III类账户", "IV类账户"};

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_check_limits_detail, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("限额明细");
		LinearLayout content = findViewById(R.id.ll_limits_detail);
		JsonObject info;
		try {
			info = new JsonObject(getIntent().getStringExtra("LimitsDetailInfo"));
		} catch (JSONException e) {
			showShortToast(e.getMessage());
			return;
		}
		for (int level = 0; level < LEVEL_KEYS.length; level++) {
			JsonArray rows = info.optJsonArray(LEVEL_KEYS[level]);
			if (rows == null || rows.length() == 0) {
				continue;
			}
			addRow(content, LEVEL_NAMES[level], "");
			for (int i = 0; i < rows.length(); i++) {
				PayLimitsInfo limits = new PayLimitsInfo(rows.optJsonObject(i));
				long day = limits.getDayLimit() == null ? 0 : limits.getDayLimit();
				addRow(content, tradeName(limits.getTradeType()), day == -1 ? "不限额" : day == 0 ? "未开启"
						: "每日" + MoneyFormat.fenToYuan(String.valueOf(day)) + "元");
			}
		}
	}

	private void addRow(LinearLayout content, String name, String value) {
		View row = LayoutInflater.from(activity).inflate(R.layout.item_limits_detail, content, false);
		((TextView) row.findViewById(R.id.tv_limits_name)).setText(name);
		((TextView) row.findViewById(R.id.tv_limits_value)).setText(value);
		content.addView(row);
	}

	private static String tradeName(String type) {
		if ("10".equals(type)) return "充值";
		if ("50".equals(type)) return "提现";
		if ("30".equals(type)) return "转账到账户";
		if ("31".equals(type)) return "转账到银行卡";
		if ("08".equals(type)) return "理财";
		return "消费";
	}
}
