/*
 * Lists the invoice companies saved for the logged-in user and lets the user inspect one, start an
 * invoice with it, or add a new one. On each resume it logs out when no uuid is held, and
 * otherwise requests the list by uuid; results come back through onSuccess and onFailure with a
 * request tag. After a successful load or a D0003 failure, the list ends with an empty KpCompanyVo
 * placeholder whose row opens AddKpCompanyActivity. Starting an invoice saves the company JSON and
 * a cache flag in preferences keyed by user id, which MyKpAppointmentActivity reads back. A bottom
 * popup offers records, supported companies and sharing.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.IMEMQrcodeCaptureActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.KpCompanyAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开票公司列表
 */
public class MyKpCompanyActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,KpCompanyAdapter.OnItemBtnClickListener,ApiCallback{

    private static String TAG = MyKpCompanyActivity.class.getSimpleName();
    Button btnLeft;
    Button btnRight;
    TextView tvName;
    private KpCompanyAdapter adapter;

    /**
     * Raw array from the last successful response; onItemBtnClick indexes it with the same
     * position as companyVos, which lines up because entries are added in array order and the
     * placeholder goes last.
     */
    private JsonArray companyList;
    /**
     * Both paths are copied onto each company and saved to preferences on every response.
     */
    private  String zhexiangPath ="";
    private  String nativePath = "";

    private List<KpCompanyVo> companyVos = new ArrayList<>();

    private ListView listView;
    private PopupWindow popupWindow;
    private ShareHelper shareHelper;
    private View popupView;
    private ImageView shadowHint;

