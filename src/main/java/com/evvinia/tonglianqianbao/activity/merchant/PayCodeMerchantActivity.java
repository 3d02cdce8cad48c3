/*
 * A city picker that runs in one of two modes, chosen by the boolean "isJiaofei" intent extra: a
 * merchant city list or a list of areas for a second service. setUpViews binds the adapter to one
 * of two lists, starts location and requests cities. onSuccess tells responses apart by the api
 * string given to each SoaResponseHandler, fills the list with letter header rows (vType 1) and
 * city rows (vType 2), then refreshes the adapter. A location fix sets the current city text and
 * coordinates and looks up its code in allCities. Picking a city either caches name, code and
 * coordinates and opens PayCodeMerchantCategoryActivity, or returns the area name and id as an
 * activity result.
 */
package com.evvinia.tonglianqianbao.activity.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantCityVo;
import com.evvinia.tonglianqianbao.adapter.MerchantCityAdapter;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.location.LocationHelper;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.PinyinUtils;
import com.baidu.location.BDLocation;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayCodeMerchantActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ApiCallback, LocationHelper.LocationCallback {

	private static final String TAG = PayCodeMerchantActivity.class.getSimpleName();
	private ListView cityListView;
	private TextView currentCityView;
	private TextView gpsView;
	private ImageView searchIcon;
	private EditText cityNameInput;
	private MerchantCityAdapter cityAdapter;
	/**
	 * cityVos is the displayed merchant list including header rows, while allCities holds only
	 * city entries built from the raw JSON and is used for code matching.
	 */
	private List<MerchantCityVo> cityVos = new ArrayList<MerchantCityVo>();
	private List<MerchantCityVo> allCities = new ArrayList<MerchantCityVo>();
	private AipApplication aipApplication;
	private Button closeButton;
	private LocationHelper locationHelper = null;
	/**
	 * Holds the same object as aipApplication (both come from getApplication()); it is set in
	 * initLocation and receives the located position.
	 */
	private AipApplication application;

	/**
	 * Latitude and longitude stay 0 until a usable fix arrives, and are cached as they are when a
	 * city is chosen.
	 */
	private float latitude;
	private float longitude;
	/**
	 * Code matched for the located city; while it is empty, choosing the current city caches the
	 * default code.
	 */
	private String cityCode;
	private Boolean isJiaofeiMode = false;
	private List<MerchantCityVo>  jiaofeiCities = new ArrayList<MerchantCityVo>();


	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_paycode_merchant_city, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.title_select_city);
		aipApplication = (AipApplication)getApplication();
		closeButton = getTitlebarView().getLeftBtn();
		closeButton.setOnClickListener(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		params.height = CommonUtils.scaleDimension(activity, 15.0F);
		params.width = CommonUtils.scaleDimension(activity, 15.0F);
		closeButton.setBackgroundResource(R.drawable.titlebar_close);
		closeButton.setCompoundDrawables(null, null, null, null);


		searchIcon = findViewById(R.id.iv_search_city);
		searchIcon.setOnClickListener(this);

		cityNameInput = findViewById(R.id.et_city_name);

		currentCityView = findViewById(R.id.tv_current_city);
		gpsView = findViewById(R.id.tv_gps);

		currentCityView.setOnClickListener(this);

		cityListView = findViewById(R.id.lv_merchant_city_list);


		// The mode must be known before the adapter is built, because the adapter stays bound to
		// one list for the life of the screen.
		if(getIntent()!=null&&getIntent().getExtras()!=null)
		 {
			isJiaofeiMode = getIntent().getBooleanExtra("isJiaofei",false);
		 }
		// In the second mode a choice is returned to the caller, so the located-city views are
		// hidden.
		if (isJiaofeiMode){

			gpsView.setVisibility(View.GONE);
			currentCityView.setVisibility(View.GONE);
			cityAdapter = new MerchantCityAdapter(this,jiaofeiCities);
		}else {
			cityAdapter = new MerchantCityAdapter(this,cityVos);
		}

		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(this);

		// Location starts before the list request, so either result may arrive first; both paths
		// try to match the city code.
		initLocation();


		// The same extra is read again, here with getBoolean, which also defaults to false.
		if(getIntent()!=null&&getIntent().getExtras()!=null)
		{
			isJiaofeiMode = getIntent().getExtras().getBoolean("isJiaofei");
		}

		if(isJiaofeiMode){

			loadJiaofeiCities("");

		}else {

			loadMerchantCities("");
		}


	}


	/**
	 * An empty search word omits keyWord, which requests the unfiltered list; the result reaches
	 * onSuccess under "getMgerchantCityList".
	 */
	private void loadMerchantCities(String searchWord ) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", aipApplication.constants.memberId);
		if (!ObjectUtils.isEmpty(searchWord)) {
			params.put("keyWord", searchWord);
		}
		params.put("sort", true);
		ServiceGateway.getCityLocationList(activity, params, new SoaResponseHandler(this, "getMgerchantCityList"));
	}

	/**
	 * The result reaches onSuccess under "getAvailableJiaofeiCitys"; an empty word omits
	 * firstPinyin.
	 */
	private void loadJiaofeiCities(String sWord){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", aipApplication.constants.userId);
		params.put("sort","asc");
		if (!ObjectUtils.isEmpty(sWord)){
			params.put("firstPinyin", sWord);
		}
		ServiceGateway.getAreasByFirstLetter(activity, params, new SoaResponseHandler(this,"getAvailableJiaofeiCitys"));

	}

	/**
	 * The callback is registered before start so that onLocation and onFailure reach this screen;
	 * the helper is obtained through getInstance rather than created here.
	 */
	private void initLocation(){

	application = (AipApplication)getApplication();
		locationHelper = LocationHelper.getInstance(this);
		locationHelper.setCallback(this);
		locationHelper.initClient();
		locationHelper.start();

	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.anim_merinfo_change_in, R.anim.anim_mer_city_change_out);
			break;
		case R.id.iv_search_city:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// In the second mode only the first typed character is sent as firstPinyin, e.g.
			// typing "abc" sends "a".
			if(isJiaofeiMode)
			{
				if (ObjectUtils.isEmpty(cityNameInput.getText().toString())) {
					loadJiaofeiCities("");
				} else {
					loadJiaofeiCities(cityNameInput.getText().toString().substring(0, 1));
				}
			}
			else
			{	loadMerchantCities(cityNameInput.getText().toString());
			}
			break;
		case R.id.tv_current_city:
			CacheUtils.put("isCityLocated", true);
			// Without a located city name or a code matched for it, fixed default
			// values are stored instead.
			CacheUtils.put("cityName", ObjectUtils.isEmpty(currentCityView.getText().toString().trim())?"上海市":currentCityView.getText().toString().trim());
			CacheUtils.put("cityCode",ObjectUtils.isEmpty(cityCode)?"310100":cityCode);
			CacheUtils.put("longitude",longitude);
			CacheUtils.put("latitude",latitude);
			// The static flag tells the category screen to load again for the new city.
			PayCodeMerchantCategoryActivity.needReload = true;
			startActivity(PayCodeMerchantCategoryActivity.class,true);
			overridePendingTransition(R.anim.anim_merinfo_change_in, R.anim.anim_mer_city_change_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes the list the adapter was built over, so header rows take positions
		// too.
		MerchantCityVo city ;

		if (isJiaofeiMode){
			city = jiaofeiCities.get(position);
		}else {
			city = cityVos.get(position);
		}

		// Only city rows (vType 2) are selectable; letter header rows are ignored
		if(!ObjectUtils.isEmpty(city.getCityName())&&city.getvType()==2){

			if (isJiaofeiMode){

				Bundle bundle =new Bundle();
				bundle.putString("mAreaName",jiaofeiCities.get(position).getCityName());
				bundle.putString("mAreaId",jiaofeiCities.get(position).getCityCode());
				// isCallBack marks the returned extras as a city choice for the caller.
				bundle.putBoolean("isCallBack",true);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK,intent);
				finish();

			}else {
				CacheUtils.put("isCityLocated", true);
				// The name is already known to be non-empty here, so only the code default can
				// apply.
				CacheUtils.put("cityName", ObjectUtils.isEmpty(city.getCityName())?"上海市":city.getCityName());
				CacheUtils.put("cityCode",ObjectUtils.isEmpty(city.getCityCode())?"310100":city.getCityCode());
				CacheUtils.put("longitude",longitude);
				CacheUtils.put("latitude",latitude);
				PayCodeMerchantCategoryActivity.needReload = true;
				startActivity(PayCodeMerchantCategoryActivity.class,true);
				overridePendingTransition(R.anim.anim_merinfo_change_in, R.anim.anim_mer_city_change_out);
			}
		}
	}

	@Override
	public void onRequestStart() {
		// The loading dialog follows the request lifecycle and is dismissed in onRequestFinish.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String api) {
		if ("getMgerchantCityList".equals(api)){
			// "-1" equals no letter, so the first city always gets a header row.
			String  prefix = "-1";
			JsonArray ja = response.optJsonArray("cityList");
			if (ja != null ) {
				cityVos.clear();
				allCities.clear();
				for(int i=0;i<ja.length();i++){
	                // flag marks a city name already present, which is then skipped.
	                Boolean flag =false;
					MerchantCityVo city = null;
					String cityName = ja.optJsonObject(i).optString("cityName");
					String cityCode = ja.optJsonObject(i).optString("cityCode");
					String pinyin = PinyinUtils.toPinyin(cityName) ;
                    // The header letter is the upper-cased first pinyin letter. For example,
                    // Anqing, Anshan and Beijing give: A header, Anqing, Anshan, B header,
                    // Beijing; this assumes the server sorts by pinyin.
                    if (prefix.equals(pinyin.substring(0, 1).toUpperCase(Locale.getDefault()))) {
						city = new MerchantCityVo(cityName,cityCode,2);
					} else {
						prefix = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
						MerchantCityVo cityPrefix = new MerchantCityVo(prefix, "", 1);
						cityVos.add(cityPrefix);
						city = new MerchantCityVo(cityName,cityCode,2);
					}
					// The scan covers header rows as well as cities; a repeated name is added to
					// neither cityVos nor allCities.
					for(MerchantCityVo cityVo:cityVos){
						if (cityName.equals(cityVo.getCityName())) {
							flag=true;
							break;
						}
					}
					if(!flag){
						cityVos.add(city);
						MerchantCityVo vo = new MerchantCityVo(ja.optJsonObject(i));
						allCities.add(vo);
					}
				}
				// Runs the match only when location has already filled in the city text and no
				// code has been found yet.
				if (ObjectUtils.isEmpty(this.cityCode) && !ObjectUtils.isEmpty(currentCityView.getText().toString().trim())) {
					matchLocatedCity();
				}
				cityAdapter.notifyDataSetChanged();
			}
		}
		else if (api.equals("getAvailableJiaofeiCitys")){

			MerchantCityVo city = null;
			JsonArray ja = response.optJsonArray("cityList");
			if(ja!=null){
			jiaofeiCities.clear();
			// Here the letter comes from the server's firstPinyinLetter rather than from
			// PinyinUtils, and it is compared ignoring case.
			String prefix = "-1";
			for (int i=0;i<ja.length();i++){

				String areaName = ja.optJsonObject(i).optString("areaName");
				String cityGroup = ja.optJsonObject(i).optString("cityGroup");
				String firstPinyin = ja.optJsonObject(i).optString("firstPinyinLetter");
				String cityId = ja.optJsonObject(i).optString("areaId");

				if (!ObjectUtils.isEmpty(prefix)&&prefix.equalsIgnoreCase(firstPinyin)){
					city = new MerchantCityVo(areaName,cityId,2);
				}else {
					prefix = firstPinyin;
					MerchantCityVo cityPrefix = new MerchantCityVo(firstPinyin,"",firstPinyin);
					jiaofeiCities.add(cityPrefix);
					city = new MerchantCityVo(areaName,cityId,2);
				}
				city.setCityGroup(cityGroup);
				// Unlike the merchant branch, this branch has no duplicate check, and each city
				// row carries its cityGroup.
				jiaofeiCities.add(city);
			}
			cityAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onFailure(JsonObject response, String api) {
		// Shows the server's message text to the user.
		CustomDialog.showMessage(activity, response.optString("message"));
	}

	@Override
	public void onResponse(String api) {
		showLongToast(R.string.cancel);
	}

	@Override
	public void onLocation(BDLocation location) {

		// A fix without a district is ignored and the helper keeps running, so a later fix can
		// still be used.
		if (locationHelper==null||location==null||ObjectUtils.isEmpty(location.getDistrict())) {
			return;
		}
		application.location = location;

		// Stopping the helper and clearing it after the first usable fix means the fix is handled
		// once; later callbacks return at the null check.
		locationHelper.stop();
		locationHelper = null;

		handleLocation(location);

	}
	@Override
	public void onFailure() {
		if (locationHelper == null)
			return;
	}

	@Override
	protected void onDestroy() {
		// Stops location if no usable fix arrived before the screen closed.
		if (locationHelper != null) {
			locationHelper.stop();
			locationHelper = null;
		}
		super.onDestroy();
	}

	private void handleLocation(BDLocation location) {
		if (location == null) {
			Logger.log(TAG, "获取定位信息失败");
			return;
		}
		if (!ObjectUtils.isEmpty(location.getDistrict())) {
			// The district is checked, but the city name is what gets shown and matched.
			currentCityView.setText(location.getCity());
			latitude =   (float)(location.getLatitude());
			longitude =   (float)(location.getLongitude());

			// If the merchant list has not loaded yet, allCities is empty and cityCode stays unset
			// until the list loads and matches it.
			matchLocatedCity();

		} else {
			Logger.log(TAG, "获取定位省份为空");
			return;
		}

	}

	/** The first city whose name contains the located city name gives cityCode. */
	private void matchLocatedCity() {
		// Matching is by containment, e.g. located text "Anshan" matches a list entry "Anshan
		// City". The loop stops at the first hit, so list order decides between several
		// candidates.
		for (MerchantCityVo cityVo: allCities) {
			if(cityVo.getCityName().contains(currentCityView.getText().toString().trim()))
			{	cityCode = cityVo.getCityCode();

				break;
			}

		}
	}



	@Override
	public void onBackPressed() {
		// The transition is set after finish so the close animation matches the one used by the
		// close button.
		finish();
		overridePendingTransition(R.anim.anim_merinfo_change_in, R.anim.anim_mer_city_change_out);
	}
}
