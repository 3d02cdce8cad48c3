/*
 * Collects what one utility payment needs (the paying company, the bill number, a grouping tag and
 * any extra fields the company asks for) and opens UtilityQueryBillsActivity once every check
 * passes. setUpViews binds the views and reads the launch extras, then sends server requests that
 * all report back through onSuccess, which branches on the string tag given to each
 * SoaResponseHandler. Choosing a company goes through onCompanySelected, which rebuilds the whole
 * layout and adds input rows described by the company's pageExts JSON. The company can come from
 * the picker or be chosen automatically when the screen is launched with a fixed bill key. Pickers
 * for city, company, month, customer type and scanning return through onActivityResult, and
 * setFieldValue routes values into field1Value to field4Value by each view's tag.
 */
package com.evvinia.tonglianqianbao.activity.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.IMEMQrcodeCaptureActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.merchant.PayCodeMerchantActivity;
import com.evvinia.tonglianqianbao.adapter.TagAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiCityVo;
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiCompanyVo;
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiCustTypeVo;
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiTagVo;
import com.evvinia.tonglianqianbao.adapter.bean.MenuItem2;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.visibility.ContentInflater;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Passes itself as the ApiCallback to every SoaResponseHandler, so all request results funnel into
 * onSuccess and onFailure here, with onRequestStart and onRequestFinish showing and hiding the
 * loading dialog around each call.
 */
public class UtilityEntranceDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,ApiCallback{
    private static final String TAG = UtilityEntranceDetailActivity.class
            .getSimpleName();
    private LinearLayout cityLayout;//所在城市
    private String areaName = "";
    private String areaId = "";
    private LinearLayout fieldsLayout;//字段区域
    private LinearLayout noFieldsLayout;//无新增字段
    private LinearLayout hasFieldsLayout;//有新增字段
    /**
     * While either flag is true, setUpViews skips the intent extras. This matters because
     * setUpViews runs again after every city or company choice, and re-reading the extras would
     * restore the launch state.
     */
    private Boolean isCallBack = false;//从城市选择返回
    private Boolean isNewCompany = false;//从单位列表返回
    private Boolean typeEnabled = true;//当前业务是否可用
    private Boolean initialized = false;
    /**
     * Overwritten from the "itemType" extra on first launch, where Bundle.getLong yields 0 if the
     * key is absent. The value picks the title, the icon and the itemType sent to the company and
     * picker requests.
     */
    private Long itemType = 1L;//系统编码类型
    private String typeCode = null;
    private ImageView typeIcon;//系统图标
    private ImageView scanIcon;//扫码图标
    private TextView noFieldsHint;
    private TextView cityText;//可用城市
    private TextView unitNameText;//单位名称
    private TextView billkeyLabelText;//编号类型
    private EditText billkeyEdit;//编号
    private GridView tagGrid;//标签组
    private TagAdapter tagAdapter;//适配器
    private RelativeLayout tagLayout;//标签组
    private Button nextButton;//下一步
    private RelativeLayout unitLayout;//选择单位
    private String companyNameExtra = "";
    private String billkeyExtra = "";
    /**
     * 0 means no tag was requested, so the queryAvailableTags branch preselects the first tag
     * instead of a matching one.
     */
    private Long tagIdExtra = 0L;
    private Long itemIdExtra = 0L;
    private String areaIdExtra = "";
    private String companyIdExtra = "";
    private TextView errorText;//提示
    /**
     * Set only when the screen is launched with both a company name and a bill key. In that mode
     * the bill key box is refilled with oldBillkey after each company selection, and the company
     * row stays unclickable.
     */
    private boolean isBillkeyFixed = false;//是否带入已有缴费编号
    private String oldBillkey = "";//旧的缴费编号
    private String itemIdText = "";//已有缴费编号的itemId
    /**
     * Both values are filled only by onCompanySelected from the chosen company. The next-step
     * checks compare the bill key text and the error message against them.
     */
    private String regexStr;//正则表达式
    private String alertMsg;//编号提示信息
    private String newTagName = "我家";//新增标签名称
    private Long deleteTagId = 0L;//删除标签Id
    private String deleteTagName = "";//删除标签名称
    /**
     * The tag sent on to bill query. These defaults hold until a tag list arrives or the user taps
     * a tag.
     */
    private Long selectedTagId = 0L;//选中标签Id
    private String selectedTagName = "我家";//选中标签名称
    private String billkey;//缴费编号
    /**
     * Filled by setFieldValue according to view tags, reset to empty at each company selection,
     * and passed in this order to UtilityQueryBillsActivity.start.
     */
    private String field1Value = "";//字段1
    private String field2Value = "";//字段2
    private String field3Value = "";//字段3
    private String field4Value = "";//字段4
    /**
     * When "1", the entered value is converted with MoneyFormat.yuanToFen before it is stored, and
     * the unit label next to the input is shown.
     */
    private String valueType = "";//元标签显示与否
    private String validateRegex = "";//扩展字段正则表达式
    private String validateMsg = "";//扩展字段提示消息
    private TextView remarkText;//单位描述
    private String companyCode;//单位编号
    private String companyName;//单位名称
    private String companyId;//单位ID
    private String queryType;//查询类型
    /**
     * Shared with tagAdapter and rebuilt in place. When non-empty, its last entry is the
     * placeholder with id -1, which onItemClick treats as the add-tag button.
     */
    private List<JiaofeiTagVo> tagList = new ArrayList<JiaofeiTagVo>();//标签组实体
    /**
     * These stay null unless the chosen company's pageExts contain a row of type 3, 2 or 1
     * respectively, and the next-step checks skip any that are null. If several rows share a type,
     * only the last one inflated is kept here.
     */
    private TextView monthText;//月份
    private TextView typeText;//客户类型
    private EditText extraEdit;//扩展字段
    private AipApplication app;
    private InputMethodManager inputMethodManager;