    private AipApplication app;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_my_kp_company_list);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.v_title).setVisibility(View.GONE);
        }
        btnLeft = findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        tvName = findViewById(R.id.tv_name);

        // The title depends on whether a merchant name is cached for this user.
        if (!ObjectUtils.isEmpty(CommonUtils.getPrefString(activity, app.constants.userId + "_kpMerchantName"))){
            tvName.setText("选择开票公司");
        }else {
            tvName.setText("我要开发票");
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;//将右边按钮宽度改为包裹内容
        btnRight.setText("更多");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);

        listView = findViewById(R.id.lv_kpcompany_list);
        listView.setOnItemClickListener(this);
        adapter = new KpCompanyAdapter(activity, companyVos);
        adapter.setOnItemBtnClickListener(this);
        listView.setAdapter(adapter);

        shadowHint = findViewById(R.id.iv_shadow_hint);
        // The hint overlay is shown once per user: the flag is written as soon as the hint is
        // displayed, and a tap hides it.
        if (!CommonUtils.getPrefBoolean(application,app.constants.userId + "_hideShadow")){
            shadowHint.setVisibility(View.VISIBLE);
            CommonUtils.setPrefBoolean(application,app.constants.userId + "_hideShadow",true);
            shadowHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shadowHint.setVisibility(View.GONE);
                }
            });
        }
        initMorePopup();
    }

    private void initMorePopup() {
        //添加下列Drawable灰色背景
        ColorDrawable cd = new ColorDrawable(0x66000000);
        popupView = LayoutInflater.from(activity).inflate(R.layout.item_company_list_popwindows, null);
        // Full width and content height; with a background set and both outside touch and focus
        // enabled, a tap outside or the back key dismisses the window. The 0x66000000 background
        // is black at alpha 0x66, about 40 percent opacity.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // All popup items share this activity's onClick, so each of their ids must be handled
        // there.
        popupView.findViewById(R.id.parent_shadow).setOnClickListener(this);
        //pop中的控件点击,底部检查支持发票公司
        ((Button) popupView.findViewById(R.id.item_check_support_list)).setOnClickListener(this);
        //pop中的控件点击,推荐给商家
        ((Button) popupView.findViewById(R.id.item_btn_recommend)).setOnClickListener(this);
        //pop中的控件点击,查看开票记录
        ((Button) popupView.findViewById(R.id.item_check_kp_records)).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the list refreshes after a company is added
        // or edited elsewhere.
        if (ObjectUtils.isEmpty(app.constants.uuid)){
            logout();
        }else
            queryCompanyList();
    }

    /**
     * Clears the stored login data and starts LoginActivity as a new task with the old task
     * cleared, so back does not return here.
     */
    private void logout() {
        if (app != null)
            app.constants.clearLoginInfo();
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

    }

    /**
     * 查询开票公司列表
     */
    private void queryCompanyList() {
        Map<String,Object> map = new HashMap<>();
        map.put("uuid",app.constants.uuid);
        // onSuccess compares requestTag with this exact tag string, so renaming one means renaming
        // the other.
        ServiceGateway.getTempCompListByUuid(activity,map,new SoaResponseHandler(this,"doQueryMyKpCompanyListFromTemp"));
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
    public void onSuccess(JsonObject jsonObj, String requestTag) {
        if ("doQueryMyKpCompanyListFromTemp".equals(requestTag)){//查询缓存的公司列表
            // The list is rebuilt from scratch on each response; the adapter holds this same list
            // instance, so notifyDataSetChanged is enough to refresh it.
            companyVos.clear();

            StringBuffer buffer = new StringBuffer();
            nativePath = jsonObj.getString("nativePath");
            zhexiangPath = jsonObj.getString("zhexiangPath");
            CommonUtils.setPrefString(activity,"nativePath",nativePath);
            CommonUtils.setPrefString(activity,"zhexiangPath",zhexiangPath);

            companyList = jsonObj.getJsonArray("compList");
            if (!ObjectUtils.isEmpty(companyList) || companyList != null){
                for(int i=0;i<companyList.length();i++){
                    JsonObject object = companyList.getJsonObject(i);
                    KpCompanyVo vo = new KpCompanyVo(object);
                    vo.setNativePath(nativePath);
                    vo.setZhexiangPath(zhexiangPath);
                    companyVos.add(vo);
                    //缓存下列表中有的公司
                    buffer.append("," + vo.getCompName());
                }
            }
            // Trailing empty placeholder row; onItemClick treats the last position as the
            // add-company entry.
            companyVos.add(new KpCompanyVo(new JsonObject()));
            adapter.notifyDataSetChanged();
            // For authLevel 1 the company names are cached under a key built from the device id.
            if (app.constants.authLevel.equals(1L)){
                //获取设备唯一的id
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String token = tm.getDeviceId();
                if (buffer.length() < 1){
                    CommonUtils.setPrefString(application, token + "_company", "");

                }else {
                    // Each name is appended with a leading comma, so substring(1) drops the first
                    // one: companies A and B build ",A,B" and store "A,B".
                    CommonUtils.setPrefString(application,token + "_company",buffer.substring(1));
                }
                //缓存首次统计列表公司个数
                if (!CommonUtils.getPrefBoolean(application, token + "_firstcount")){
                    // Recorded only on the first such load; size minus 1 leaves out the
                    // placeholder, so two companies store "2".
                    CommonUtils.setPrefString(application, token + "_count", (companyVos.size() - 1) + "");
                    CommonUtils.setPrefBoolean(application,token + "_firstcount",true);
                }
            }



        }
    }


    @Override
    public void onFailure(JsonObject jsonObj, String requestTag) {
        // D0003 is handled like an empty list: the paths are still saved and only the placeholder
        // row is shown. Any other error shows the server message.
        if ("D0003".equals(jsonObj.getString("errorCode"))){
            companyVos.clear();
            nativePath = jsonObj.getString("nativePath");
            zhexiangPath = jsonObj.getString("zhexiangPath");
            CommonUtils.setPrefString(activity,"nativePath",nativePath);
            CommonUtils.setPrefString(activity,"zhexiangPath",zhexiangPath);
            companyVos.add(new KpCompanyVo(new JsonObject()));
            adapter.notifyDataSetChanged();
        }else {
            CustomDialog.showMessage(activity, jsonObj.getString("message"));
        }
    }

    @Override
    public void onResponse(String result) {
        showShortToast(R.string.cancel);
    }
    //列表中的按钮功能实现
    @Override
    public void onItemBtnClick(View view) {
        switch (view.getId()){
            case R.id.btn_kp_left://公司详情
                Bundle bundle = new Bundle();
                // selectedPosition comes from the adapter when a row button is tapped; the whole
                // KpCompanyVo is passed as a Serializable extra.
                bundle.putSerializable("companyInfo", companyVos.get(adapter.selectedPosition));
                Log.i(TAG, "当前点击位置是::  " + adapter.selectedPosition);
                startActivity4(MyKpCompanyDetailActivity.class, bundle, false);
                break;
            case R.id.btn_kp_right://执行开票动作
                String isVat = CommonUtils.getPrefString(activity,app.constants.userId + "_kp_isVAT");
                // Only when an appointment asking for a special invoice is pending (values written
                // by MyKpAppointmentActivity) is the company's isVAT checked. A "0" stops the flow
                // with a prompt to complete the record, and confirming opens AddKpCompanyActivity
                // and closes this list.
                if (!ObjectUtils.isEmpty(CommonUtils.getPrefString(activity,app.constants.userId + "_kp_revMakeTime")) && isVat.equals("1")){
                    final KpCompanyVo companyVo = new KpCompanyVo(companyList.getJsonObject(adapter.selectedPosition));
                    //判断是否缺失专票信息
                    if (companyVo.getIsVAT().equals("0")){//isVAT为0时不能开具专用发票
                        new CustomDialog(activity).showDoubleButtonWithTitles("", "", "这条信息只能开具普通发票，如需开具专用发票，请先将信息补充完整", "取消", "确定", new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                AddKpCompanyActivity.forceSpecialType = true;
                                AddKpCompanyActivity.launch(activity, companyVo, 3);
                                finish();
                            }
                            @Override
                            public void onLeftBtnListener() {

                            }
                        });
                        return;
                    }
                }
                // The fromCache flag and the company JSON saved here are read by the screens that
                // follow.
                if (companyVos.get(adapter.selectedPosition).isFromCache()) {
                    CommonUtils.setPrefBoolean(activity,app.constants.userId + "_kpCompVo_fromCache",true);
                }else {
                    CommonUtils.setPrefBoolean(activity,app.constants.userId + "_kpCompVo_fromCache",false);
                }
                CommonUtils.setPrefString(activity,app.constants.userId + "_kpCompVo",companyList.getJsonObject(adapter.selectedPosition).toString());

                // With a merchant already cached the user goes to confirmation; otherwise a QR
                // scan starts with isForKp set.
                if (!ObjectUtils.isEmpty(CommonUtils.getPrefString(activity,app.constants.userId + "_kpMerchantId"))){
                    startActivity3(MyKpCompanyConfirmActivity.class,false);
                }else {
                    Intent intent = new Intent(activity,IMEMQrcodeCaptureActivity.class);
                    intent.putExtra("isForKp",true);
                    startActivity(intent);
                }


                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Only the placeholder row reacts to a plain row tap; company rows act through their
        // buttons.
        if (pos == companyVos.size() -1){
            startActivity3(AddKpCompanyActivity.class,true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                // Shown at the bottom of the window; the parent_shadow area and each item dismiss
                // it.
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.parent_shadow:
                popupWindow.dismiss();
                break;
            case R.id.item_check_kp_records://检查开票记录
                startActivity2(CheckKpRecordsActivity.class);
                popupWindow.dismiss();
                break;
            case R.id.item_check_support_list://检查支持的发票列表
                startActivity2(CheckSupportCompanyActivity.class);
                popupWindow.dismiss();
                break;
            case R.id.item_btn_recommend://推荐给商家
                shareHelper = new ShareHelper(this);
                // The share link is the register URL followed by the user's uuid.
                String url =  AppConstants.registerUrl +app.constants.uuid;
                shareHelper.setContentWithImageRes("通联钱包，秒开发票，三步告别开票烦恼",
                        "速开发票，告别排队。只需三步，轻松开票。",url, R.drawable.huilife_icon_skfp);
                shareHelper.showShareBoardWithSms();
                break;
        }
    }
}
