/*
 * Home screen for the bank wealth product. On every resume it queries the user's assets, keeps the
 * entry whose LCBK is "B" and, for an activated account, shows balance and earnings. It then
 * queries product info for the seven-day annualized rate. The kept assets object and the raw
 * product-info response are handed to the detail, income, transfer and scheduled-transfer screens.
 * Most entries first check isSFJH and otherwise offer an open-account dialog.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.math.RoundingMode;

/**
 * @ClassName: XLBHomeActivity
 * @Description: 上海银行理财页面
 */
public class XLBHomeActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    private static final String TAG = XLBHomeActivity.class.getSimpleName();
    private AipApplication app;
    private TextView yesterdayInView;// 昨日收益
    private TextView addedInView;// 累计收益
    private TextView totalView;// 理财总资产
    private TextView qrRateView;// 七日年化收益率
    private LinearLayout totalFundLayout;// 资产总额
    private LinearLayout qrsyLayout;// 七日年化布局
    private RelativeLayout salaryAutoInLayout;// 工资自动转入
    private RelativeLayout spareLayout;
    private RelativeLayout inoutRuleLayout;// 转入转出规则
    private RelativeLayout eAccountLayout;// 上海理财账户
    private RelativeLayout commonFaqLayout;// 常见问题
    private Button outButton;// 转出
    private Button inButton;// 转入

    /**
     * Null until an asset response holds an entry with LCBK "B". A later response without such an
     * entry leaves the previous value in place.
     */
    private PersonalAssetsVo personalAssets = null;// 存放个人资产
    /**
     * Raw text of the last product-info response, "" until it arrives; forwarded to the product
     * info and scheduled-transfer screens.
     */
    private String productInfoJson = "";
    private JsonArray regularList;
    /**
     * Comes from LJDZ in the product-info response and is null until that response arrives; it is
     * the page opened for the transfer rules.
     */
    private String productUrl;

    /**
     * Sets the layout that setUpViews then looks up with findViewById.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xlb_home, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("上海银行理财");
        app = (AipApplication) getApplication();
        yesterdayInView = findViewById(R.id.tv_yesterday_in);
        yesterdayInView.setOnClickListener(this);
        addedInView = findViewById(R.id.tv_added_in);
        addedInView.setOnClickListener(this);
        totalView = findViewById(R.id.tv_total);
        qrRateView = findViewById(R.id.tv_qr);
        totalFundLayout = findViewById(R.id.ll_total_fund);
        totalFundLayout.setOnClickListener(this);
        qrsyLayout = findViewById(R.id.ll_qrsy);
        qrsyLayout.setOnClickListener(this);
        salaryAutoInLayout = findViewById(R.id.rl_salary_auto_in);
        salaryAutoInLayout.setOnClickListener(this);
        inoutRuleLayout = findViewById(R.id.rl_inout_rule);
        inoutRuleLayout.setOnClickListener(this);
        eAccountLayout = findViewById(R.id.rl_e_account);
        eAccountLayout.setOnClickListener(this);
        commonFaqLayout = findViewById(R.id.rl_common_faq);
        commonFaqLayout.setOnClickListener(this);
        outButton = findViewById(R.id.btn_out);
        outButton.setOnClickListener(this);
        inButton = findViewById(R.id.btn_in);
        inButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values refresh when returning from the transfer or account
        // screens.
        requestAssetsInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both earnings views open the yesterday-income screen, and only for an activated
            // account; otherwise the tap does nothing.
            case R.id.tv_yesterday_in:// 昨日收益
            case R.id.tv_added_in:// 累计收益
                if (personalAssets != null && personalAssets.isSFJH()) {
                    XLBYesterdayIncomeActivity.start(activity);
                }
                break;
            case R.id.ll_total_fund:// 资产总额
                if (personalAssets != null && personalAssets.isSFJH()) {
                    XLBTransHistoryActivity.start(activity, personalAssets);
                }
                break;
            case R.id.ll_qrsy:// 七日年化收益率
                // Unlike most entries this one needs only the assets object, not activation. ZSY
                // and ZRSY are turned into strings with + "".
                if (personalAssets != null) {
                    XLBProductInfoActivity.start(activity,
                            XLBHomeActivity.class.getSimpleName(),
                            "上海银行理财",
                            personalAssets.getZSY() + "",
                            personalAssets.getZRSY() + "",
                            productInfoJson);
                }
                break;
            case R.id.rl_salary_auto_in:// 工资自动转入
                if (personalAssets != null && personalAssets.isSFJH()) {
                    // Opens neither screen yet: the scheduled-plan query result in onSuccess
                    // decides which screen follows.
                    requestRegularTransfer();
                } else {
                    showOpenAccountDialog();
                }
                break;
            case R.id.rl_inout_rule:// 转入转出规则
                // 跳转到转入转出规则页面
                AgreementH5Activity.startAgreementWithUrl(activity, 10010, productUrl);
                break;
            case R.id.rl_e_account:// 上海理财账户
                if (personalAssets != null && personalAssets.isSFJH()) {
                    XLBSHBankActivity.startActivity(activity,
                            personalAssets.getLCZH(),
                            personalAssets.getZHYE(),
                            personalAssets.getKYJJFE(),
                            personalAssets.getKYYE(),
                            personalAssets.getLCSH());
                } else {
                    showOpenAccountDialog();
                }
                break;
            case R.id.rl_common_faq:// 常见问题
                // 跳转到常见问题页面
                AgreementH5Activity.startAgreement(activity, 10018);
                break;
            case R.id.btn_out:// 转出
                // Transfer out has no activation check here; instead its button is enabled or
                // disabled from the available balance after the assets query.
                XLBTransferInOutActivity.start(activity, true);
                break;
            case R.id.btn_in:// 转入
                if (personalAssets != null && personalAssets.isSFJH()) {
                    XLBTransferInOutActivity.start(activity, false);
                } else {
                    showOpenAccountDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提示开户框<br>
     **/
    private void showOpenAccountDialog() {
        new CustomDialog(activity).showDoubleButton(
                "您尚未开户，请先完成上海银行开户",
                "取消",
                "确认",
                new CustomDialog.DoubleButtonListener() {
                    @Override
                    public void onLeftBtnListener() {
                    }

                    @Override
                    public void onRightBtnListener() {
                        // 跳转到开户页面
                        if (personalAssets != null) {
                            XLBActivateRealTimeActivity.start(activity, personalAssets.getLCSH());
                        }
                    }
                });
    }

    /**
     * 资产查询<br>
     **/
    private void requestAssetsInfo() {
        JsonObject reqParams = new JsonObject();
        reqParams.put("YHBH", app.constants.userId); // 用户编号
        WalletApi.invokeR1007_0001_03(activity, reqParams,
                new ActionResponseHandler(this, "xzbAssetsInfo"));
    }

    /**
     * 产品信息查询，查询七日年化收益率<br>
     **/
    private void requestProductInfo() {
        JsonObject reqParams = new JsonObject();
        // The query date is yesterday (offset -1 days), formatted with the compact date pattern.
        reqParams.put("CXRQ", DateTimeUtils.formatDateOffset(DateTimeUtils.COMPACT_DATE_PATTERN, -1)); // 查询日期
        // Dereferences personalAssets, so this is only called after the null check in onSuccess.
        reqParams.put("CPLX", personalAssets.getCPLX());
        reqParams.put("CPDM", personalAssets.getCPDM());
        reqParams.put("CPMC", "易理财货币基金");
        reqParams.put("YHBH", app.constants.userId); // 用户编号
        WalletApi.invokeR1007_0001_08(activity, reqParams,
                new ActionResponseHandler(this, "xzbProductInfo"));
    }

    /**
     * 查询定期交易计划<br>
     **/
    private void requestRegularTransfer() {
        JsonObject reqParams = new JsonObject();
        reqParams.put("YHBH", app.constants.userId);
        reqParams.put("DSLX", "0"); // 定时类型 0-工资自动转入 1-定期类型买入
        reqParams.put("FLAG", "1");
        reqParams.put("ZFMM", "");
        WalletApi.invokeKeyedR1007_0001_53(activity, "", reqParams,
                new ActionResponseHandler(this, "doXLBTransferRegular"));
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
    public void onSuccess(JsonObject response, String actionId) {
        if ("xzbAssetsInfo".equals(actionId)) {
            // 取LCBK为B的资产保存
            JsonArray cpdmArray = response.optJSONArray("CPDM");
            // If several entries have LCBK "B", each replaces the previous, so the last one is
            // kept.
            if (!ObjectUtils.isEmpty(cpdmArray) && cpdmArray.length() > 0) {
                for (int i = 0; i < cpdmArray.length(); i++) {
                    JsonObject jsonObject = cpdmArray.optJSONObject(i);
                    if (jsonObject != null && "B".equals(jsonObject.optString("LCBK"))) {
                        personalAssets = new PersonalAssetsVo(2, jsonObject, true);
                    }
                }
                // For an account that is not activated, the amount views keep their layout text
                // and the out button is left as it was.
                if (personalAssets != null && personalAssets.isSFJH()) {
                    // 设置UI，用户已开户绑定
                    totalView.setText(MoneyFormat.fenToYuan(personalAssets.getKYYE() + ""));
                    yesterdayInView.setText(MoneyFormat.fenToYuan(personalAssets.getZRSY() + ""));
                    addedInView.setText(MoneyFormat.fenToYuan(personalAssets.getZSY() + ""));
                    //设置转出是否可用：1.判断是否绑定 2. 判断可用余额是否为0
                    if (personalAssets.getKYYE() == 0) {
                        outButton.setEnabled(false);
                    } else {
                        outButton.setEnabled(true);
                    }
                }
                // 请求七日年化收益率
                if (personalAssets != null) {
                    requestProductInfo();
                }
            } else {
                showLongToast("获取福利通信息为空");
                finish();
            }
        } else if ("xzbProductInfo".equals(actionId)) {
            productUrl = response.optString("LJDZ");
            productInfoJson = response.toString();// 存储响应体，用于跳转产品信息页面
            JsonArray qtsylArray = response.optJSONArray("QTSYL");
            if (!ObjectUtils.isEmpty(qtsylArray) && qtsylArray.length() > 0) {
                // The last element of QTSYL is the one shown. SYL is multiplied by 100 before
                // formatting with "0.000": SYL 0.0235 becomes 2.35 and shows as "2.350%". A
                // missing SYL falls back to 0.00 and shows as "0.000%".
                JsonObject qtsylObj = qtsylArray.optJSONObject(qtsylArray.length() - 1);
                if (!ObjectUtils.isEmpty(qtsylObj)) {
                    // 保留3位小数
                    qrRateView.setText(
                            DecimalFormatUtils.formatDecimal(qtsylObj.optDouble("SYL", 0.00) * 100, "0.000", 3, RoundingMode.HALF_UP) + "%");
                }
            }
        } else if ("doXLBTransferRegular".equals(actionId)) {// 查询定期交易计划
            // A null or empty DSLB list opens the setup screen with no existing plan. A non-empty
            // one opens the plan record screen. Both receive the stored product info and assets.
            regularList = response.optJSONArray("DSLB");
            if (regularList == null || regularList.length() == 0) {
                // 没有定时交易计划，跳转到定时交易设置页面
                XLBRegularInOutActivity.startActivity(activity, null, false, productInfoJson, personalAssets);
            } else {
                // 有定时交易计划，跳转到交易记录页面
                XLBRegularInOutRecordActivity.start(activity, false, productInfoJson, personalAssets);
            }
        }

    }

    @Override
    public void onFailure(JsonObject response, String actionId) {
        // Only the server message is shown; personalAssets and the displayed values stay as they
        // were.
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    @Override
    public void onResponse(String flag) {
        showShortToast(R.string.cancel);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, XLBHomeActivity.class));
    }
}
