/*
 * Collects a shipping address (recipient, phone, region and street detail, plus a default flag)
 * and submits it either as a new address or as an edit of one passed in by start. setUpViews wires
 * the form. When an address arrives under the "mAddrVo" extra, it switches to edit mode and
 * prefills the fields, and then it builds a bottom popup with three wheels. Region data loads as a
 * chain: each province or city reply selects its first entry and queries the next level, and a
 * wheel change restarts the chain from that level. The picker's selection is kept in the id and
 * name fields, which save copies into the address being sent; a successful add or modify closes
 * the screen.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.ShippingAddressVo;
import com.evvinia.tonglianqianbao.adapter.bean.ShippingArea;
import com.evvinia.tonglianqianbao.adapter.bean.ShippingCity;
import com.evvinia.tonglianqianbao.adapter.bean.ShippingProvince;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.locationchoose.OnWheelChangedListener;
import com.evvinia.tonglianqianbao.locationchoose.WheelView;
import com.evvinia.tonglianqianbao.locationchoose.adapter.AreaWheelAdapter;
import com.evvinia.tonglianqianbao.locationchoose.adapter.CityWheelAdapter;
import com.evvinia.tonglianqianbao.locationchoose.adapter.ProvinceWheelAdapter;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.PhoneTextWatcher;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加收货地址页面
 */
public class PersonDataAddAddressActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, ApiCallback, OnWheelChangedListener {

    private AipApplication app;
    /**
     * True when an address was passed in; the default toggle, save and submit then act on
     * editAddress instead of newAddress.
     */
    private boolean isEditing = false;
    /**
     * Set only by the picker's confirm button; in edit mode it decides whether the picker's region
     * replaces the region the edited address already had.
     */
    private boolean regionChosen = false;

