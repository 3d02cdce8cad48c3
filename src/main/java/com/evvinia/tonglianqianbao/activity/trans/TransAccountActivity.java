/*
 * Entry screen for transfers: a row to transfer to an account, a row to pick a phone contact, and
 * a list of past transfer contacts fetched from the server on each onResume. Every action first
 * needs app.constants.authLevel of at least 3; otherwise a dialog points to
 * MyAuthenticationRevisionActivity. Tapping a history row of contact type 2 starts a chain of
 * requests, server time then authentication, whose replies meet in onSuccess by tag before
 * TransAccountHistoryActivity opens; other rows open it at once. A row shows a sign when its key
 * is in a per-login cached key array, and tapping the row removes that key.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.TransHistoryAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.AccountStatus;
import com.evvinia.tonglianqianbao.adapter.bean.AdapterTransHistoryVo;
import com.evvinia.tonglianqianbao.adapter.bean.SortModel;
import com.evvinia.tonglianqianbao.constant.UserInfo2;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransAccountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {

    private RelativeLayout cashRow;
    private RelativeLayout contactRow;
    private ListView historyListView;
    private TransHistoryAdapter historyAdapter;
    private List<AdapterTransHistoryVo> historyList = new ArrayList<AdapterTransHistoryVo>();
    private AipApplication app;


    /**
     * Request code used to match the ContactPersonActivity result in onActivityResult.
     */
    private final int requestCodeContact = 1001;

    /**
     * History row waiting for the server time and authentication replies; set before
     * requestServerTime so the authenticationQuery branch can open it.
     */
    private AdapterTransHistoryVo selectedHistory = null;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_trans_account, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.trans_title);
		app = (AipApplication) getApplication();

        cashRow = findViewById(R.id.rl_trans_account);
        contactRow = findViewById(R.id.rl_location_contact);
        historyListView = findViewById(R.id.lv_history_info);
        historyListView.setOnItemClickListener(this);


        cashRow.setOnClickListener(this);
        contactRow.setOnClickListener(this);

        historyAdapter = new TransHistoryAdapter(context, historyList);
        historyListView.setAdapter(historyAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the history rows and their signs after returning from
        // a transfer screen.
        requestContractList();
    }

    private void requestContractList() {
        JsonObject params = new JsonObject();
        params.put("YHBH", app.constants.userId);
        // Only the first page of 20 rows is requested, so contacts beyond it are not listed.
        params.put("DQYM", 1);//请求第一页
        params.put("MYTS", 20);//每页二十条
        WalletApi.getContractList(context, params, new ActionResponseHandler(this, "getContractList"));
    }

    private void requestServerTime() {
        JsonObject params = new JsonObject();
        // Sent with no parameters; the reply carries the server's time in HTSJ.
        WalletApi.getServerTime(context, params, new ActionResponseHandler(this,"getServerTime"));
    }

    private void requestAuthentication() {
        JsonObject params = new JsonObject();
        params.put("YHBH", app.constants.userId);
        WalletApi.invokeR1006_0001_08(context, params, new ActionResponseHandler(this, "authenticationQuery"));
    }

    @Override
    public void onClick(View view) {
        long safetyLevel = app.constants.authLevel;
        // The locally cached level gates both rows; below 3 only the dialog is shown.
        if (safetyLevel < 3) {
            showAuthRequiredDialog();
        } else {
            switch (view.getId()) {
                case R.id.rl_trans_account:
                    openActivity(TransToAccountActivity.class);
                    break;
                case R.id.rl_location_contact:
                    Intent intent = new Intent(this, ContactPersonActivity.class);
                    // The picked contact comes back in onActivityResult under this request code.
                    startActivityForResult(intent, requestCodeContact);
                    break;
                default:
                    break;
            }
        }
    }

    private void showAuthRequiredDialog() {
        new CustomDialog(context).showDoubleButtonWithTitles("", "",
                "转账功能仅向中级以上认证用户开放 请提升您的认证等级",
                "取消",
                "去认证", new CustomDialog.DoubleButtonListener() {
            @Override
            public void onRightBtnListener() {
                openActivity(MyAuthenticationRevisionActivity.class);
            }

            @Override
            public void onLeftBtnListener() {

            }
        });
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
    public void onSuccess(JsonObject response, String tag) {
        if ("getContractList".equals(tag)) {
            //获取本地通讯key集合
            JsonArray transMoneyKey = CacheUtils.readJsonArray("notifiTransMoneyKeys" + UserInfo2.lastLoginName);
            //通讯录数据
            JsonArray contactArray = response.getJsonArray("LXRLB");

            // A reply without LXRLB leaves the previous list on screen untouched.
            if (contactArray != null) {
                historyList.clear();
                for (int i = 0; i < contactArray.length(); i++) {
                    AdapterTransHistoryVo vo = new AdapterTransHistoryVo();
                    vo.setData(contactArray.getJsonObject(i));
                    vo.setShowSign(transMoneyKey == null ? false : containsKey(transMoneyKey, vo.getContactType() + "|" + vo.getId()));
                    historyList.add(vo);
                }
                historyAdapter.notifyDataSetChanged();
            }
        } else if ("getServerTime".equals(tag)) {
            String date = response.getString("HTSJ");
            //需求：转账功能在7:00-23:30之间可用
            Date serverDate = DateTimeUtils.parseDate(DateTimeUtils.DATE_TIME_PATTERN, date);
            String timeStr = DateTimeUtils.formatDate("HH:mm", serverDate);
            Date serverTime = DateTimeUtils.parseDate("HH:mm", timeStr);
            Date startTime = DateTimeUtils.parseDate("HH:mm", "7:00");
            Date endTime = DateTimeUtils.parseDate("HH:mm", "23:30");
            // Both limits are inclusive and seconds are dropped: 23:30:40 becomes 23:30 and
            // passes, while 23:31 and 6:59 show the closed-hours dialog.
            if (serverTime.before(startTime) || serverTime.after(endTime)){
                //不在时间范围内
                new CustomDialog(context).showSingleButton("",
                        "",
                        "试运营阶段转账\n开放时间\n" +
                        "7:00-23:30",
                        "知道了",
                        new CustomDialog.SingleButtonListener() {
                            @Override
                            public void onOkListener() {

                            }
                        });
            } else {
                //请求认证信息
                requestAuthentication();
            }
        } else if ("authenticationQuery".equals(tag)) {
            AccountStatus authInfo = new AccountStatus(response);
            // A server-side check on top of the local authLevel check; only a queue limit of 3 or
            // more lets the transfer go on.
            if (authInfo.getQueueLimit() >= 3) {
                if (selectedHistory != null) {
                    TransAccountHistoryActivity.start(this, selectedHistory);
                } else {
                    // Without a waiting history row the flow goes to TransToCardActivity instead.
                    openActivity(TransToCardActivity.class);
                }
            } else {
                new CustomDialog(context).showDoubleButtonWithTitles("", "",
                        "账户尚未达到实名认证要求，请完成高级安全认证后使用钱包余额",
                        "取消",
                        "去认证",
                        new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                openActivity(MyAuthenticationRevisionActivity.class);
                            }

                            @Override
                            public void onLeftBtnListener() {

                            }
                        });
            }
        }

    }

    /**
     * Linear search over the cached keys; an exception while reading an entry is logged and
     * counted as not found.
     */
    private boolean containsKey(JsonArray keys, String key) {
        try {
            for (int i = 0; i < keys.length(); i++) {
                if (key.equals(keys.getString(i))) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.i("TransAccountActivity", String.valueOf(ex.getMessage()));
        }
        return false;
    }

	@Override
	public void onFailure(JsonObject response, String tag) {
		// Either request chain stops here on failure, showing the server's message field.
		CustomDialog.showMessage(context, response.getString("message"));
	}

	@Override
	public void onResponse(String tag) {
		showToast(R.string.cancel);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        long safetyLevel = app.constants.authLevel;
        if (safetyLevel < 3) {
            showAuthRequiredDialog();
            return;
        }

        // Type-2 rows go through the server time and authentication chain in onSuccess; other
        // types open the history screen at once.
        if (historyList.get(position).getContactType() == 2) {
            selectedHistory = historyList.get(position);
			requestServerTime();
        } else {
            TransAccountHistoryActivity.start(this, historyList.get(position));
        }

        // The sign is cleared right after the tap, on whichever path was taken, both on screen and
        // in the cache.
        if (historyList.get(position).isShowSign()) {
            historyList.get(position).setShowSign(false);
            historyAdapter.notifyDataSetChanged();

            //清除转账监听Key
            try {
                JsonArray transMoneyKey = CacheUtils.readJsonArray("notifiTransMoneyKeys" + UserInfo2.lastLoginName);
                if (transMoneyKey != null && transMoneyKey.length() > 0) {
                    JsonArray moneyKeyNew = new JsonArray();
                    // Rebuilds the cached array without any entry equal to this row's key, then
                    // saves it under the same per-login name.
                    String clearKey = historyList.get(position).getContactType() + "|"+ historyList.get(position).getId();
                    for (int i = 0; i < transMoneyKey.length(); i++) {
                        if (clearKey != null && !clearKey.equals(transMoneyKey.getString(i))) {
                            moneyKeyNew.add(transMoneyKey.getString(i));
                        }
                    }
                    CacheUtils.saveJsonArray("notifiTransMoneyKeys" + UserInfo2.lastLoginName, moneyKeyNew);
                }
            } catch (Exception ex) {
                Log.i("TransAccountActivity", ex.getMessage());
                // On any failure the whole key array for this login is replaced by an empty one,
                // so no row shows a sign after the next reload.
                CacheUtils.saveJsonArray("notifiTransMoneyKeys" + UserInfo2.lastLoginName, new JsonArray());
            }
        }

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled; a cancelled contact pick does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeContact) {
                if (data != null) {
                    SortModel tmpContactPerson = (SortModel) data.getSerializableExtra("contactPersonData");
                    if (tmpContactPerson != null) {
                        String phoneNum = tmpContactPerson.getPhone();
                        // The contact's number is normalized by PhoneUtil before going to
                        // TransToAccountActivity as phoneNum.
                        String formatPhoneNum = PhoneUtil.normalizePhone(phoneNum);
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNum", formatPhoneNum);
                        openActivity(TransToAccountActivity.class, bundle, false);
                    }
                }

            }
        }
    }



	/**
	 * Starts this screen from any Context; nothing is returned to the caller.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context,TransAccountActivity.class);
		context.startActivity(intent);
	}
}
