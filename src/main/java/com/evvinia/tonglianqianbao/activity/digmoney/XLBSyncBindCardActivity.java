/*
 * Confirms the user's bound card and syncs it with the server. When no cardNo extra is given, it
 * asks the server with CZBZ "1". If SFYZ is "0", the reply fills cardName, cardNo and the hint.
 * The user then types the card number, and onClick sends the CZBZ "2" sync only on an exact match
 * with cardNo. After a successful sync, the redemption flow shows a message. Otherwise a
 * two-button dialog appears, and its right button picks change card or the hint screen with the
 * same rule XLBSHBankActivity uses, based on the amounts carried in.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 同步上海银行绑定的银行卡信息
 *
 * */
public class XLBSyncBindCardActivity extends BaseActivity implements OnClickListener, ApiCallback
{
    /** 展示结果 **/
    private TextView hintView;

    /** 同步信息 **/
    private Button syncButton;

    /** 输入更新的卡号 **/
    private EditText cardInput;

    /**
     * Comes from the extra or from the verify reply. onClick compares the typed number against it.
     */
    private String cardNo;

    private String cardName;

    /**
     * Set in onClick just before syncBankCard reads it.
     */
    private String inputCardNo;

    private AipApplication app;

    private String phoneNo;

    /**
     * 是否赎回发起同步标志
     * */
    private boolean isRedemFlow = false;

    /**
     * 银行余额
     **/
    private long bankMoney = 0;

    /**
     * 可用赎回份额
     **/
    private long availableLimit = 0;

    /**
     * 可用余额
     **/
    private long availableBalance = 0;

    /**
     * 上海银行理财
     **/
    private String financeCode = "";

    @Override
    public void initContentView()
    {
        setContentViewWithTitlebar(R.layout.activity_xlb_change_bind_card, 3);
    }

    @Override
    public void setUpViews()
    {
        app = (AipApplication) getApplication();

        getTitlebarView().setTitle("更换绑定银行卡");

        hintView = findViewById(R.id.tv_card_hint);

        syncButton = findViewById(R.id.btn_sync);
        syncButton.setOnClickListener(this);

        cardInput = findViewById(R.id.et_sync_card);

        if (getIntent().getExtras() != null)
        {
            /** 银行卡号 **/
            cardNo = getIntent().getStringExtra("cardNo");

            /** 银行卡名称 **/
            cardName = getIntent().getStringExtra("cardName");

            /** 预留手机号码 **/
            phoneNo = getIntent().getStringExtra("phoneNo");

            /** 是否赎回流程发起 **/
            isRedemFlow = getIntent().getBooleanExtra("isRedemFlow", false);

            /** 上海银行理财余额 **/
            bankMoney = getIntent().getLongExtra("bankMoney", 0);

            /** 可赎回份额 **/
            availableLimit = getIntent().getLongExtra("KYJJFE", 0);

            /** 可用余额 **/
            availableBalance = getIntent().getLongExtra("KYYE", 0);

            /** 上海银行理财编号 **/
            financeCode = getIntent().getStringExtra("LCSH");

            // Queries the server only when no card number was passed. Otherwise the hint text is
            // left as the layout has it.
            if (ObjectUtils.isEmpty(cardNo))
            {
                verifyBindCard();
            }
        }
    }

    /**
     * Sends the sync request with CZBZ "2" and the typed card.
     * verifyBindCard uses CZBZ "1" for the lookup.
     */
    private void syncBankCard()
    {
        // inputCardNo is sent as XYHKH.
        JsonObject params = new JsonObject();

        params.put("YHBH", app.constants.userId);
        params.put("XYHKH", inputCardNo);
        params.put("CZBZ", "2");

        WalletApi.invokeR1007_0001_21(activity, params, new ActionResponseHandler(this,
                "doSyncBankcard"));
    }

    private void verifyBindCard()
    {
        JsonObject params = new JsonObject();
        params.put("YHBH", app.constants.userId);
        params.put("CZBZ", "1");

        WalletApi.invokeR1007_0001_21(activity, params, new ActionResponseHandler(this,
                "doVerifyBindCardFromSHBank"));
    }

    @Override
    public void onRequestStart()
    {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish()
    {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject json, String action)
    {
        // isRedemFlow comes from the extra and decides which follow-up the user sees.
        if ("doSyncBankcard".equals(action))
        {
            // 赎回或更换绑定卡
            if (isRedemFlow)
            {
                // 赎回
                CustomDialog.showMessage(activity, "绑定银行卡信息已经更新，可以重新赎回");
            }
            else
            {
                // 更换绑定卡
                new CustomDialog(activity).showDoubleButton("", "取消", "继续换卡",
                        new CustomDialog.DoubleButtonListener()
                        {
                            @Override
                            public void onRightBtnListener()
                            {
                                // 更换绑定卡
                                if (bankMoney == 0 && availableLimit == 0)
                                {
                                    XLBChangeCardActivity.start(activity, cardNo, phoneNo, financeCode);
                                    finish();
                                }
                                else
                                {
                                    // 赎回
                                    XLBSHBankHintActivity.startActivity(activity, availableBalance);
                                    finish();
                                }
                            }

                            @Override
                            public void onLeftBtnListener()
                            {
                                // 取消
                            }
                        });
            }
        }
        else if ("doVerifyBindCardFromSHBank".equals(action))
        {
            // SFYZ "0" means the server gave a card to confirm. Any other value only shows a
            // toast, and cardNo stays empty.
            if ("0".equals(json.getString("SFYZ")))
            {
                // 获取上海银行绑定卡号
                cardName = json.getString("YHMC");

                cardNo = json.getString("YHKH");

                // For "123456789", the hint is cardName followed by "(尾号6789)". A card number of
                // four characters or fewer is stored, but the hint does not change.
                if (cardNo.length() > 4)
                {
                    hintView.setText(cardName + "(尾号" + cardNo.substring(cardNo.length() - 4) + ")");
                }
            }
            else
            {
                showShortToast("查询上海银行绑定的卡信息与通联系统卡一致,无须更新");
            }
        }
    }

    @Override
    public void onFailure(JsonObject json, String action)
    {
        CustomDialog.showMessage(activity, json.getString("message"));
    }

    @Override
    public void onResponse(String action)
    {
        this.showShortToast(R.string.cancel);
    }

    @Override
    public void onClick(View v)
    {
        // Leading and trailing spaces are trimmed, but spaces inside the number are not.
        inputCardNo = cardInput.getText().toString().trim();

        // An exact string match is required. If cardNo is still null, equals returns false and the
        // error message shows.
        if (inputCardNo.equals(cardNo))
        {
            syncBankCard();
        }
        else
        {
            CustomDialog.showMessage(activity, "您输入的银行卡信息有误");
        }
    }

    /**
     * Extra keys must match those read in setUpViews. The balance travels as "bankMoney".
     */
    public static void startActivity(Activity activity, String cardName, String cardNo,
            String phoneNo, boolean isRedemFlow, long balance, long availableLimit,
            long availableBalance, String financeCode)
    {
        // Amounts are stored as longs and read back with getLongExtra, defaulting to 0.
        Intent i = new Intent(activity, XLBSyncBindCardActivity.class);
        i.putExtra("cardName", cardName);
        i.putExtra("cardNo", cardNo);
        i.putExtra("phoneNo", phoneNo);
        i.putExtra("isRedemFlow", isRedemFlow);
        i.putExtra("bankMoney", balance);
        i.putExtra("KYJJFE", availableLimit);
        i.putExtra("KYYE", availableBalance);
        i.putExtra("LCSH", financeCode);
        activity.startActivity(i);
    }
}