    /**
     * Sets the screen layout; the findViewById lookups in setUpViews need this layout in place first.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_account_add_address, 3);
    }

    /**
     * Edit mode depends only on whether the "mAddrVo" extra is non-null, so start with a null vo
     * gives add mode; initRegionPopup runs in both modes, so the province list is fetched on every
     * entry.
     */
    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("添加地址");
        app = (AipApplication) getApplication();
        //首先为添加地址的Popupwindow的anchor赋值
        popupAnchor = getWindow().getDecorView();
        sendToEdit = findViewById(R.id.etv_send_to);
        phoneEdit = findViewById(R.id.etv_contact_phone);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(phoneEdit));
        regionEdit = findViewById(R.id.etv_account_region);
        // TYPE_NULL stops the soft keyboard from editing the region field; its text comes only
        // from the edit-mode prefill or from the picker's confirm button.
        regionEdit.setInputType(InputType.TYPE_NULL);
        regionEdit.setOnClickListener(this);
        regionEdit.setOnFocusChangeListener(this);
        detailEdit = findViewById(R.id.etv_detailed_addr);
        defaultIcon = findViewById(R.id.iv_set_default);
        defaultIcon.setOnClickListener(this);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        // newAddress is created even in edit mode, but only the add-mode branches of the toggle,
        // save and submit read it.
        newAddress = new ShippingAddressVo(new JsonObject());
        defaultTagLayout = findViewById(R.id.rl_default_tag);
        //设置地址出现时,判断是编辑添加进入的,要么是修改要么是新添加
        if (getIntent().getSerializableExtra("mAddrVo") != null) {
            editAddress = (ShippingAddressVo) getIntent().getSerializableExtra("mAddrVo");
            isEditing = true;
            sendToEdit.setText(editAddress.getName());
            phoneEdit.setText(editAddress.getTelephone());
            regionEdit.setText(editAddress.getProvinceName() + editAddress.getCityName() + editAddress.getAreaName());
            detailEdit.setText(editAddress.getAddress());
            if (editAddress.isDefault()) {
                // The default-tag row is hidden when the edited address is already the default,
                // and shown otherwise.
                defaultTagLayout.setVisibility(View.GONE);
            } else {
                defaultTagLayout.setVisibility(View.VISIBLE);
            }
            // A default address shows safe_icon_off and a non-default one shows safe_icon_on; the
            // toggle in onClick keeps the same pairing.
            defaultIcon.setImageResource(editAddress.isDefault() ? R.drawable.safe_icon_off : R.drawable.safe_icon_on);
        }
        //首次进入,开始查询Provice
        initRegionPopup();
    }

    /**
     * 提交地址
     */
    private void submitAddAddress() {
        // Sends newAddress as filled by the save branch of onClick, with the default flag sent as
        // the string "1" or "0"; onSuccess matches the handler tag "doAddMyShippingAddrs" to close
        // the screen.
        JsonObject json = new JsonObject();
        json.put("userId", app.constants.userId);
        json.put("isDefault", newAddress.isDefault() ? "1" : "0");
        json.put("provinceName", newAddress.getProvinceName());
        json.put("provinceId", newAddress.getProvinceId());
        json.put("cityId", newAddress.getCityId());
        json.put("cityName", newAddress.getCityName());
        json.put("areaId", newAddress.getAreaId());
        json.put("areaName", newAddress.getAreaName());
        json.put("address", newAddress.getAddress());
        json.put("name", newAddress.getName());
        json.put("telephone", newAddress.getTelephone());
        WalletApi.addShippingAddress(activity, json, new ActionResponseHandler(this, "doAddMyShippingAddrs"));
    }

    //修改地址
    private void submitModifyAddress() {
        // Sends the same fields as submitAddAddress plus the id of the edited address, with values
        // taken from editAddress after onClick has copied the form into it.
        JsonObject json = new JsonObject();
        json.put("id", editAddress.getId());
        json.put("userId", app.constants.userId);
        json.put("isDefault", editAddress.isDefault() ? "1" : "0");
        json.put("provinceName", editAddress.getProvinceName());
        json.put("provinceId", editAddress.getProvinceId());
        json.put("cityId", editAddress.getCityId());
        json.put("cityName", editAddress.getCityName());
        json.put("areaId", editAddress.getAreaId());
        json.put("areaName", editAddress.getAreaName());
        json.put("address", editAddress.getAddress());
        json.put("name", editAddress.getName());
        json.put("telephone", editAddress.getTelephone());
        WalletApi.modifyShippingAddress(activity, json, new ActionResponseHandler(this, "doModifyShippingAddrs"));
    }

    /**
     * 查询省份,市区信息
     */
    private void queryRegions(String proviceId, String cityId) {
        JsonObject json = new JsonObject();
        json.put("provinceId", proviceId);
        json.put("cityId", cityId);
        // The handler tag picks which list the response fills: an empty provinceId gives
        // provinces, a provinceId with an empty cityId gives cities, and both set gives areas.
        // E.g. ("", "") → doQueryProvinceDatas, (p, "") → "doQueryCityDatas" + p, (p, c) →
        // "doQueryAreaDatas" + p + c. The ids in the tag let onSuccess drop a late reply for a
        // province or city that is no longer the selected one.
        WalletApi.queryShippingRegions(activity, json, new ActionResponseHandler(this, ObjectUtils.isEmpty(proviceId) ? "doQueryProvinceDatas" : ObjectUtils.isEmpty(cityId) ? "doQueryCityDatas" + proviceId : "doQueryAreaDatas" + proviceId + cityId));
    }

    /**
     * Handles the region field, the popup's cancel and confirm buttons, the default toggle and
     * save; the popup buttons reach this method because initRegionPopup registers this activity on
     * them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etv_account_region:
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // The popup is anchored to the window's decor view at the bottom, so it sits at
                // the foot of the whole screen whichever field opened it.
                popupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_myinfo_cancel:
                popupWindow.dismiss();
                break;
            case R.id.btn_myinfo_sure:
                // Confirm writes the wheels' last selection joined by dashes, e.g. names A, B and
                // C give "A-B-C"; after an empty area list areaName is "", so the text ends in a
                // dash.
                regionEdit.setText(provinceName + "-" + cityName + "-" + areaName);
                regionChosen = true;
                popupWindow.dismiss();
                break;
            case R.id.iv_set_default:
                // Flips the flag on whichever address will be submitted and swaps the icon to
                // match.
                if (isEditing) {
                    if (editAddress.isDefault()) {
                        editAddress.setDefault(false);
                        defaultIcon.setImageResource(R.drawable.safe_icon_on);
                    } else {
                        editAddress.setDefault(true);
                        defaultIcon.setImageResource(R.drawable.safe_icon_off);
                    }
                } else {
                    if (newAddress.isDefault()) {
                        newAddress.setDefault(false);
                        defaultIcon.setImageResource(R.drawable.safe_icon_on);
                    } else {
                        newAddress.setDefault(true);
                        defaultIcon.setImageResource(R.drawable.safe_icon_off);
                    }
                }
                break;
            case R.id.btn_save:
                // All four fields must be non-empty; the length checks below apply to the
                // trimmed detail text.
                if (!ObjectUtils.isEmpty(sendToEdit.getText().toString().trim()) && !ObjectUtils.isEmpty(phoneEdit.getText().toString())
                        && !ObjectUtils.isEmpty(detailEdit.getText().toString().trim()) && !ObjectUtils.isEmpty(regionEdit.getText().toString())) {
                    //判断长度
                    if (detailEdit.getText().toString().trim().length() >= 5) {
                        // Both bounds are inclusive: a trimmed detail of 5 to 50 characters
                        // passes, while 4 characters shows the minimum-length message and 51 shows
                        // the maximum-length one.
                        if (detailEdit.getText().toString().trim().length() <= 50) {
                            if (isEditing) {
                                editAddress.setName(sendToEdit.getText().toString().trim());
                                editAddress.setTelephone(CommonUtils.getTrimmedText(phoneEdit));
                                // Once the picker has been confirmed, region names and ids come
                                // from its current selection and replace what editAddress held.
                                if (regionChosen) {
                                    editAddress.setProvinceName(provinceName);
                                    editAddress.setProvinceId(provinceId);
                                    editAddress.setCityName(cityName);
                                    editAddress.setCityId(cityId);
                                    editAddress.setAreaName(areaName);
                                    editAddress.setAreaId(areaId);
                                }
                                editAddress.setAddress(detailEdit.getText().toString().trim());
                                submitModifyAddress();
                            } else {
                                //不是修改添加新地址
                                newAddress.setName(sendToEdit.getText().toString().trim());
                                newAddress.setTelephone(CommonUtils.getTrimmedText(phoneEdit));
                                // In add mode the region text is filled only by the picker's
                                // confirm, which the non-empty check above requires, so these
                                // fields carry the wheels' current selection.
                                newAddress.setProvinceName(provinceName);
                                newAddress.setProvinceId(provinceId);
                                newAddress.setCityName(cityName);
                                newAddress.setCityId(cityId);
                                newAddress.setAreaName(areaName);
                                newAddress.setAreaId(areaId);
                                newAddress.setAddress(detailEdit.getText().toString().trim());
                                //提交新添加的地址
                                submitAddAddress();
                            }
                        } else {
                            CustomDialog.showMessage(activity, "详细地址不多于50个字");
                        }
                    } else {
                        CustomDialog.showMessage(activity, "街道门牌号不少于5个字");
                    }

                } else {
                    CustomDialog.showMessage(activity, "请填写完整信息");
                }
                break;
        }
    }

    /**
     * Builds the region picker popup and then sends the empty query that starts the province →
     * city → area chain.
     */
    public void initRegionPopup() {
        // The view is inflated with a null parent, so its size comes from the PopupWindow
        // constructor: full width and wrapped height, focusable so it takes input while shown.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_locationchoose, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popup_locationchoose_bottom);
        provinceWheel = popupView.findViewById(R.id.provinceView);
        cityWheel = popupView.findViewById(R.id.cityView);
        areaWheel = popupView.findViewById(R.id.districtView);
        confirmView = popupView.findViewById(R.id.btn_myinfo_sure);
        cancelView = popupView.findViewById(R.id.btn_myinfo_cancel);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // Each wheel shows 7 rows at a time.
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        areaWheel.setVisibleItems(7);
        // All three wheels report to onChanged, which tells them apart by reference.
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        areaWheel.addChangingListener(this);
        //启动开始请求
        queryRegions("", "");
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
    public void onResponse(String path) {
        showShortToast(R.string.cancel);
    }

    /**
     * Routes each reply by its handler tag. Region replies are matched against the current
     * provinceId and cityId, so a reply tagged with an older id matches no branch and is ignored.
     * Each list branch clears its list, refills it, selects the first item and records its name
     * and id. Province and city replies then query the next level, e.g. a province list whose
     * first id is P triggers queryRegions(P, "").
     */
    @Override
    public void onSuccess(JsonObject response, String path) {
        if ("doAddMyShippingAddrs".equals(path) || "doModifyShippingAddrs".equals(path)) {
            finish();
        } else if ("doQueryProvinceDatas".equals(path)) {
            JsonArray jsonArray = response.optJsonArray("provinceList");
            provinceList.clear();
            // When the array is missing, the list stays cleared and the selection fields keep
            // their previous values; the adapter is still rebuilt below, which leaves the wheel
            // empty.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ShippingProvince provinceVo = new ShippingProvince(jsonArray.optJsonObject(i));
                    provinceList.add(provinceVo);
                }
                if (provinceList.size() > 0) {
                    provinceWheel.setCurrentItem(0);
                    provinceName = provinceList.get(0).getProvinceName();
                    provinceId = provinceList.get(0).getProvinceId();
                    // provinceId was assigned just above, so the city reply's tag will match the
                    // check in the next branch.
                    queryRegions(provinceList.get(0).getProvinceId(), "");
                } else {
                    provinceName = "";
                }
            }
            provinceAdapter = new ProvinceWheelAdapter(this, provinceList);
            provinceAdapter.setTextSize(itemTextSize);
            provinceWheel.setViewAdapter(provinceAdapter);
        } else if (("doQueryCityDatas" + provinceId).equals(path)) {
            JsonArray jsonArray = response.optJsonArray("cityList");
            cityList.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ShippingCity city = new ShippingCity(jsonArray.optJsonObject(i));
                    cityList.add(city);
                }
                if (cityList.size() > 0) {
                    cityWheel.setCurrentItem(0);
                    cityName = cityList.get(0).getCityName();
                    cityId = cityList.get(0).getCityId();
                    queryRegions(provinceId, cityList.get(0).getCityId());
                } else {
                    cityName = "";
                    cityId = "";
                    areaName = "";
                    areaId = "";
                }
            }
            // Adapters are rebuilt on every reply rather than updated, so each wheel shows the
            // list that was just received.
            cityAdapter = new CityWheelAdapter(this, cityList);
            cityAdapter.setTextSize(itemTextSize);
            cityWheel.setViewAdapter(cityAdapter);
        } else if (("doQueryAreaDatas" + provinceId + cityId).equals(path)) {
            JsonArray jsonArray = response.optJsonArray("areaList");
            areaList.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ShippingArea areaVo = new ShippingArea(jsonArray.optJsonObject(i));
                    areaList.add(areaVo);
                }
                if (areaList.size() > 0) {
                    areaWheel.setCurrentItem(0);
                    areaName = areaList.get(0).getAreaName();
                    areaId = areaList.get(0).getAreaId();
                } else {
                    areaName = "";
                }
            }
            areaAdapter = new AreaWheelAdapter(this, areaList);
            areaAdapter.setTextSize(itemTextSize);
            areaWheel.setViewAdapter(areaAdapter);
        }
    }

    @Override
    public void onFailure(JsonObject response, String path) {
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    /**
     * newValue is a position in the matching list, so the lists must still match what the wheels
     * show. provinceId or cityId is updated before each query so that the reply tag built in
     * queryRegions matches the check in onSuccess. A province change clears both lower lists, a
     * city change clears only areas, and an area change just records the selection.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            provinceName = provinceList.get(newValue).getProvinceName();
            provinceId = provinceList.get(newValue).getProvinceId();
            cityList.clear();
            areaList.clear();
            queryRegions(provinceList.get(newValue).getProvinceId(), "");
        }
        if (wheel == cityWheel) {
            cityName = cityList.get(newValue).getCityName();
            cityId = cityList.get(newValue).getCityId();
            areaList.clear();
            queryRegions(provinceId, cityList.get(newValue).getCityId());
        }
        if (wheel == areaWheel) {
            areaName = areaList.get(newValue).getAreaName();
            areaId = areaList.get(newValue).getAreaId();
        }
    }

    /**
     * Opens the picker when the region field gains focus, so reaching the field by focus shows the
     * popup just as a tap does; the keyboard-hiding steps repeat the click branch.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            popupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 启动添加地址界面
     */
    public static void start(Activity activity, ShippingAddressVo vo) {
        // A null vo opens the screen in add mode, and a non-null one opens it in edit mode. The
        // "mAddrVo" key must match the one read in setUpViews.
        Intent intent = new Intent(activity, PersonDataAddAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mAddrVo", vo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Text size passed to every wheel adapter's setTextSize.
     */
    private final int itemTextSize = 14;
    private PopupWindow popupWindow;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;
    private TextView confirmView;
    private TextView cancelView;
    private ProvinceWheelAdapter provinceAdapter;
    private CityWheelAdapter cityAdapter;
    private AreaWheelAdapter areaAdapter;
    private ShippingAddressVo newAddress;
    private ShippingAddressVo editAddress;
    private EditText sendToEdit;
    private EditText phoneEdit;
    private EditText regionEdit;
    private EditText detailEdit;
    private ImageView defaultIcon;
    private Button saveButton;
    /**
     * Ids start empty and names start null; the ids are part of the reply tags that onSuccess
     * matches.
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    private String provinceName;
    private String cityName;
    private String areaName;
    /**
     * These lists back the three wheels; onChanged indexes them by wheel position, and onSuccess
     * clears and refills them in place.
     */
    private List<ShippingProvince> provinceList = new ArrayList<ShippingProvince>();
    private List<ShippingCity> cityList = new ArrayList<ShippingCity>();
    private List<ShippingArea> areaList = new ArrayList<ShippingArea>();
    private View popupAnchor;
    private RelativeLayout defaultTagLayout;
}
