/*
 * Turns a requested wallet function into a screen launch, web page, SDK call or follow-up server
 * request. Callers pass a function code with an optional link and tag, a numeric view id, or a
 * code for the server to map, and each path ends in dispatchBean with a ServiceFunction.
 * dispatchBean checks login and the user id first, then opens link-type functions directly, and
 * otherwise switches on the resolved resource id. Server replies return through the ApiCallback
 * methods and are told apart by request tag; some of them call dispatchBean again. The static
 * currentBean and the functionCode field carry state from a request to its reply, so a newer
 * request overwrites what an older reply will read.
 */
package com.evvinia.tonglianqianbao.activity.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.LoginUrlLoader;
import com.evvinia.tonglianqianbao.activity.account.AbleEvviniaActivity;
import com.evvinia.tonglianqianbao.activity.account.AccountDetailActivity;
import com.evvinia.tonglianqianbao.activity.account.AddAccountActivity;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.AddEmailActivity;
import com.evvinia.tonglianqianbao.activity.account.AddShitongCardActivity;
import com.evvinia.tonglianqianbao.activity.account.BalanceAccountActivity;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.account.BudgetDetailActivity;
import com.evvinia.tonglianqianbao.activity.account.HJPSecondActivity;
import com.evvinia.tonglianqianbao.activity.account.IMEMQrcodeCaptureActivity;
import com.evvinia.tonglianqianbao.activity.account.InviteFriendQrcodeActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginPasswordSettingActivity;
import com.evvinia.tonglianqianbao.activity.account.MSActivity;
import com.evvinia.tonglianqianbao.activity.account.MyCouponsListActivity;
import com.evvinia.tonglianqianbao.activity.account.NewPhoneActivity;
import com.evvinia.tonglianqianbao.activity.account.NotificationCenterActivity;
import com.evvinia.tonglianqianbao.activity.account.PayCodeSettingActivity;
import com.evvinia.tonglianqianbao.activity.account.PayPasswordActivity;
import com.evvinia.tonglianqianbao.activity.account.PaycodeActivity;
import com.evvinia.tonglianqianbao.activity.account.PersonDataActivity;
import com.evvinia.tonglianqianbao.activity.account.QRCodeBusinessCardActivity;
import com.evvinia.tonglianqianbao.activity.account.ResettingBySafetyVerificationActivity;
import com.evvinia.tonglianqianbao.activity.account.ShitongCardActivity;
import com.evvinia.tonglianqianbao.activity.account.SxjProductIntroduceActivity;
import com.evvinia.tonglianqianbao.activity.account.TonglianCardActivity;
import com.evvinia.tonglianqianbao.activity.account.TonlianIntegralActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.coupons.MainCouponsActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.HLCSupportCardListActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.XLBMyFinanceActivity;
import com.evvinia.tonglianqianbao.activity.fltbonus.RepaymentCardChecker;
import com.evvinia.tonglianqianbao.activity.healthcard.AddHealthCardActivity;
import com.evvinia.tonglianqianbao.activity.healthcard.HealthCardActivity;
import com.evvinia.tonglianqianbao.activity.kpinvoice.MyKpCompanyActivity;
import com.evvinia.tonglianqianbao.activity.merchant.PayCodeMerchantActivity;
import com.evvinia.tonglianqianbao.activity.merchant.PayCodeMerchantCategoryActivity;
import com.evvinia.tonglianqianbao.activity.more.FeedBackActy;
import com.evvinia.tonglianqianbao.activity.more.PasswordSettingActivity;
import com.evvinia.tonglianqianbao.activity.more.ResettingBySecuritySmsActivity;
import com.evvinia.tonglianqianbao.activity.more.SafetyActivity;
import com.evvinia.tonglianqianbao.activity.more.SafetyLoginLogActivity;
import com.evvinia.tonglianqianbao.activity.quick.CashOutActivity;
import com.evvinia.tonglianqianbao.activity.quick.OilRechargeActivity;
import com.evvinia.tonglianqianbao.activity.quick.PhoneRechargeActivity;
import com.evvinia.tonglianqianbao.activity.quick.RechargeActivity;
import com.evvinia.tonglianqianbao.activity.trans.TransAccountActivity;
import com.evvinia.tonglianqianbao.activity.trans.TransToAccountActivity;
import com.evvinia.tonglianqianbao.activity.utilities.UtilityEntranceActivity;
import com.evvinia.tonglianqianbao.activity.utilities.UtilityHistoryActivity;
import com.evvinia.tonglianqianbao.adapter.bean.ServiceFunction;
import com.evvinia.tonglianqianbao.band.BandSdkPresenter;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.constant.ViewFlags;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.merchant.EducationPayActivity;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.DeviceInfo;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.minofen.finance.business.FinanceWebMainActivity;
import com.minofen.finance.core.FinanceSdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * QB 功能跳转控制器
 * 支持从功能码、功能表id、bean 等多种方式跳转界面
 */
