/*
 * Sends two wallet API queries for a host activity and handles their replies, acting as its own
 * ApiCallback. Each query wraps this object in an ActionResponseHandler with a method tag, and
 * onSuccess branches on that tag. The product reply opens either the transaction list or the info
 * screen for the first matching product, chosen by the public openTransList flag. The assets reply
 * opens XLBHomeActivity when it holds any entries. onRequestStart and onRequestFinish show and
 * dismiss the host's loading dialog, and a failure shows the reply's message in a dialog.
 */
package com.evvinia.tonglianqianbao.activity.base;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBFinanceInfoActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBTransListActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.XLBHomeActivity;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

public class FinanceQueryCallback implements ApiCallback {

    private BaseActivity activity;
    private AipApplication app;
    /**
     * Read only when the product reply arrives, so callers must set it before
     * queryFinanceProducts' reply comes back; true sends the user to LCBTransListActivity instead
     * of LCBFinanceInfoActivity.
     */
    public boolean openTransList = false;

    public FinanceQueryCallback(BaseActivity activity, AipApplication app) {
        this.activity = activity;
        this.app = app;
    }

    public void queryFinanceProducts() {
        JsonObject param = new JsonObject();
        param.put("", app.constants.userId);
        // Sends the current time in the compact date pattern alongside the user id.
        param.put("", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
        // The tag given to the handler is the same string onSuccess compares against; renaming one
        // without the other makes the reply fall through both branches and do nothing.
        WalletApi.invokeR1007_0000_00(activity, param, new ActionResponseHandler(this, "doFinanceProduct"));
    }

    public void queryXzbAssets() {
        JsonObject param = new JsonObject();
        param.put("", app.constants.userId);
        WalletApi.invokeR1007_0001_03(activity, param, new ActionResponseHandler(this, "xzbAssetsInfo"));
    }

    @Override
    public void onRequestStart() {
        activity.showLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject result, String method) {
        JsonArray products;
        if ("doFinanceProduct".equals(method)) {
            FinanceProductVo financeProduct = null;
            products = result.getJsonArray("");
            // An empty or missing array ends this branch with no screen opened and no message
            // shown.
            if (!ObjectUtils.isEmpty(products) && products.length() > 0) {
                // Only the first entry whose LCBK matches is used; the break skips any later
                // matches.
                for (int i = 0; i < products.length(); i++) {
                    FinanceProductVo candidate = new FinanceProductVo(2, products.getJsonObject(i));
                    if ("".equalsIgnoreCase(candidate.getLCBK())) {
                        financeProduct = candidate;
                        break;
                    }
                }

                // No matching product returns silently, leaving the user on the current screen.
                if (financeProduct == null) {
                    return;
                } else if (openTransList) {
                    LCBTransListActivity.start(activity, financeProduct.getLCJG(), "");
                } else {
                    LCBFinanceInfoActivity.start(activity, financeProduct.getLCJG(), financeProduct.getLCSH(),
                            financeProduct.getCPDM());
                }
            }
        } else if ("xzbAssetsInfo".equals(method)) {
            products = result.getJsonArray("");
            // Any non-empty array leads to XLBHomeActivity whatever its entries hold; an empty or
            // missing array shows a message dialog instead.
            if (!ObjectUtils.isEmpty(products) && products.length() > 0) {
                for (int i = 0; i < products.length(); i++) {
                    JsonObject xzbAssets = products.getJsonObject(i);
                    if (xzbAssets != null && "".equals(xzbAssets.getString(""))) {
                        break;
                    }
                }
                XLBHomeActivity.start(activity);
            } else {
                CustomDialog.showMessage(activity, "");
            }
        }
    }

    @Override
    public void onFailure(JsonObject error, String method) {
        // The same dialog handles failures from both queries and reads the error's message field.
        CustomDialog.showMessage(activity, error.getString("message"));
    }

    @Override
    public void onRequestFinish() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onResponse(String method) {
        activity.showShortToast(R.string.cancel);
    }

}
