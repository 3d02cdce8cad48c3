/*
 * Gates entry to the card repayment activity. startCheck requires a real-name-verified user;
 * otherwise it shows a dialog whose right button opens AddCardActivity. For verified users it
 * requests the user's repayment cards, and on success it starts FLTCCPActivity with the BANKCARD
 * array under ZHXX passed as a JSON string. Loading dialogs and error messages are shown on the
 * activity given to the constructor.
 */
package com.evvinia.tonglianqianbao.activity.fltbonus;

import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 还款卡检查器
 */
public class RepaymentCardChecker implements ApiCallback {
    private final String TAG = RepaymentCardChecker.class.getSimpleName();
    private BaseActivity activity = null;
    private AipApplication app = null;

    public RepaymentCardChecker(BaseActivity activity){
        this.activity = activity;
        // The application is read from the activity so that the constants holding the verification
        // flag and user number are available.
        this.app = ((AipApplication) activity.getApplication());
    }

    public void startCheck(){
        if(app.constants.realNameVerified) {
            queryRepaymentCard();
        } else {
            new CustomDialog(activity).showDoubleButtonWithSubtitle(
                    "", "此服务需先进行身份实名", "取消", "去认证", new CustomDialog.DoubleButtonListener() {
                @Override
                public void onLeftBtnListener() {
                    // DO NOTHING
                }

                @Override
                public void onRightBtnListener() {
                    AddCardActivity.start(activity);
                }
            });
        }
    }

    private void queryRepaymentCard(){
        JsonObject json = new JsonObject();
        json.put("YHBH", app.constants.userId);
        // This is the only request sent, so onSuccess does not check its tag.
        WalletApi.queryFLTRepaymentCardInfo(activity, json, new ActionResponseHandler(this, "queryFLTRepaymentCardInfo"));
    }

    @Override
    public void onRequestStart() {
        activity.showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject json, String method) {
            // Stays empty when ZHXX is missing or empty, or when BANKCARD is missing or has no
            // entries; FLTCCPActivity is started on every success, with either the empty string or
            // the array text.
            String creditCardJSON = "";
            JsonObject bankcardJsonInfo = json.getJsonObject("ZHXX");
            if(!ObjectUtils.isEmpty(bankcardJsonInfo)){
                JsonArray cardList = bankcardJsonInfo.getJsonArray("BANKCARD");
                if(!ObjectUtils.isEmpty(cardList) && cardList.length() > 0) {
                    creditCardJSON = cardList.toString();
                }
            }
            FLTCCPActivity.start(activity, creditCardJSON);
    }

    @Override
    public void onFailure(JsonObject json, String method) {
        // A failure shows the server message and does not start the activity.
        CustomDialog.showMessage(activity, json.getString("message"));
    }

    @Override
    public void onResponse(String s) {

    }
}