public class FunctionJumper implements ApiCallback {
    /**
     * Code of the latest openFunction or server lookup; the mapping reply copies it onto the bean
     * it builds, so the bean can be resolved by name.
     */
    private String functionCode = "";
    /**
     * Optional sub-code of the latest server lookup; it is sent only when non-empty.
     */
    private String subFunctionCode = "";
    /**
     * Application object whose constants (token, userId, phoneNumber, realNameVerified and others)
     * drive most branches below.
     */
    private AipApplication app;

    /**
     * Static, so it is shared by every FunctionJumper. Each dispatchBean call replaces it, the
     * browse-login reply dispatches it again, and the utility-tags reply reads its tag.
     */
    public static ServiceFunction currentBean;

    private BaseActivity activity;

    /**
     * The activity's application context must be an AipApplication, or the cast throws
     * ClassCastException.
     */
    public FunctionJumper(BaseActivity activity) {
        this.activity = activity;
        app = (AipApplication) activity.getApplicationContext();
    }

    /**
     * 从功能表接口 配置文件动态配置方式跳转界面
     *
     * @param code 功能代码
     */
    public void openFunction(String code, String url, String tag) {
        // An empty code shows a toast and returns before functionCode changes, so no bean is
        // dispatched.
        if (ObjectUtils.isEmpty(code)) {
            Toast.makeText(activity, "功能码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        functionCode = code;
        // Position is left at the bean's default; dispatchBean resolves the function name to a
        // resource id only when the position is -1.
        ServiceFunction bean = new ServiceFunction();
        bean.setFunctionName(code);
        if (!ObjectUtils.isEmpty(url)) {
            // The url argument is stored as the service code, not as the jump url. Branches such
            // as phone or oil recharge pass that value on to their screens.
            bean.setServiceCode(url);
        }
        if (!ObjectUtils.isEmpty(tag)) {
            bean.setTag(tag);
        }
        // Runs synchronously on the caller's thread. The bean becomes currentBean before any login
        // check.
        dispatchBean(bean);
    }

    /**
     * 查询服务器 并在得到跳转bean 后 进行界面跳转
     */
    public void openFunctionCode(String functionCode) {
        // Passing null leaves subFunctionCode empty, so the sub-code header field is not sent.
        queryFunctionMapping(functionCode, null);
    }

    public void queryFunctionMapping(String functionCode, String subFunctionCode) {
        if (ObjectUtils.isEmpty(functionCode)) {
            Toast.makeText(activity, "功能码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // Both codes are stored before the request so the reply handler can name the bean it
        // builds.
        this.functionCode = functionCode;
        this.subFunctionCode = subFunctionCode;
        JsonObject header = new JsonObject();
        // The header carries the current user id and the requested function code.
        header.put("YHBH", app.constants.userId);
        header.put("GNBH", functionCode);
        if (!ObjectUtils.isEmpty(subFunctionCode)) {
            header.put("ZGNBH", subFunctionCode);
        }
        // The reply arrives under the tag "doFunctionMappingParams". On success it builds and
        // dispatches a bean; on failure the message goes through showResultOrWeb.
        WalletApi.invokeR1006_0004_44(activity, header, new ActionResponseHandler(this,
                "doFunctionMappingParams"));
    }

    /**
     * 配置文件方式实现 功能跳转
     */
    public void openFunctionById(int id) {
        // Setting the position directly skips the name-to-id lookup in dispatchBean. The function
        // name stays at its default.
        ServiceFunction bean = new ServiceFunction();
        bean.setPosition(id);
        dispatchBean(bean);
    }

    /**
     * Fixed order: resolve the id, check the token, ensure a user id, handle link-type callers,
     * then switch on the id. Each gate that fails returns before the switch.
     */
    public void dispatchBean(final ServiceFunction bean) {
        // Stored before any gate, because the browse-login reply re-dispatches this same bean once
        // a user id exists.
        currentBean = bean;
        int tempId;
        // Looks up an id resource whose name equals the function name; for example "LIFE0008"
        // becomes R.id.LIFE0008. An unknown name yields 0, which matches no case and falls to the
        // default branch.
        if (bean.getPosition() == -1) {
            tempId = activity.getResources().getIdentifier(bean.getFunctionName(), "id", "com.evvinia.tonglianqianbao");
        } else {
            tempId = bean.getPosition();
        }
        // 如果非免登录 且没有 登录 需要跳转登录
        if (ViewFlags.isEnabled(tempId) || bean.isLoginRequired()) {
            // Only an empty token blocks here. The current activity's simple name and this class's
            // name go to the login screen, and nothing is dispatched now.
            if (ObjectUtils.isEmpty(app.constants.token)) {// 如果是未登录状态
                LoginActivity.startWithTarget(activity, activity.getClass().getSimpleName(),
                        FunctionJumper.class.getName());
                return;
            }
        }
        // 没有用户编号时先进行浏览登录，返回后再次跳转
        if (ObjectUtils.isEmpty(app.constants.userId)) {
            // A missing user id triggers a device browse-login even when a token exists. Its reply
            // sets the id and calls dispatchBean(currentBean) again.
            requestDeviceLogin();
            return;
        }

        // 链接类型的功能直接打开链接
        if ("1".equals(currentBean.getCallerType()) || "2".equals(currentBean.getCallerType())) {
            // Caller types "1" and "2" open the jump url whatever the id is. When the url is null
            // or empty, a not-supported message is shown and nothing opens.
            if (currentBean.getJumpUrl() != null && currentBean.getJumpUrl().length() > 0) {
                MerchantWebActivity.openWithUrl(activity, currentBean.getJumpUrl());
            } else {
                CustomDialog.showMessage(activity, "对不起，当前版本不支持该功能");
            }
            return;
        }

        // 按功能 id 跳转
        switch (tempId) {
            case R.id.LIFE0001:
                // Other activities are closed before the home screen starts with argument 0.
                // ACCT0001, FIN0001 and HJP0001 do the same with 3, 2 and 1.
                app.closeOtherActivities();
                HomeActivity.start(activity, 0);
                break;
            case R.id.LIFE0002: // 付款码
                // Records an analytics event under "wode", with the entry point as the "local"
                // value, before navigating.
                Map<String, String> map = new HashMap<String, String>();
                map.put("local", "付款码");
                com.umeng.analytics.MobclickAgent.onEvent(activity, "wode", map);

                // The cached flag key depends on the free-password setting; the non-free key is
                // suffixed with the phone number. Both default to true. Example: free password on
                // and "paycodeFirstAndFree" never written gives true, so the password screen opens
                // instead of the pay code.
                if ((app.constants.freePasswordEnabled && CacheUtils.getBoolean("paycodeFirstAndFree", true))
                        || (!app.constants.freePasswordEnabled && CacheUtils.getBoolean("paycodeFirstAndNofree"
                        + app.constants.phoneNumber, true))) {
                    PayPasswordActivity.start(activity);
                } else {
                    PaycodeActivity.start(activity);
                }
                break;
            case R.id.LIFE0003: // 转账
                Map<String, String> map3 = new HashMap<String, String>();
                map3.put("local", "转账");
                com.umeng.analytics.MobclickAgent.onEvent(activity, "wode", map3);
                TransAccountActivity.launch(activity);
                break;
            case R.id.LIFE0005:
                Bundle invespensionBundle = new Bundle();
                // The loading type goes to MerchantWebActivity as an extra. LIFE0007 and LIFE0031
                // use the same path with 1014 and 1015.
                invespensionBundle.putInt(MerchantWebActivity.EXTRA_LOADING_TYPE, 1001);
                openActivityWithBundle(MerchantWebActivity.class, invespensionBundle, false);
                break;
            case R.id.LIFE0006:
                // Sets two static flags that stay set after this call. LIFE0035 starts the same
                // screen with 1003 and leaves both flags untouched.
                AppConstants.lastServiceCode = bean.getServiceCode();
                PayCombinationActivity.isSpecialMode = true;
                EducationPayActivity.start(activity, 1002, bean.getServiceCode());
                break;
            case R.id.LIFE0007:
                Bundle internationaAirBundle = new Bundle();
                internationaAirBundle.putInt(MerchantWebActivity.EXTRA_LOADING_TYPE, 1014);
                openActivityWithBundle(MerchantWebActivity.class, internationaAirBundle, false);
                break;
            case R.id.LIFE0008: // 话费充值
                PhoneRechargeActivity.start(activity, bean.getServiceCode());
                break;
            case R.id.LIFE0010: // 付款码商户 列表显示
                // When the cached city flag is true, the category list is opened and told to
                // reload. Otherwise the plain merchant list opens.
                if (CacheUtils.getBoolean("isCityLocated")) {
                    PayCodeMerchantCategoryActivity.needReload = true;
                    openActivity(PayCodeMerchantCategoryActivity.class);
                } else {
                    openActivity(PayCodeMerchantActivity.class);
                }
                break;
            case R.id.LIFE0011:
                // LIFE0011, LIFE0012, THIR0007 and THIR0008 all open the same signed page from
                // currentBean's service code, jump url, service name, method name and ext config.
                MerchantWebActivity.openSignedPage(activity, currentBean.getServiceCode(), currentBean.getJumpUrl(),
                        currentBean.getServiceName(), currentBean.getMethodName(), currentBean.getExtConfig());
                break;
            case R.id.LIFE0012:
                MerchantWebActivity.openSignedPage(activity, currentBean.getServiceCode(), currentBean.getJumpUrl(),
                        currentBean.getServiceName(), currentBean.getMethodName(), currentBean.getExtConfig());
                break;
            case R.id.LIFE0014: // 扫一扫
                // 清除发票缓存
                CommonUtils.setPrefString(activity, app.constants.userId
                        + "_kpMerchantId", "");
                CommonUtils.setPrefString(activity, app.constants.userId
                        + "_kpMerchantName", "");
                CommonUtils.setPrefBoolean(activity, app.constants.userId
                        + "_kpCompVo_fromCache", false);
                CommonUtils.setPrefString(activity, app.constants.userId
                        + "_kpCompVo", "");

                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("local", "扫一扫");
                com.umeng.analytics.MobclickAgent.onEvent(activity, "wode", map2);
                IMEMQrcodeCaptureActivity.start(activity);
                break;
            case R.id.LIFE0016: // 转到账
                openActivity(TransToAccountActivity.class);
                break;
            case R.id.LIFE0021:
                OilRechargeActivity.launch(activity, bean.getServiceCode());
                break;
            case R.id.LIFE0030:
                // The service code is saved under the key as written, space included. The screen
                // is chosen later by the tags reply.
                CommonUtils.setPrefString(activity, "SDM _SYSID", bean.getServiceCode());
                loadUserTags();
                break;
            case R.id.LIFE0031:
                Bundle expleReportBundle = new Bundle();
                expleReportBundle.putInt(MerchantWebActivity.EXTRA_LOADING_TYPE, 1015);
                openActivityWithBundle(MerchantWebActivity.class, expleReportBundle, false);
                break;
            case R.id.LIFE0032: // 开发票
                // 清除发票缓存
                CommonUtils.setPrefString(activity, app.constants.userId
                        + "_kpMerchantId", "");
                CommonUtils.setPrefString(activity, app.constants.userId
                        + "_kpMerchantName", "");
                CommonUtils.setPrefBoolean(activity, app.constants.userId
                        + "_kpCompVo_fromCache", false);
                CommonUtils.setPrefString(activity, app.constants.userId
                        + "_kpCompVo", "");

                // The flag is false, so the current activity stays open.
                openActivityAndFinish(MyKpCompanyActivity.class, false);
                break;
            case R.id.LIFE0033:
                openActivity(MainCouponsActivity.class);
                break;
            case R.id.LIFE0034:
                // API level 19 or higher is required. Lower versions only get a message dialog.
                if (Build.VERSION.SDK_INT >= 19) {
                    BandSdkPresenter presenter = new BandSdkPresenter(activity);
                    presenter.startBandSdkRelease(bean.getServiceCode(), app.constants.userId, 100);
                } else {
                    CustomDialog.showMessage(activity, "要求系统Android4.4及以上才可使用");
                }
                break;
            case R.id.LIFE0035:
                EducationPayActivity.start(activity, 1003, bean.getServiceCode());
                break;
            case R.id.LIFE0036:
                Map<String, String> map4 = new HashMap<String, String>();
                map4.put("local", "众安马上还");
                com.umeng.analytics.MobclickAgent.onEvent(activity, "huilicai", map4);
                // Builds the user parameters handed to FinanceSdk before its web activity starts.
                // Name, phone and ID-card fields are added only for real-name verified users.
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("channel", "YOUR_CHANNEL");
                jsonObject.put("UID", app.constants.userId);
                jsonObject.put("partnerNo", "YOUR_PARTNER_NO");
                if (app.constants.realNameVerified) {
                    jsonObject.put("userName", app.constants.userName);
                    jsonObject.put("userPhone", app.constants.phoneNumber);
                    jsonObject.put("certNo", app.constants.idCardNo);// 身份证号
                    jsonObject.put("certType", "1");// 身份证
                }

                FinanceSdk.setUserParams(jsonObject.toString());

                Intent intent = new Intent(activity, FinanceWebMainActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.LIFE0037:
                HJPSecondActivity.start(activity, 0, bean.getSubAppId());
                break;
            case R.id.LIFE0040:
                // Constructing the loader is the whole action; no reference to it is kept.
                new LoginUrlLoader(activity, app.constants.phoneNumber);
                break;
            case R.id.LIFE0041:
                // Picks the test or production base by the IS_TEST flag. The phone number is
                // appended as the userparam1 query value.
                String url = AppConstants.Environment2.IS_TEST ? ("http://192.168.12.121/ets/html/tlwallet/TLbandUnited/index.html?userparam1=")
                        : ("https://wallet.example/ets/html/tlwallet/TLbandUnited/index.html?userparam1=");
                url += app.constants.phoneNumber;
                MerchantWebActivity.openWithUrl(activity, url);
                break;
            case R.id.LIFE1003: // 我的名片
                openActivity(QRCodeBusinessCardActivity.class);
                break;
            case R.id.SETT0002: // 帮助与反馈
                openActivity(FeedBackActy.class);
                break;
            case R.id.SETT0003: // 密码设置
                openActivity(PasswordSettingActivity.class);
                break;
            case R.id.SETT0005: // 登录日志
                openActivity(SafetyLoginLogActivity.class);
                break;
            case R.id.SETT0008: // 我的资料
                openActivity(PersonDataActivity.class);
                break;
            case R.id.SETT0009:
                openActivity(InviteFriendQrcodeActivity.class);
                break;
            case R.id.SETT0010:
                AgreementH5Activity.startAgreement(activity, AgreementH5Activity.TLQB_AGREEMENT);
                break;
            case R.id.SETT0011:
                openActivity(PayCodeSettingActivity.class);
                break;
            case R.id.SETT0012:
                MerchantWebActivity.openWithUrl(activity, AppConstants.joinUsUrl);
                break;
            case R.id.SETT0013:
                openActivity(BillCountActivity.class);
                break;
            case R.id.SETT0014:
                openActivity(AddAccountActivity.class);
                break;
            case R.id.SETT0015:
                openActivity(PersonDataActivity.class);
                break;
            case R.id.COM0001: // QB协议跳转
                // The tag is used as the agreement url only when it is a non-empty String;
                // otherwise the case does nothing.
                if (currentBean != null && !ObjectUtils.isEmpty(currentBean.getTag())
                        && currentBean.getTag() instanceof String) {
                    AgreementH5Activity.startAgreementWithUrl(activity, AgreementH5Activity.CUSTOM_URL, (String) currentBean.getTag());
                }
                break;
            case R.id.THIR0007:
                MerchantWebActivity.openSignedPage(activity, currentBean.getServiceCode(), currentBean.getJumpUrl(),
                        currentBean.getServiceName(), currentBean.getMethodName(), currentBean.getExtConfig());
                break;
            case R.id.THIR0008:
                MerchantWebActivity.openSignedPage(activity, currentBean.getServiceCode(), currentBean.getJumpUrl(),
                        currentBean.getServiceName(), currentBean.getMethodName(), currentBean.getExtConfig());
                break;
            // 我的账户
            case R.id.ACCT0002: // 充值
                RechargeActivity.start(activity);
                break;
            case R.id.ACCT0001:
                app.closeOtherActivities();
                HomeActivity.start(activity, 3);
                break;
            case R.id.ACCT0003: // 提现
                // Cash-out needs real-name verification. After that, the server time request
                // decides in onSuccess whether the cash-out screen opens.
                if (!app.constants.realNameVerified) {
                    Toast.makeText(activity, "您尚未绑实名认证，不能提现。",
                            Toast.LENGTH_LONG).show();
                } else {
                    requestServerTime("getServerTime");
                }
                break;
            case R.id.ACCT0008:
                AddCardActivity.startWithCjfShbh(activity, bean.getServiceCode(), bean.getMerchantNo());
                break;
            case R.id.ACCT1005: // 添加健康卡
                if (!app.constants.realNameVerified) {
                    // The right button opens AddCardActivity with the health-card screen as
                    // "toBackActivity" and closes the current activity. The left button does
                    // nothing.
                    new CustomDialog(activity).showDoubleButtonWithTitles("", "", "您尚未完成实名认证，请先添加银行卡，完成实名认证",
                            "取消", "确定", new CustomDialog.DoubleButtonListener() {
                                @Override
                                public void onRightBtnListener() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("toBackActivity", AddHealthCardActivity.class.getName());
                                    openActivityWithBundle(AddCardActivity.class, bundle, true);
                                }

                                @Override
                                public void onLeftBtnListener() {
                                }
                            });
                } else {
                    openActivity(AddHealthCardActivity.class);
                }
                break;
            case R.id.ACCT1008: // 通联积分
                TonlianIntegralActivity.start(activity);
                break;
            case R.id.ACCT1009: // 通联卡
                TonglianCardActivity.start(activity);
                break;
            case R.id.ACCT1010:
                openActivity(ShitongCardActivity.class);
                break;
            case R.id.ACCT1011: // 健康卡
                HealthCardActivity.start(activity);
                break;
            case R.id.ACCT1014: // 账户安全与认证
                openActivity(MyAuthenticationRevisionActivity.class);
                break;
            case R.id.ACCT1015: // 账户安全与认证
                openActivity(MyAuthenticationRevisionActivity.class);
                break;
            case R.id.ACCT1013: // 账户安全与认证
                openActivity(MyAuthenticationRevisionActivity.class);
                break;
            case R.id.ACCT1024: // 账户安全
                openActivity(SafetyActivity.class);
                break;
            case R.id.ACCT1028: // 添加邮箱
                openActivity(AddEmailActivity.class);
                break;
            case R.id.ACCT1016:
                openActivity(AccountDetailActivity.class);
                break;
            case R.id.ACCT1004:
                Bundle socialBundle = new Bundle();
                socialBundle.putString(AddShitongCardActivity.BIND_CARD_TYPE_KEY, "13");
                openActivityWithBundle(AddShitongCardActivity.class, socialBundle, false);
                break;
            case R.id.ACCT1003:
                // 当通联卡大于5张时,再次绑定需要阻断
                if (CommonUtils.getPrefBoolean(activity, "aipCardNumMaxim")) {
                    CustomDialog.showMessage(activity,
                            "最多支持5张通联卡同时绑定，已超出限制，请先解绑。");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(AddShitongCardActivity.BIND_CARD_TYPE_KEY, "11");
                    openActivityWithBundle(AddShitongCardActivity.class, bundle, false);
                }
                break;
            case R.id.ACCT1022: //登陆密码设置
                openActivityAndFinish(LoginPasswordSettingActivity.class, false);
                break;
            case R.id.ACCT1023: // 无跳转
                break;
            case R.id.ACCT1020:// 支付密码设置
                Bundle paypwdBundle = new Bundle();
                paypwdBundle.putString("toGoActivity", PayPasswordActivity.class.getName());
                // PayPasswordActivity receives its follow-up screen and a type code. ACCT1025
                // opens the same screen with NewPhoneActivity and "0x004".
                paypwdBundle.putString("type", "0x001");
                openActivityWithBundle(PayPasswordActivity.class, paypwdBundle, false);
                break;
            case R.id.ACCT1025: // 更换手机号，先验证支付密码
                Bundle newphoneBundle = new Bundle();
                newphoneBundle.putString("toGoActivity", NewPhoneActivity.class.getName());
                newphoneBundle.putString("type", "0x004");
                openActivityWithBundle(PayPasswordActivity.class, newphoneBundle, false);
                break;
            case R.id.ACCT1026: // 开通通联宝服务
                openActivity(AbleEvviniaActivity.class);
                break;
            case R.id.ACCT1019: // 重置登录密码 或 支付密码
                // Verified users first query the reserved bank card; others go straight to an SMS
                // code. Each reply opens its own reset screen.
                if (app.constants.realNameVerified) {
                    queryPwdBankCard();
                } else {
                    sendSmsCode();
                }
                break;
            case R.id.ACCT1006: // 卡入口
                HLCSupportCardListActivity.start(activity, bean.getServiceCode(), true);
                break;
            case R.id.ACCT1007: // 余额账户
                BalanceAccountActivity.start(activity);
                break;
            case R.id.FIN0001:
                app.closeOtherActivities();
                HomeActivity.start(activity, 2);
                break;
            case R.id.FIN0005:
                SxjProductIntroduceActivity.start(activity);
                break;
            case R.id.FIN0006:
                SxjProductIntroduceActivity.start(activity);
                break;
            case R.id.FIN0007: // 我的资产
                new FinanceQueryCallback(activity, app).queryXzbAssets();
                break;
            case R.id.FIN0008: // 产品
                new FinanceQueryCallback(activity, app).queryFinanceProducts();
                break;
            case R.id.FIN0009: // 交易
                // openTransList must be set before the query starts so the callback can read it
                // when the products arrive.
                FinanceQueryCallback queryCallback = new FinanceQueryCallback(activity, app);
                queryCallback.openTransList = true;
                queryCallback.queryFinanceProducts();
                break;
            case R.id.tv_my_finance:
                XLBMyFinanceActivity.start(activity);
                break;
            case R.id.tv_msg_info:
                NotificationCenterActivity.start(activity);
                break;
            case R.id.HJP0001:
                // Without a sub-app id this behaves like the home tab switch with argument 1. With
                // one, it opens the second-level screen for that sub-app.
                if (ObjectUtils.isEmpty(bean.getSubAppId())) {
                    app.closeOtherActivities();
                    HomeActivity.start(activity, 1);
                } else {
                    HJPSecondActivity.start(activity, 0, bean.getSubAppId());
                }

                break;
            case R.id.HJP0002:
                MSActivity.launch(activity);
                break;
            case R.id.HJP0003:
                // The user id is appended directly to the configured url.
                String safeLogin = AppConstants.safeLoginUrl + app.constants.userId;
                MerchantWebActivity.openWithUrl(activity, safeLogin);
                break;
            case R.id.ACCT1029:
                Bundle budgetbundle = new Bundle();
                budgetbundle.putString("type", "1");
                openActivityWithBundle(BudgetDetailActivity.class, budgetbundle, false);
                break;
            case R.id.ACCT1030:
                Bundle nextbudgetbundle = new Bundle();
                nextbudgetbundle.putString("type", "2");
                openActivityWithBundle(BudgetDetailActivity.class, nextbudgetbundle, false);
                break;
            case R.id.ACCT1031: // 优惠券
                MyCouponsListActivity.start(activity);
                break;
            case R.id.ACCT1032:
                new RepaymentCardChecker(activity).startCheck();
                break;
            // 默认，超链跳转
            default:
                // Unmatched ids, including 0 from a failed name lookup, open a signed page when
                // both the service code and the jump url exist, or a plain page with only a jump
                // url. With neither, nothing happens.
                if (!ObjectUtils.isEmpty(currentBean.getServiceCode())
                        && !ObjectUtils.isEmpty(currentBean.getJumpUrl())) {
                    MerchantWebActivity.openSignedPage(activity, currentBean.getServiceCode(), currentBean
                                    .getJumpUrl(),
                            currentBean.getServiceName(), currentBean.getMethodName(), currentBean.getExtConfig());
                } else if (!ObjectUtils.isEmpty(currentBean.getJumpUrl())) {
                    MerchantWebActivity.openWithUrl(activity, currentBean.getJumpUrl());
                }
                break;
        }
    }


    /**
     * 以 http 开头时打开网页，否则弹框提示
     */
    private void showResultOrWeb(String url) {
        // The "http" prefix also covers "https". Any other text, including a null or empty
        // message, is shown in a dialog as it is.
        if (!ObjectUtils.isEmpty(url) && url.startsWith("http")) {
            AgreementH5Activity.startAgreementWithUrl(activity, AgreementH5Activity.CUSTOM_URL, url);
        } else {
            CustomDialog.showMessage(activity, url);
        }
    }

    /**
     * 获取服务器时间
     */
    private void requestServerTime(String requestTag) {
        // The tag given here comes back to onSuccess; ACCT0003 passes "getServerTime".
        WalletApi.invokeR1006_0001_27(activity, new JsonObject(), new ActionResponseHandler(this, requestTag));
    }

    /**
     * 查询用户的缴费历史标签
     */
    private void loadUserTags() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", app.constants.userId);
        // Goes through the SOA gateway instead of WalletApi. The reply arrives under
        // "doGetTagsById".
        ServiceGateway.getTagsById(activity, params, new SoaResponseHandler(this, "doGetTagsById"));
    }

    /**
     * 查询重置支付密码时预留的卡信息
     */
    private void queryPwdBankCard() {
        JsonObject header = new JsonObject();
        header.put("USER_ID", app.constants.userId);
        // The reply under "getPwdBankCard" opens the safety-verification reset screen with the
        // card details.
        WalletApi.invokeR4001_0001_12(activity, header, new ActionResponseHandler(this, "getPwdBankCard"));
    }

    /**
     * 重置登录密码的短信验证码获取 方式
     */
    private void sendSmsCode() {
        JsonObject header = new JsonObject();
        // Sends the phone number, a fixed SMS type and the user id. The reply under "sendSM" opens
        // the SMS reset screen.
        header.put("SJHM", app.constants.phoneNumber);
        header.put("DXLX", "qb24");
        header.put("YHBH", app.constants.userId);
        WalletApi.invokeR1013_0000_01(activity, header, new ActionResponseHandler(this, "sendSM"));
    }

    @Override
    public void onRequestStart() {
        // Every request made through this object shows the loading dialog until onRequestFinish.
        activity.showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        // Paired with onRequestStart so the loading dialog closes after each request.
        activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String requestTag) {
        if ("getServerTime".equals(requestTag)) {
            // The server time is formatted to HH:mm and parsed again, so all three dates share one
            // day and only the clock time is compared. Example: 23:45 is after 23:30 and 06:59 is
            // before 7:00, so both show the dialog. Exactly 7:00 or 23:30 is neither, so cash-out
            // opens.
            String serverTimeStr = response.getString("HTSJ");
            // 只保留服务器时间的时分
            serverTimeStr = DateTimeUtils.formatDate("HH:mm", DateTimeUtils.parseDate(DateTimeUtils.DATE_TIME_PATTERN, serverTimeStr));
            Date serverTime = DateTimeUtils.parseDate("HH:mm", serverTimeStr);
            Date startTime = DateTimeUtils.parseDate("HH:mm", "7:00");
            Date endTime = DateTimeUtils
                    .parseDate("HH:mm", "23:30");
            if (serverTime.before(startTime) || serverTime.after(endTime)) {
                new CustomDialog(activity).showSingleButton("", "", "试运营阶段提现开放时间\n7:00-23:30", "知道了", new CustomDialog.SingleButtonListener() {
                    @Override
                    public void onOkListener() {

                    }
                });
            } else {
                CashOutActivity.startCashOut(activity);
            }
        } else if ("doGetTagsById".equals(requestTag)) {
            // Scans every history's tagItems and stops both loops at the first item whose billKey
            // is non-empty. Example: one history with items billKey "" and "A" gives true. An
            // empty history list gives false.
            JsonArray areas = response.getJsonArray("historys");
            // 是否存在带 billKey 的缴费历史
            boolean isAreas;
            if (areas.length() != 0) {
                isAreas = false;
                for (int i = 0; i < areas.length(); i++) {
                    JsonArray areasData = areas.getJsonObject(i).getJsonArray("tagItems");
                    for (int j = 0; j < areasData.length(); j++) {
                        if (!ObjectUtils.isEmpty(areasData.getJsonObject(j).getString("billKey"))) {
                            isAreas = true;
                            break;
                        } else {
                            isAreas = false;
                        }
                    }
                    if (isAreas) {
                        break;
                    }
                }
            } else {
                isAreas = false;
            }

            // Default area name, replaced by the current bean's tag when that tag is a non-empty
            // String other than the city-picker placeholder.
            String areaName = "上海市";

            if(currentBean!= null && !ObjectUtils.isEmpty(currentBean.getTag()) && !"选择城市".equals(currentBean.getTag()) && currentBean.getTag() instanceof String){
                areaName = (String) currentBean.getTag();
            }

            // Both branches save the area name and clear the area id. Only the entrance screen
            // also gets them as extras.
            if (isAreas) {
                openActivity(UtilityHistoryActivity.class);
                CommonUtils.setPrefString(activity, "SDMAreaName", areaName);
                CommonUtils.setPrefString(activity, "SDMAreaId", "");
            } else {
                Bundle em = new Bundle();
                CommonUtils.setPrefString(activity, "SDMAreaName", areaName);
                CommonUtils.setPrefString(activity, "SDMAreaId", "");
                em.putString("mAreaName", areaName);
                em.putString("mAreaId", "");
                openActivityWithBundle(UtilityEntranceActivity.class, em, false);
            }
        } else if ("doFunctionMappingParams".equals(requestTag)) {
            // The bean is built from the reply, but its name comes from functionCode as it stands
            // when the reply arrives.
            ServiceFunction bean = new ServiceFunction(response);
            bean.setFunctionName(functionCode);
            dispatchBean(bean);
        } else if ("getPwdBankCard".equals(requestTag)) {
            // An empty reserved phone in the reply falls back to the user's own phone number.
            String phone = response.getString("MOBILE_NO");
            Bundle bundle = new Bundle();
            bundle.putString("bankcard", response.getString("CARD_NO"));
            bundle.putString("bankname", response.getString("BANK_NAME"));
            bundle.putString("banktype", response.getString("ACCOUNT_TYPE"));// 银行卡类型
            bundle.putString("name", app.constants.realName);
            bundle.putString("phone", ObjectUtils.isEmpty(phone) ? app.constants.phoneNumber : phone);// 预留手机号
            openActivityWithBundle(ResettingBySafetyVerificationActivity.class, bundle, false);
        } else if ("sendSM".equals(requestTag)) {
            Bundle bundle = new Bundle();
            // Passes the reply's FSLS value on to the SMS reset screen.
            bundle.putString("FSLS", response.getString("FSLS"));
            openActivityWithBundle(ResettingBySecuritySmsActivity.class, bundle, false);
        } else if("browseLogin".equals(requestTag)) {
            // 浏览登录返回后重新跳转
            app.constants.browseUserId = response.getString("userId");
            // The reply id fills both browseUserId and userId, then the stored bean is dispatched
            // again. If that id is empty, dispatchBean requests another device login.
            app.constants.userId = response.getString("userId");
            dispatchBean(currentBean);
        }
    }

    @Override
    public void onFailure(JsonObject response, String requestTag) {
        // A failed function lookup may return a url as its message, which showResultOrWeb opens as
        // a page. All other failures show the message in a dialog.
        if ("doFunctionMappingParams".equals(requestTag)) {// 根据功能码在功能表中查询不到的情况
            showResultOrWeb(response.getString("message"));
        } else {// 从后台接口返回message
            CustomDialog.showMessage(activity, response.getString("message"));
        }
    }

    @Override
    public void onResponse(String requestTag) {

    }

    protected void openActivity(Class<?> targetActivity) {
        // Opens the target without finishing the current activity.
        openActivityAndFinish(targetActivity, false);
    }

    protected void openActivityAndFinish(final Class<?> targetActivity, final boolean isCloseCurrent) {
        // Posting to the UI thread lets reply callbacks call this whatever thread they run on.
        // When isCloseCurrent is true, finish comes after startActivity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(activity, targetActivity);
                activity.startActivity(intent);
                if (isCloseCurrent) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Same as openActivityAndFinish, except a non-null bundle is attached as intent extras.
     */
    private void openActivityWithBundle(final Class<?> targetActivity, final Bundle bundle, final boolean isCloseCurrent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(activity, targetActivity);

                if (bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivity(intent);
                if (isCloseCurrent) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 以设备信息进行浏览登录
     */
    private void requestDeviceLogin() {
        JsonObject reqParams = new JsonObject();
        // Sends the Android ID and other device fields to log in without an account. The root flag
        // is sent as the string "true" or "false", and the reply comes back under "browseLogin".
        String ANDROID_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        reqParams.put("deviceId", ANDROID_ID);
        reqParams.put("loginAccountType", "1");
        reqParams.put("osType", "1");
        reqParams.put("osVersion", DeviceInfo.getOsVersion());
        reqParams.put("brand", Build.BRAND);
        reqParams.put("phoneModel", Build.MODEL);
        reqParams.put("imei", DeviceInfo.getImei(activity));
        reqParams.put("imsi", DeviceInfo.getImsi(activity));
        reqParams.put("mac", DeviceInfo.getMacAddress(activity));
        reqParams.put("isRoot", DeviceInfo.isRooted()+"");
        reqParams.put("terminalType", "00");
        reqParams.put("loginIp", NetworkUtil.getIpAddress(activity));

        WalletApi.invokeR1008_1001_06(activity, reqParams, new ActionResponseHandler(this, "browseLogin"));
    }
}
