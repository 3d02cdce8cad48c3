/*
 * Entry screen for bill payment: it settles on an area and then shows a grid of the item types
 * that can be paid there. setUpViews takes the area from the saved "SDMAreaName" and "SDMAreaId"
 * preferences, falling back to 上海 and 310100, unless an area came back from the city picker. If no
 * area id is saved, it first loads the city list and adopts a matching city, saving it before
 * requesting item types; otherwise it requests item types directly. Both replies arrive in
 * onSuccess and are told apart by tag. Tapping an enabled type saves the area and opens
 * UtilityEntranceDetailActivity.
 */
package com.evvinia.tonglianqianbao.activity.utilities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.merchant.PayCodeMerchantActivity;
import com.evvinia.tonglianqianbao.adapter.UtilityGridAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiCityVo;
import com.evvinia.tonglianqianbao.adapter.bean.MenuItem2;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilityEntranceActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ApiCallback {
	private final String tag = UtilityEntranceActivity.class.getSimpleName();
	private AipApplication app;
	private GridView typeGrid;
	private UtilityGridAdapter typeAdapter;
	private List<JiaofeiCityVo> cities = new ArrayList<JiaofeiCityVo>();
	private List<MenuItem2> types = new ArrayList<MenuItem2>();
	private TextView selectCityText, moreExpectText;
	private LinearLayout selectCityLayout, hasFieldsLayout,
			noFieldsLayout;
	private String areaId;
	private String areaName;
	private TitlebarView titlebar;
	/**
	 * After onActivityResult sets this, setUpViews keeps the area taken from the picker's result
	 * and does not read the preferences.
	 */
	private Boolean isCallBack = false;
	/**
	 * The city picker is started with this code, and onActivityResult only accepts results that
	 * carry the same code.
	 */
	private int requestCode = 1001;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_utility_entrance, 3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		// 设置头部标题
		titlebar = getTitlebarView();
		titlebar.setTitle("生活缴费");
		typeGrid = findViewById(R.id.gv_available_item);
		selectCityLayout = findViewById(R.id.ll_select_city);
		noFieldsLayout = findViewById(R.id.ll_jiaofei_no_fields);
		hasFieldsLayout = findViewById(R.id.ll_jiaofei_has_fields);
		// The screen starts with the grid section shown. Only a city reply with no match, while no
		// area id is saved, switches to the empty section.
		hasFieldsLayout.setVisibility(View.VISIBLE);
		noFieldsLayout.setVisibility(View.GONE);
		selectCityLayout.setOnClickListener(this);
		selectCityText = findViewById(R.id.tv_select_city);
		moreExpectText = findViewById(R.id.tv_more_expect);
		// 获取三代码和三代码区域名
		if (!isCallBack) {
			areaName = CommonUtils.getPrefString(activity, "SDMAreaName");
			areaName = ObjectUtils.isEmpty(areaName) ? "上海" : areaName;
			areaId = CommonUtils.getPrefString(activity, "SDMAreaId");
			areaId = ObjectUtils.isEmpty(areaId) ? "310100" : areaId;
		}
		selectCityText.setText(areaName + "[切换城市]");

		// The choice is based on the saved preference and not on areaId. So even after a picker
		// result, a device with no saved id still loads cities and matches them against the
		// returned areaName.
		if (ObjectUtils.isEmpty(CommonUtils.getPrefString(activity, "SDMAreaId")))
			loadCities("");
		else {
			requestItemTypes();
		}
	}

	/**
	 * 加载城市数据
	 */
	private void loadCities(String firstPinyin) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", app.constants.userId);
		params.put("sort", "asc");
		// An empty string leaves out the letter filter, so the call in setUpViews asks for every
		// city in ascending order.
		if (!ObjectUtils.isEmpty(firstPinyin)) {// 首字母有值
			params.put("firstPinyin", firstPinyin);
		}
		ServiceGateway.getAreasByFirstLetter(activity, params, new SoaResponseHandler(this, "getAvailableJiaofeiCitys"));
	}

	/**
	 * 加载项目数据
	 */
	private void requestItemTypes() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", app.constants.userId);
		params.put("areaId", areaId);
		ServiceGateway.getAvailableItemTypes(activity, params, new SoaResponseHandler(this, "getAvailableJiaofeiTypes"));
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
	public void onSuccess(JsonObject response, String tag) {
		if ("getAvailableJiaofeiTypes".equals(tag)) {
			JsonArray array = response.getJsonArray("availableItemTypes");
			types.clear();
			for (int i = 0; i < array.length(); i++) {
				MenuItem2 type = new MenuItem2(array.getJsonObject(i));
				types.add(type);
			}
			// Each reply builds a new adapter and sets it on the grid again, so a repeat request
			// replaces the grid contents.
			typeAdapter = new UtilityGridAdapter(activity, types);
			typeGrid.setAdapter(typeAdapter);
			typeGrid.setOnItemClickListener(this);
		} else if ("getAvailableJiaofeiCitys".equals(tag)) {
			JsonArray array = response.getJsonArray("cityList");
			// The loop stops at the first city that matches either way by substring. For example,
			// a current name 上海 matches a city named 上海市, and that city's id and full name then
			// become the saved area.
			for (int i = 0; i < array.length(); i++) {
				JiaofeiCityVo city = new JiaofeiCityVo(array.getJsonObject(i));
				cities.add(city);
				if (city.getAreaName().contains(areaName) || areaName.contains(city.getAreaName())) {
					areaId = city.getAreaId();
					areaName = city.getAreaName();
					CommonUtils.setPrefString(activity, "SDMAreaName", city.getAreaName());
					CommonUtils.setPrefString(activity, "SDMAreaId", city.getAreaId());
					requestItemTypes();
					// Returning here skips the no-fields fallback below, because item types are
					// now being requested for the matched city.
					return;
				}
			}
			// 如果当前区域无值
			if (ObjectUtils.isEmpty(CommonUtils.getPrefString(activity, "SDMAreaId"))) {
				hasFieldsLayout.setVisibility(View.GONE);
				noFieldsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String tag) {
		showShortToast(R.string.cancel);
	}

	@Override
	protected void onActivityResult(int requestCode2, int resultCode, Intent data) {
		super.onActivityResult(requestCode2, resultCode, data);
		// Results are accepted only when data is present, the result is RESULT_OK and the request
		// code matches the one used in onClick.
		if (data != null && RESULT_OK == resultCode && this.requestCode == requestCode2) {
			areaName = data.getStringExtra("mAreaName");
			areaId = data.getStringExtra("mAreaId");
			isCallBack = data.getBooleanExtra("isCallBack", false);
			// Reruns setUpViews so the city text and item types follow the new area whenever a name
			// or an id came back.
			if (!ObjectUtils.isEmpty(areaName) || !ObjectUtils.isEmpty(areaId))
				setUpViews();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_city:
			// The picker is opened with the isJiaofei flag and sends the chosen area back under
			// "mAreaName" and "mAreaId".
			Intent intentCity = new Intent(activity, PayCodeMerchantActivity.class);
			intentCity.putExtra("isJiaofei", true);
			startActivityForResult(intentCity, requestCode);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A type whose status is false opens nothing; the code only makes its cell non-clickable.
		if (types.get(position).getStatus()) {
			// The area is saved before leaving, so the next visit starts from this area and skips
			// the city lookup.
			CommonUtils.setPrefString(activity, "SDMAreaName", areaName);
			CommonUtils.setPrefString(activity, "SDMAreaId", areaId);
			// Only the item type is passed in; every other argument is an empty string or 0L.
			UtilityEntranceDetailActivity.start(activity, types.get(position).getItemType(), "", "", 0L, "", 0L, "",
					"");
			finish();
		} else {
			view.setClickable(false);
		}
	}
}