    @Override
    public void initContentView() {
        // Inflates the layout whose views setUpViews looks up. The same call is repeated wherever the
        // screen is rebuilt.
        setContentViewWithTitlebar(R.layout.activity_utility_entrance_detail,3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 禁止加载软键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cityLayout = findViewById(R.id.ll_select_city);
        cityLayout.setOnClickListener(this);

        fieldsLayout = findViewById(R.id.ll_jiaofei_fields);
        hasFieldsLayout = findViewById(R.id.ll_jiaofei_has_fields);
        noFieldsLayout = findViewById(R.id.ll_jiaofei_no_fields);
        noFieldsHint = findViewById(R.id.tv_jiaofei_no_fields_hint);
        // Default panel state on every rebuild. The city and item-type response branches swap to
        // the no-fields panel when the area or business is unavailable.
        cityLayout.setVisibility(View.VISIBLE);
        hasFieldsLayout.setVisibility(View.VISIBLE);
        noFieldsLayout.setVisibility(View.GONE);

        typeIcon = findViewById(R.id.iv_jiaofei_type);
        scanIcon = findViewById(R.id.iv_scan_barcode);
        cityText = findViewById(R.id.tv_jiaofei_city);
        unitNameText = findViewById(R.id.tv_jiaofei_unit_name);
        billkeyLabelText = findViewById(R.id.tv_jiaofei_billkey);
        errorText = findViewById(R.id.tv_error_info);
        remarkText = findViewById(R.id.tv_company_remark);
        billkeyEdit = findViewById(R.id.etv_billkey_hint);
        tagLayout = findViewById(R.id.rl_tag_fields);

        tagGrid = findViewById(R.id.gv_jiaofei_labels);
        tagGrid.setOnItemClickListener(this);
        tagGrid.setOnItemLongClickListener(this);

        unitLayout = findViewById(R.id.rl_select_jiaofei_unit);
        unitLayout.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);

        // Resets the launch values before the extras check. On reruns after a city or company
        // choice, they keep these defaults, so the fixed-billkey branch below does not fire.
        // queryType starts at "1" and onCompanySelected may switch it to "3".
        companyNameExtra = "";
        billkeyExtra = "";
        tagIdExtra = 0L;
        queryType = "1";
        itemIdExtra = 0L;
        // Extras are read only on the first build, when neither return flag is set.
        if(getIntent() != null && getIntent().getExtras() != null && !isCallBack && !isNewCompany){
            // Area comes from preferences written by the city response, falling back to the
            // built-in defaults when none are stored yet.
            areaName = CommonUtils.getPrefString(activity, "SDMAreaName");
            areaName = (ObjectUtils.isEmpty(areaName))?"上海":areaName;
            areaId = CommonUtils.getPrefString(activity, "SDMAreaId");
            areaId = (ObjectUtils.isEmpty(areaId))?"310100":areaId;
            itemType = getIntent().getExtras().getLong("itemType");
            companyNameExtra = getIntent().getExtras().getString("companyName");
            billkeyExtra = getIntent().getExtras().getString("billkey");
            tagIdExtra = getIntent().getExtras().getLong("tagId");
            queryType = getIntent().getExtras().getString("queryType");
            queryType = (ObjectUtils.isEmpty(queryType))?"1":queryType;
            itemIdExtra = getIntent().getExtras().getLong("itemId");
            areaIdExtra = getIntent().getExtras().getString("areaId");
            companyIdExtra = getIntent().getExtras().getString("companyId");
        }
        ((TitlebarView)findViewById(ContentInflater.TITLEBAR_ID)).setTitle(AppConstants.utilityTypeNames.get(itemType));
        if(itemType == 1) {//水
            typeIcon.setImageResource(R.drawable.sdm_icon_water);
        }else if(itemType == 2) {//电
            typeIcon.setImageResource(R.drawable.sdm_icon_electricity);
        }else if(itemType == 3) {//气
            typeIcon.setImageResource(R.drawable.sdm_icon_gas);
        }
        // A new adapter over the same tagList is attached on every rebuild, because the GridView
        // itself is newly inflated.
        tagAdapter = new TagAdapter(activity,tagList);
        tagGrid.setAdapter(tagAdapter );
        nextButton.setText("下一步");

        cityText.setText(areaName);
            // With no stored area id, all cities are fetched unfiltered, and the response branch
            // matches them against areaName (initially the default name) to resolve and store an
            // id.
            if(ObjectUtils.isEmpty(CommonUtils.getPrefString(activity, "SDMAreaId"))) {
                requestCities("");
            }
        // Set only after returning from the city picker, so availability of the current item type
        // is checked again for the newly chosen area.
        if(isCallBack){
            requestItemTypes();
        }
        // Fixed-billkey launch: the company row is locked, the passed area replaces the stored one
        // if given, and the company list is fetched so the matching company can be selected
        // automatically.
        if(!ObjectUtils.isEmpty(companyNameExtra) && !ObjectUtils.isEmpty(billkeyExtra)){
            unitNameText.setText(companyNameExtra);
            unitLayout.setClickable(false);
            if(!ObjectUtils.isEmpty(areaIdExtra)){
                areaId = areaIdExtra;
            }
            billkeyEdit.setText(billkeyExtra);
            cityLayout.setVisibility(View.INVISIBLE);
            nextButton.setText("下一步");
            isBillkeyFixed = true;
            oldBillkey = billkeyExtra;
            CommonUtils.setPrefString(activity, "oldBillkey", oldBillkey);
            // Kept as text for UtilityQueryBillsActivity. For example, itemIdExtra 42 becomes
            // "42".
            itemIdText = itemIdExtra+"";
            // requestCompanies() here is the company-list request for the current area and item type; its
            // result arrives under the tag "getJiaofeiCompanysListForCurrent".
            requestCompanies();
        }
        // Tags are requested on every build, so the list and its preselection are refreshed after
        // each rebuild.
        requestTags();
    }
/**请求当前可用单位列表*/
    private void requestCompanies() {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("userId", app.constants.userId);
        map.put("itemType",itemType);
        // areaId at call time is used. In the fixed-billkey branch it has just been replaced by
        // areaIdExtra when one was passed.
        map.put("areaId",areaId);
        ServiceGateway.getCompanysList(activity, map, new SoaResponseHandler(this,"getJiaofeiCompanysListForCurrent"));
    }

