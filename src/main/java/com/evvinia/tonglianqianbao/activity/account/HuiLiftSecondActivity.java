/*
 * Builds the second-level "会生活" grid: it reads the cached province and city, requests the local
 * platform groups, and flattens each group's services into one list shown under sticky group
 * headers. A tap on a grid cell is checked against the cell's participation flag, status and type,
 * and then opens a merchant page, a function code, a scene, a web link, or this activity again.
 * The LIFE0003 entry carries a marker that is set when the data loads and set again on every
 * resume from the cached transfer notices. readLocalCity also stores cityCode, which is later
 * passed only to the LIFE0030 function.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLIfeInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.ServiceFunction;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.constant.UserInfo2;
import com.evvinia.tonglianqianbao.constant.RegionCodes;
import com.evvinia.tonglianqianbao.db.NotificationCenterDao;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.view.stickygridheaders.StickyGridAdapter;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 会生活第二级页面
 */
public class HuiLiftSecondActivity extends BaseActivity implements AdapterView.OnItemClickListener, ApiCallback {

    private GridView gridView;

    private StickyGridAdapter adapter;

    /**
     * Flat list shared with StickyGridAdapter; each entry carries its group's id and name for the
     * headers.
     */
    List<HuiLIfeInfoVo> items = new ArrayList<HuiLIfeInfoVo>();

    private AipApplication app;

    private NotificationCenterDao platformStore;

    /**
     * City name from readLocalCity, passed as the third argument when the LIFE0030 function is
     * opened.
     */
    private String cityCode = "";

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_hui_lift, 3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();

        getTitlebarView().setTitle("会生活");

