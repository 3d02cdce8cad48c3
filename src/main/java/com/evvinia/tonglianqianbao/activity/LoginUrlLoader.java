/*
 * Requests a login URL for the given mobile number as soon as it is constructed. The owning
 * activity's loading dialog is shown and hidden around the request. On success the hex-encoded
 * "reqUrl" is decoded into text and opened in MerchantWebActivity. On failure the server's
 * "message" is shown in a dialog.
 */
package com.evvinia.tonglianqianbao.activity;

import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.httpclient.crypto.HexUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class LoginUrlLoader implements ApiCallback {

    private BaseActivity activity;
    private String mobileNo;

    public LoginUrlLoader(BaseActivity activity, String mobileNo) {
        this.activity = activity;
        this.mobileNo = mobileNo;
        // The request starts inside the constructor, so creating an instance is enough to start
        // the flow and no further call is needed.
        requestLoginUrl();
    }

    private void requestLoginUrl() {
        JsonObject jo = new JsonObject();
        jo.put("mobileno", mobileNo);
        jo.put("cooperationChannel", "01");
        WalletApi.getLoginUrl(activity, jo, new ActionResponseHandler(this, "doGetLoginUrl"));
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
    public void onSuccess(JsonObject response, String action) {
        String url = response.optString("reqUrl");
        // Each pair of hex digits in "reqUrl" becomes one byte. The bytes are then read with the
        // platform default charset, so for example "6162" becomes "ab".
        byte[] data = HexUtils.hexToBytes(url);
        String res = new String(data);
        MerchantWebActivity.openWithUrl(activity, res);
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    @Override
    public void onResponse(String action) {

    }
}