    /**请求可用业务*/
    private void requestItemTypes() {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("userId", app.constants.userId);
        // Sent for the current areaId. The response sets typeEnabled for itemType.
        map.put("areaId",areaId);
        ServiceGateway.getAvailableItemTypes(activity, map, new SoaResponseHandler(this,"getAvailableJiaofeiTypes"));
    }

    /**请求可用城市*/
    private void requestCities(String firstPinyin) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("userId", app.constants.userId);
        // The firstPinyin filter is added only when non-empty. setUpViews passes "" so all cities
        // come back.
        map.put("sort","asc");
        if(!ObjectUtils.isEmpty(firstPinyin)) {
            map.put("firstPinyin", firstPinyin);
        }
        ServiceGateway.getAreasByFirstLetter(activity, map, new SoaResponseHandler(this,"getAvailableJiaofeiCitys"));
    }

    /**请求标签组*/
    private void requestTags() {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("userId", app.constants.userId);
        ServiceGateway.getTagsById(activity, map, new SoaResponseHandler(this,"queryAvailableTags"));
    }

    /**请求缴费编号*/
    private void requestBillkeys() {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("userId", app.constants.userId);
        ServiceGateway.getTagsById(activity, map, new SoaResponseHandler(this,"queryAvailableBillkeys"));
    }

    /**新增标签*/
    private void addTag() {
        // Sends whatever newTagName holds: the default name when the first tag is created
        // automatically, or the trimmed dialog input otherwise.
        Map<String,Object>map = new HashMap<String,Object>();
        map.put("userId", app.constants.userId);
        map.put("tagName",newTagName);//标签名称
        ServiceGateway.addTag(activity, map, new SoaResponseHandler(this,"addJiaofeiTag"));
    }

    /**删除标签*/
    private void deleteTag() {
        Map<String,Object>map = new HashMap<String,Object>();
        map.put("userId", app.constants.userId);
        // deleteTagId was set by the delete icon's click handler just before the confirm dialog
        // appeared.
        map.put("tagId",deleteTagId);//标签Id
        ServiceGateway.deleteTag(activity, map, new SoaResponseHandler(this,"deleteJiaofeiTag"));
    }

    /**移动标签项*/
    private void moveTagItem(Long oldTagId,Long newTagId,Long itemId) {
        Map<String,Object>map = new HashMap<String,Object>();
        map.put("userId", app.constants.userId);
        map.put("oldTagId",oldTagId);//旧标签Id
        map.put("newTagId",newTagId);//新标签Id
        map.put("itemId",itemId);//关系Id
        ServiceGateway.moveTagItem(activity, map, new SoaResponseHandler(this,"doMoveTagItem"));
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
    public void onSuccess(JsonObject response,String tag) {
        //标签组查询接口
        if("queryAvailableTags".equals(tag)) {
            // Rebuilds tagList from the "historys" array. Any tag whose id equals tagIdExtra is
            // marked selected and becomes the current selection.
            JsonArray tags = response.getJsonArray("historys");
            tagList.clear();
            for(int i = 0;i < tags.length();i++) {
                JiaofeiTagVo myTag = new JiaofeiTagVo(tags.getJsonObject(i));
                tagList.add(myTag);
                if (myTag.getTagId().equals(tagIdExtra)) {
                    myTag.setIsSelected(true);
                    selectedTagId = myTag.getTagId();
                    selectedTagName = myTag.getTagName();
                }
            }
            // With no tags at all, one default tag is created. Its response adds the tag and the
            // add cell and refreshes the adapter, so nothing is redrawn here.
            if(tagList.size() == 0){//标签组为零
                addTag();
            }else {
                // Counts existing -1 entries so the add cell is appended only once.
                int i = 0;
                for(JiaofeiTagVo type : tagList){
                    if(type.getTagId().equals(-1L)){
                        i++;
                    }
                }
                if(i == 0){
                    tagList.add(new JiaofeiTagVo(-1L,"添加"));
                }
                // Example: tagIdExtra 0 and tags A(5), B(7) give the list A, B, add with A
                // selected and its delete flag cleared. A nonzero tagIdExtra with no match leaves
                // nothing selected.
                if(tagIdExtra.equals(0L)) {
                    selectedTagId = tagList.get(0).getTagId();
                    selectedTagName = tagList.get(0).getTagName();
                    tagList.get(0).setIsSelected(true);
                    tagList.get(0).setDelFlag(false);
                }
                tagAdapter.notifyDataSetChanged();
            }
        }else if("addJiaofeiTag".equals(tag)) { //添加标签结果
            // Drops the last entry (the add cell when the list was non-empty), appends the new
            // tag, then re-appends the add cell so it stays last. On the first automatic creation
            // the list is empty and nothing is removed.
            Long tagId = response.getLong("tagId");
            JiaofeiTagVo myTag = new JiaofeiTagVo(tagId, newTagName);
            if (tagList.size() > 0) {
                tagList.remove(tagList.size() - 1);
            }
            tagList.add(myTag);
            tagList.add(new JiaofeiTagVo(-1L, "添加"));
            // The new tag becomes the only selected one and the current selection.
            for (JiaofeiTagVo type : tagList) {
                if (type.getTagId().equals(tagId)) {
                    type.setIsSelected(true);
                    selectedTagId = tagId;
                    selectedTagName = type.getTagName();
                } else {
                    type.setIsSelected(false);
                }
            }
            tagAdapter.notifyDataSetChanged();
        }else if("deleteJiaofeiTag".equals(tag)) { //删除标签结果
            // Removes only the first tag with the deleted id. The break is needed because removing
            // inside a for-each loop and continuing would throw ConcurrentModificationException.
            for (JiaofeiTagVo type : tagList) {
                if(type.getTagId() == deleteTagId || (type.getTagId() != null && type.getTagId().equals(deleteTagId))){
                    tagList.remove(type);
                    break;
                }
            }
            tagAdapter.notifyDataSetChanged();
        }else if("getAvailableJiaofeiCitys".equals(tag)) { //可用城市
            // The first city whose name contains areaName, or is contained in it, wins. It is
            // stored in preferences, its item types are requested and the method returns. An empty
            // areaName matches the first city, since every string contains "".
            JsonArray citys = response.getJsonArray("cityList");
            List<JiaofeiCityVo> myCitys = new ArrayList<JiaofeiCityVo>();
            for(int i = 0;i < citys.length();i++) {
                JiaofeiCityVo city = new JiaofeiCityVo(citys.getJsonObject(i));
                myCitys.add(city);
                if(city.getAreaName().contains(areaName) || areaName.contains(city.getAreaName())){
                    areaId = city.getAreaId();
                    areaName = city.getAreaName();
                    CommonUtils.setPrefString(activity, "SDMAreaName", city.getAreaName());
                    CommonUtils.setPrefString(activity, "SDMAreaId", city.getAreaId());
                    requestItemTypes();
                    return;
                }
            }
            // No city matched and none is stored, so the next button is relabelled to its
            // city-switching mode and the fields panel is hidden.
            if(ObjectUtils.isEmpty(CommonUtils.getPrefString(activity, "SDMAreaId"))) {
                nextButton.setText("切换城市");
                hasFieldsLayout.setVisibility(View.GONE);
                noFieldsLayout.setVisibility(View.VISIBLE);
            }
        }else if("getAvailableJiaofeiTypes".equals(tag)) { //可用业务
                // typeEnabled takes the status of the entry whose itemType matches. If none
                // matches, it keeps its previous value.
                JsonArray types = response.getJsonArray("availableItemTypes");
                List<MenuItem2> myTypes = new ArrayList<MenuItem2>();
                for (int i = 0; i < types.length(); i++) {
                    MenuItem2 city = new MenuItem2(types.getJsonObject(i));
                    myTypes.add(city);
                    if (city.getItemType().equals(itemType)) {
                        typeEnabled = city.getStatus();
                    }
                }
                if (!typeEnabled) {
                    nextButton.setText("切换城市");
                    hasFieldsLayout.setVisibility(View.GONE);
                    noFieldsLayout.setVisibility(View.VISIBLE);
                }
        }else if("getJiaofeiCompanysListForCurrent".equals(tag)) { //可用单位列表
            // Each company whose id equals companyIdExtra is passed to onCompanySelected as a new
            // company, which rebuilds the screen with that company's fields. With no match, the
            // company row keeps showing the passed name.
            JsonArray companys = response.getJsonArray("companys");
            for(int i = 0 ;i < companys.length();i++ ) {
                JiaofeiCompanyVo company = new JiaofeiCompanyVo(companys.getJsonObject(i));
                if(company.getCompanyId().equals(companyIdExtra)) {
                    Intent intent = new Intent();
                    intent.putExtra("selectCompany", company);
                    intent.putExtra("isNewCompany", true);
                    onCompanySelected(intent, isBillkeyFixed);
                }
            }

        }
    }

    @Override
    public void onFailure(JsonObject response,String tag) {
        // Shows the server's "message" field for any failed request, whatever the tag.
        CustomDialog.showMessage(activity,response.getString("message"));
    }

    @Override
    public void onResponse(String tag) {
        // Shows the cancel string resource for this callback.
        showToast(R.string.cancel);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next_step://下一步按钮
                // The button's label doubles as its mode: after an unavailable city or item type
                // it reads the city-switch text and opens the city picker instead of validating.
                if(nextButton.getText().toString().equals("切换城市")) {//切换城市按钮
                    Intent intent = new Intent(activity,PayCodeMerchantActivity.class);
                    intent.putExtra("isJiaofei", true);
                    startActivityForResult(intent, REQ_SELECT_CITY);
                }else {
                // Captured before validation. It overwrites the placeholder value that
                // onCompanySelected stored in billkey.
                billkey = billkeyEdit.getText().toString();
                    // The company row shows a placeholder beginning with the choose prefix until
                    // onCompanySelected replaces it with the company name.
                    if (unitNameText.getText().toString().startsWith("请选择") || ObjectUtils.isEmpty(unitNameText.getText().toString())) {
                        CustomDialog.showMessage(activity, "请选择缴费单位");
                    } else if (billkeyEdit.getText().toString().startsWith(alertMsg) || ObjectUtils.isEmpty(billkeyEdit.getText().toString())) {//提示编号
                        CustomDialog.showMessage(activity, "请填写"+billkeyLabelText.getText().toString());
                    } else {
                         if(!ObjectUtils.isEmpty(regexStr)) {//正则匹配编号提示
                             // Pattern.matches requires the whole trimmed input to match, not just a part
                             // of it. An invalid regex from the server throws
                             // PatternSyntaxException here.
                             if (!Pattern.matches(regexStr, billkeyEdit.getText().toString().trim())) {
                                 errorText.setVisibility(View.VISIBLE);
                                 errorText.setText(alertMsg);
                                 return;
                             } else {
                                 errorText.setVisibility(View.GONE);
                             }
                         }
                        // Month and customer-type rows are checked only when the company defined
                        // them. Their stored values were already set through onActivityResult.
                        if(!ObjectUtils.isEmpty(monthText)) {
                            if (monthText.getText().toString().startsWith("请填写") || monthText.getText().toString().startsWith("请输入")) {
                                CustomDialog.showMessage(activity, monthText.getText().toString().trim());
                                return;
                            }else if (ObjectUtils.isEmpty(monthText.getText().toString())) {//非空
                                CustomDialog.showMessage(activity, "请填写完整缴费信息");
                                return;
                            }
                        }
                        if(!ObjectUtils.isEmpty(typeText)) {
                            if (typeText.getText().toString().startsWith("请填写") || typeText.getText().toString().startsWith("请输入")) {
                                CustomDialog.showMessage(activity, typeText.getText().toString().trim());
                                return;
                            }else if (ObjectUtils.isEmpty(typeText.getText().toString())) {//非空
                                CustomDialog.showMessage(activity, "请填写完整缴费信息");
                                return;
                            }
                        }
                        // An empty extra input shows its hint, which onCompanySelected sets to the
                        // input prompt plus the field label.
                        if(!ObjectUtils.isEmpty(extraEdit)) {
                            if (ObjectUtils.isEmpty(extraEdit.getText().toString())) {//非空
                                if(!ObjectUtils.isEmpty(extraEdit.getHint())) {
                                    CustomDialog.showMessage(activity, extraEdit.getHint().toString().trim());
                                }else{
                                    CustomDialog.showMessage(activity, "请填写完整缴费信息");
                                }
                                return;
                            } else {//正则校验
                                // Regex checking runs only when both the pattern and its message
                                // are present. A mismatch shows validateMsg without returning, and
                                // the errorText check below then blocks navigation.
                                if (!ObjectUtils.isEmpty(validateRegex) && !ObjectUtils.isEmpty(validateMsg)) {
                                    String text = extraEdit.getText().toString();
                                    if (!Pattern.matches(validateRegex, text) || ObjectUtils.isEmpty(text)) {//正则提示
                                        errorText.setVisibility(View.VISIBLE);
                                        errorText.setText(validateMsg);
                                    } else {
                                        extraEdit.setText(text);
                                        errorText.setVisibility(View.GONE);
                                        // When valueType is "1", the stored value is
                                        // MoneyFormat.yuanToFen of the text, while the box keeps
                                        // the text as typed.
                                        if (valueType.equals("1")) {
                                            setFieldValue(extraEdit, MoneyFormat.yuanToFen(text));
                                        } else {
                                            setFieldValue(extraEdit, text);
                                        }
                                    }
                                } else if (valueType.equals("1")) {
                                    setFieldValue(extraEdit, MoneyFormat.yuanToFen(extraEdit.getText().toString()));
                                } else {
                                    setFieldValue(extraEdit, extraEdit.getText().toString());
                                }
                            }
                        }
                        // errorText visibility is the final gate: any regex failure left it
                        // visible and stops navigation here.
                        if(errorText.getVisibility() != View.VISIBLE){//所有输入项校验通过
                            // Hands the collected company, tag, query type and field values to the
                            // bill query screen, then closes this one so the back button skips it.
                            UtilityQueryBillsActivity.start(activity,billkey,companyCode,selectedTagId,selectedTagName,queryType,itemType,field1Value,field2Value,field3Value,field4Value,companyName,isBillkeyFixed,itemIdText);
                            finish();
                        }
                    }
                }
                break;
            case R.id.ll_select_city://选择城市
                Intent intent = new Intent(activity ,PayCodeMerchantActivity.class);
                intent.putExtra("isJiaofei", true);
                startActivityForResult(intent, REQ_SELECT_CITY);
                break;
            case R.id.rl_select_jiaofei_unit://选择缴费单位
                // Passes the current area, item type and companyId, which stays null until a
                // company has been chosen.
                UtilityCompanyListActivity.start(activity,areaId,itemType,companyId,REQ_SELECT_COMPANY);
                break;
            // The scan icon gets this listener only for companies with bill key type 1. Its result
            // is written into the bill key box.
            case R.id.iv_scan_barcode://扫二维码
                Intent intentScan = new Intent(activity, IMEMQrcodeCaptureActivity.class);
                intentScan.putExtra("isJiaofei", true);
                startActivityForResult(intentScan, REQ_SCAN);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Relies on the add cell being last, which the tag response branches maintain.
        if(position == tagList.size() -1){//新增标签按钮
            final Dialog dialog=new Dialog(activity ,R.style.custom_dialog);
            final View dialogView= LayoutInflater.from(this).inflate(R.layout.activity_utility_addtag_dialog, null);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);

            final EditText tagInput = dialogView.findViewById(R.id.et_input);
            TextView hintText = dialogView.findViewById(R.id.tv_hint);
            final Button confirmButton = dialogView.findViewById(R.id.btn_confirm);
            View divider = dialogView.findViewById(R.id.v_divider);

            tagInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The confirm button stops responding once the trimmed input exceeds five
                    // characters. For example, six characters make it unclickable and deleting one
                    // restores it.
                    if(tagInput.getText().toString().trim().length() > 5){
                        confirmButton.setClickable(false);
                    }else{
                        confirmButton.setClickable(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The size includes the add cell, so 9 entries means eight real tags and the
                    // dialog refuses another.
                    if(tagList.size() >= 9){
                        CustomDialog.showMessage(activity, "最多只能添加八个标签");
                        dialog.dismiss();
                    }else {
                        if (ObjectUtils.isEmpty(tagInput.getText().toString().trim())) {
                            CustomDialog.showMessage(activity, "输入内容不能为空");
                            dialog.dismiss();
                        } else {
                            newTagName = tagInput.getText().toString().trim();
                            addTag();
                            dialog.dismiss();
                        }
                    }
                    // Runs in every branch so the keyboard does not stay open after the dialog
                    // closes.
                    inputMethodManager.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);//必须要隐藏键盘

                }
            });
            dialog.show();
        }else {//选择标签缴费
            // Clears every tag, then restyles the visible child at each index. This assumes child
            // index equals list position, which holds only while the whole grid is on screen
            // unscrolled.
            for (int i = 0; i < tagList.size(); i++) {
                tagList.get(i).setIsSelected(false);
                TextView tagText = (TextView) parent.getChildAt(i).findViewById(R.id.tv_tag_name);
                ImageView deleteIcon = (ImageView) parent.getChildAt(i).findViewById(R.id.iv_delete_icon);
                tagText.setBackgroundResource(R.drawable.textview_border);
                tagText.setTextColor(Color.parseColor("#FF969696"));
                deleteIcon.setVisibility(View.GONE);
            }
            tagList.get(position).setIsSelected(true);
            TextView tagText = (TextView) parent.getChildAt(position).findViewById(R.id.tv_tag_name);
            tagText.setBackgroundResource(R.drawable.textview_border_selected);
            tagText.setTextColor(Color.parseColor("#0380d8"));
            selectedTagId = tagList.get(position).getTagId();
            selectedTagName = tagList.get(position).getTagName();
        }
    }

    /**
     * Request codes that onActivityResult uses to tell which picker returned.
     */
    private int REQ_SELECT_COMPANY  = 1001;//缴费单位列表页响应码
    private int REQ_SELECT_MONTH = 1002;//账单月份页响应码
    private int REQ_SELECT_TYPE = 1003;//缴费客户类型页响应码
    private int REQ_SELECT_CITY = 1004;//选择城市响应码
    private int REQ_SCAN = 1005;//扫一扫响应码

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored entirely, as is any resultCode other than RESULT_OK.
        if(data != null) {
            if (RESULT_OK == resultCode && REQ_SELECT_COMPANY == requestCode) {// 缴费单位
                onCompanySelected(data,isBillkeyFixed);
            }else if (RESULT_OK == resultCode && REQ_SELECT_MONTH == requestCode) {//月份
                String month = data.getStringExtra("selectMonth");
                monthText.setText(month);
                // Keeps characters 0–3 and the month digits from index 5 on, padded with "0" to two
                // digits, so a "YYYY?M" or "YYYY?MM" value becomes "YYYYMM". A string shorter than
                // five characters throws StringIndexOutOfBoundsException.
                String monthDigits = month.substring(5).replaceAll("\\D", "");
                String monthCode = month.substring(0,4)+(monthDigits.length() == 1 ? "0" : "")+monthDigits;
                setFieldValue(monthText, monthCode);
            }else if (RESULT_OK == resultCode && REQ_SELECT_TYPE == requestCode) {//客户类型
                // The readable type name is shown, while setFieldValue stores the type's value
                // under the row's field tag.
                JiaofeiCustTypeVo type = (JiaofeiCustTypeVo) data.getSerializableExtra("selectType");
                typeText.setText(type.getTypeName());//类型名称
                setFieldValue(typeText, type.getTypeValue());
            }else if (RESULT_OK == resultCode && REQ_SELECT_CITY == requestCode) {//可用城市
                // Both flags are cleared, and then isCallBack is taken from the picker's result.
                // When it is true, the rebuilt screen skips the extras and rechecks item types for
                // the new area.
                isCallBack = false;
                isNewCompany = false;
                areaName = data.getExtras().getString("mAreaName");
                areaId = data.getExtras().getString("mAreaId");
                isCallBack = data.getExtras().getBoolean("isCallBack",false);
                // The screen is rebuilt only if the picker returned a name or an id. Otherwise the
                // current state stays.
                if(!ObjectUtils.isEmpty(areaName) || !ObjectUtils.isEmpty(areaId)) {
                    setContentViewWithTitlebar(R.layout.activity_utility_entrance_detail,3);
                    setUpViews();
                }
            } else if (RESULT_OK == resultCode && REQ_SCAN == requestCode) {//扫一扫
                String scanResult = data.getStringExtra("scanResult");
                billkeyEdit.setText(scanResult);
            }
        }
    }

    /**获取缴费单位*/
    private void onCompanySelected(Intent data,boolean isBillkeyFixed) {
        // The isBillkeyFixed parameter shadows the field of the same name. Callers pass the
        // field's own value.
        isCallBack = false;
        isNewCompany = false;
        isNewCompany = data.getBooleanExtra("isNewCompany", false);
        // Rebuilds the whole screen and rebinds every view before the company is read, so
        // extension rows added for an earlier company are discarded and fieldsLayout starts empty.
        // With isNewCompany true, setUpViews skips the intent extras, so the fixed-billkey branch
        // does not fire again and the company list is not re-requested.
        setContentViewWithTitlebar(R.layout.activity_utility_entrance_detail,3);
        setUpViews();
        // Cleared after the rebuild because the extension rows that own these views and values are
        // recreated below from the new company.
        monthText = null;
        typeText = null;
        extraEdit = null;
        field1Value = "";
        field2Value = "";
        field3Value = "";
        field4Value = "";
        valueType = "";
        validateRegex = "";
        validateMsg = "";
        JiaofeiCompanyVo company = (JiaofeiCompanyVo) data.getSerializableExtra("selectCompany");//单位
        // companyCode and companyId both take the company id. companyCode goes to bill query and
        // companyId goes to the company picker.
        companyCode = company.getCompanyId();
        companyName = company.getCompanyName();
        companyId = company.getCompanyId();
        if(!ObjectUtils.isEmpty(company.getRemark())){
            remarkText.setVisibility(View.VISIBLE);
            remarkText.setText(company.getRemark().toString());
        }
        // Holds the bill key type's label until the next-step click replaces it with the typed
        // bill key.
        billkey = AppConstants.paymentCodeTypeNames.get(company.getBillKeyType());
        unitNameText.setText(company.getCompanyName());
        unitNameText.setTextColor(Color.parseColor("#666666"));
        billkeyLabelText.setText(AppConstants.paymentCodeTypeNames.get(company.getBillKeyType()));
        if(isBillkeyFixed) {
            unitLayout.setClickable(false);
            billkeyEdit.setText(oldBillkey);
        }else {
            billkeyEdit.setHint(company.getAlertMsg());
        }
        regexStr = company.getRegexStr();
        alertMsg = company.getAlertMsg();
        tagLayout.setVisibility(View.VISIBLE);
        // Bill key type 1 enables scanning, switches queryType to "3" and hides the tag area, so
        // the tag selection is not shown for such companies.
        if(company.getBillKeyType() == 1){//缴费编号类型为二维码
            scanIcon.setVisibility(View.VISIBLE);
            scanIcon.setOnClickListener(this);
            queryType = "3";
            tagLayout.setVisibility(View.GONE);
        }
        try {
            if (!ObjectUtils.isEmpty(company.getPageExts())) {//扩展字段解析
                JsonArray pageExts = new JsonArray(company.getPageExts());
                LayoutInflater inflate = getLayoutInflater();
                // Example: at density 3.0 this gives 144/3 + 0.5 = 48.5, truncated to 48, which
                // CommonUtils.scaleDimension turns into the row height in pixels.
                int heightDP = (int) (144.0F / activity.getResources().getDisplayMetrics().density + 0.5F);
                int heightPX = CommonUtils.scaleDimension(activity, heightDP);
                // Rows are built in array order by pageExtType: "2" is a customer-type picker, "1"
                // a text input, "3" a month picker and "4" a preset value for the bill key field.
                // Other types are skipped.
                for (int i = 0; i < pageExts.length(); i++) {
                    if (pageExts.getJsonObject(i).getString("pageExtType").equals("2")) {
                        View extView = inflate.inflate(R.layout.activity_utility_extend_view,null);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,heightPX);
                        extView.setLayoutParams(params);
                        fieldsLayout.addView(extView);
                        TextView labelText = extView.findViewById(R.id.tv_field_label_01);
                        TextView valueText = extView.findViewById(R.id.tv_field_value_01);
                        final String labelName = pageExts.getJsonObject(i).getString("labelName");
                        labelText.setText(labelName);
                        valueText.setText("请选择"+pageExts.getJsonObject(i).getString("labelName"));
                        // typeText is the same view as valueText. It is tagged with pageExtName so
                        // setFieldValue can route the picked value.
                        typeText = extView.findViewById(R.id.tv_field_value_01);
                        typeText.setTag(pageExts.getJsonObject(i).getString("pageExtName"));
                        final String pageExtValue = pageExts.getJsonObject(i).getString("pageExtValue");
                        extView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the customer-type list with the row's current text and
                                // label. The choice comes back under REQ_SELECT_TYPE.
                                UtilityCustTypeListActivity.start(activity,itemType,pageExtValue,typeText.getText().toString(),labelName,REQ_SELECT_TYPE);
                            }
                        });
                    }else if (pageExts.getJsonObject(i).getString("pageExtType").equals("1")) {
                        View extView = inflate.inflate(R.layout.activity_utility_extend_edit,null);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,heightPX);
                        extView.setLayoutParams(params);
                        fieldsLayout.addView(extView);
                        TextView labelText = extView.findViewById(R.id.tv_field_label);
                        extraEdit = extView.findViewById(R.id.etv_feild_value);
                        labelText.setText(pageExts.getJsonObject(i).getString("labelName"));
                        extraEdit.setHint("请输入"+pageExts.getJsonObject(i).getString("labelName"));
                        extraEdit.setTag(pageExts.getJsonObject(i).getString("pageExtName"));
                        String pageExtValue = pageExts.getJsonObject(i).getString("pageExtValue");
                        // An unparsable pageExtValue shows a toast and skips to the next entry.
                        // The row has already been added, but it has no type, regex or message.
                        if(!ObjectUtils.isEmpty(pageExtValue)) {
                            JsonObject pageExtValueObj = null;
                            try {
                                pageExtValueObj = new JsonObject(pageExtValue);
                            } catch (Exception e) {
                                showShortToast("数据格式有误");
                                continue;
                            }
                            // These are single fields, so when several type-1 rows exist, the last
                            // parsed one sets the type, regex and message for extraEdit.
                            valueType = pageExtValueObj.getString("type");
                            if(valueType.equals("1")){
                                TextView extIcon = extView.findViewById(R.id.tv_field_label_yuan);
                                extIcon.setVisibility(View.VISIBLE);
                            }
                            validateRegex = pageExtValueObj.getString("regexStr");
                            validateMsg = pageExtValueObj.getString("alertMsg");
                        }
                    }else if (pageExts.getJsonObject(i).getString("pageExtType").equals("3")) {
                        View extView = inflate.inflate(R.layout.activity_utility_extend_view,null);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,heightPX);
                        extView.setLayoutParams(params);
                        fieldsLayout.addView(extView);
                        TextView labelText = extView.findViewById(R.id.tv_field_label_01);
                        TextView valueText = extView.findViewById(R.id.tv_field_value_01);
                        labelText.setText(pageExts.getJsonObject(i).getString("labelName"));
                        valueText.setText("请选择"+pageExts.getJsonObject(i).getString("labelName"));
                        monthText = extView.findViewById(R.id.tv_field_value_01);
                        monthText.setTag(pageExts.getJsonObject(i).getString("pageExtName"));
                        extView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the bill month list with the current month text. The
                                // choice returns under REQ_SELECT_MONTH and is reformatted there.
                                UtilityBillListActivity.start(activity,itemType,monthText.getText().toString(),REQ_SELECT_MONTH,1);
                            }
                        });
                    } else if (pageExts.getJsonObject(i).getString("pageExtType").equals("4")) {
                        // Type 4 adds no row. It tags the bill key box with this field's name and
                        // stores pageExtValue into the matching field value.
                        billkeyEdit.setTag(pageExts.getJsonObject(i).getString("pageExtName"));
                        String pageExtValue = pageExts.getJsonObject(i).getString("pageExtValue");
                        setFieldValue(billkeyEdit,pageExtValue);
                    }
                }
            }
        } catch (JSONException e) {
            showShortToast(e.getMessage());
        }
    }

    /**
     * Routes a value by substring of the view's tag, testing field1 through field4 in that order.
     * For example, the tag "field2" sets field2Value. A view without a tag, or whose tag contains
     * none of these, changes nothing.
     */
    protected void setFieldValue(View view ,String text) {
        if(!ObjectUtils.isEmpty(view.getTag())){
            String tag = view.getTag().toString();
            if(tag.contains("field1")){
                field1Value = text;
            }else if(tag.contains("field2")){
                field2Value = text;
            }else if(tag.contains("field3")){
                field3Value = text;
            }else if(tag.contains("field4")){
                field4Value = text;
            }
        }
    }


    /**
     * The extra keys here must match the ones setUpViews reads. A caller passing 0 for tagId gets the
     * first tag preselected.
     */
    public static final void start(Activity activity,Long itemType,String companyName,String billkey,long tagId,String queryType,long itemId,String areaId,String companyId){
        Intent intent = new Intent(activity, UtilityEntranceDetailActivity.class);
        Bundle data = new Bundle();
        data.putString("companyName", companyName);
        data.putString("billkey", billkey);
        data.putLong("itemType",itemType);
        data.putLong("tagId",tagId);
        data.putString("queryType",queryType);
        data.putLong("itemId",itemId);
        data.putString("areaId",areaId);
        data.putString("companyId",companyId);
        intent.putExtras(data);
        activity.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Applies only to real tags and only when the list has more than one entry. A long press
        // on the add cell does nothing.
        if(position != tagList.size() -1 && tagList.size() > 1){//长按显示标签删除按钮
            // Runs from index 1 to the one before the add cell. For example, with A, B, C, add,
            // the delete icons appear on B and C, while the first tag never gets one.
            for(int i = 1;i < tagList.size() -1;i++) {
                final int index = i;
                // The pressed tag's model is deselected. Each visible cell in range is restyled as
                // unselected.
                tagList.get(position).setIsSelected(false);
                TextView tagText = (TextView)parent.getChildAt(i).findViewById(R.id.tv_tag_name);
                final ImageView deleteIcon = (ImageView)parent.getChildAt(i).findViewById(R.id.iv_delete_icon);
                tagText.setBackgroundResource(R.drawable.textview_border);
                tagText.setTextColor(Color.parseColor("#FF969696"));
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The tag is read when the icon is tapped, using the index captured for
                        // that cell.
                        deleteTagId = tagList.get(index).getTagId();
                        deleteTagName = tagList.get(index).getTagName();
                        CustomDialog tip = new CustomDialog(activity);
                        tip.showDoubleButtonWithTitles("", "", "删除标签将一并抹去该标签下的所有缴费信息，是否继续？", "取消", "确定", new CustomDialog.DoubleButtonListener() {

                            @Override
                            public void onRightBtnListener() {
                                // Only confirming sends the delete. The deleteJiaofeiTag response
                                // then removes the tag from tagList.
                                deleteTag();
                            }
                            @Override
                            public void onLeftBtnListener() {
                                deleteIcon.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }
}