        gridView = findViewById(R.id.gv_hui_lift_all);
        adapter = new StickyGridAdapter(this, items, R.layout.item_second_hui_lift,
                R.layout.item_cell_hui_lift);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // This must run before requestPlatforms, because it supplies the region names and sets
        // cityCode.
        String[] provinceAndCity = readLocalCity();
        requestPlatforms(provinceAndCity[0], provinceAndCity[1]);
        platformStore = new NotificationCenterDao(activity, app.constants.phoneNumber);
    }

    /**
     * Grid position of the last tap, used by openSelected as the index into items.
     */
    private int selectedIndex = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        openSelected();
    }

    private void openSelected() {
        HuiLIfeInfoVo vo = items.get(selectedIndex);
        Map<String, String> eventValue = new HashMap<String, String>();

        // Entries without both a name and a logo url do nothing when tapped.
        if (!ObjectUtils.isEmpty(vo.getName()) && !ObjectUtils.isEmpty(vo.getLogoUrl())) {
            // Entries not marked SFJR open their BJRDZ address before any status or type check.
            if (!vo.isSFJR()) {
                MerchantWebActivity.openWithUrl(activity, vo.getBJRDZ());
            } else if (1 != vo.getStatus()) {
                CustomDialog.showMessage(
                        this,
                        ObjectUtils.isEmpty(vo.getTestHint()) ? "板块调整，目前暂不可使用，请稍后重试" : vo
                                .getTestHint());
            } else if (1 == vo.getType()) {
                FunctionJumper jumper = new FunctionJumper(this);
                // getIdentifier turns the function code string into an id in this package, and
                // returns 0 when there is no match, so unknown codes take the else branch.
                if (R.id.LIFE0030 == getResources().getIdentifier(vo.getFunctionCode(), "id",
                        "com.evvinia.tonglianqianbao")) {
                    jumper.openFunction(vo.getFunctionCode(), vo.getSysid(), cityCode);
                } else {
                    jumper.openFunction(vo.getFunctionCode(), vo.getSysid(), "");
                }
                eventValue.put("local", vo.getName());
                com.umeng.analytics.MobclickAgent.onEvent(this, "huishenghuo", eventValue);
            } else if (2 == vo.getType()) {
                FunctionJumper jumper = new FunctionJumper(this);
                ServiceFunction serviceFunction = new ServiceFunction();
                serviceFunction.copyFromVo(vo);
                jumper.dispatchBean(serviceFunction);
                eventValue.put("area", vo.getName());
                com.umeng.analytics.MobclickAgent.onEvent(this, "huishenghuo", eventValue);
            } else if (3 == vo.getType()) {
                MerchantWebActivity.openWithUrl(this, vo.getPlatformUrl());
                eventValue.put("link", vo.getName());
                com.umeng.analytics.MobclickAgent.onEvent(this, "huishenghuo", eventValue);
            } else if (99999 == vo.getType()) {
                start(this);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the request has not returned yet, so items is empty and the marker
        // refresh is skipped.
        if (!items.isEmpty()) {
            for (HuiLIfeInfoVo vo : items) {
                if (R.id.LIFE0003 == getResources().getIdentifier(vo.getFunctionCode(),
                        "id", "com.evvinia.tonglianqianbao")) {
                    vo.setShowSign(hasNotifiTransMoney());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns {province, city} parsed from the cached "province|city" string and stores the city
     * in cityCode.
     */
    private String[] readLocalCity() {
        String localjson = CacheUtils.getString("localAppAdressInfo");
        String[] retAry = new String[2];
        String province = "";
        String city = "";
        if (!ObjectUtils.isEmpty(localjson)) {
            // Exactly two parts are required; for example "a|b|c" splits into 3 and falls back to
            // 上海市 for both.
            String[] temp = localjson.split("\\|");
            if (!ObjectUtils.isEmpty(temp) && temp.length == 2) {
                province = temp[0];//获取当前省份
                city = temp[1];//获取当前城市
                cityCode = city;
            } else {
                province = "上海市";
                city = "上海市";
                cityCode = city;
            }
        } else {//获取缓存对象为空
            province = "上海市";
            city = "上海市";
            cityCode = city;
        }
        retAry[0] = province;
        retAry[1] = city;
        return retAry;
    }

    private boolean hasNotifiTransMoney() {
        // Cache key is per last login name; any non-empty array turns the marker on.
        JsonArray infos = CacheUtils.getJsonArray("notifiTransMoneyKeys" + UserInfo2.lastLoginName);
        return infos != null && infos.length() > 0;
    }

    private void requestPlatforms(String province, String city) {
        JsonObject request = new JsonObject();
        request.putString("YHBH", app.constants.userId);
        // Province and city names are converted to region codes, and SHFL is fixed at "02".
        request.putString("CXSF", RegionCodes.getProvinceCode(province));
        request.putString("CXCS", RegionCodes.getCityCode(city));
        request.putString("SHFL", "02");
        if (AppConstants.institutionCode != null) {
            request.putString("JGDM", AppConstants.institutionCode);
        }
        WalletApi.invokeR1006_0001_25(this, request,
                new ActionResponseHandler(this, "getLocalPlatform"));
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
    public void onSuccess(JsonObject object, String method) {
        if ("getLocalPlatform".equals(method)) {
            JsonArray groups = object.optJsonArray("BKLB");
            // Each group from BKLB adds its FWLB services to items, tagged with the group's SHFL
            // id and BKMC name; a null array at either level is skipped.
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JsonObject group = groups.optJsonObject(i);
                String classifyName = group.optString("BKMC");
                String classifyId = group.optString("SHFL");

                JsonArray platfroms = group.optJsonArray("FWLB");
                for (int j = 0; platfroms != null && j < platfroms.length(); j++) {
                    HuiLIfeInfoVo vo = new HuiLIfeInfoVo(platfroms.optJsonObject(j), classifyId,
                            classifyName);
                    // 有转账通知时显示标记
                    if (R.id.LIFE0003 == getResources().getIdentifier(vo.getFunctionCode(), "id",
                            "com.evvinia.tonglianqianbao")) {
                        boolean flag = hasNotifiTransMoney();
                        vo.setShowSign(flag);
                    }
                    // Entries are appended without clearing, so a second success adds the entries
                    // again.
                    items.add(vo);
                }
            }
            hasNotifiTransMoney();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(JsonObject object, String method) {
        // Shows the server message for a failure from any method, not only getLocalPlatform.
        CustomDialog.showMessage(activity, object.optString("message"));
    }

    @Override
    public void onResponse(String method) {

    }

    /**
     * Launches a fresh instance; openSelected also uses it for type 99999.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HuiLiftSecondActivity.class));
    }
}
