/*
 * Shows a hint before the bound card is changed. It formats the "zzc" amount into a string
 * resource and loads a bundled HTML page into a WebView. The one button opens
 * XLBTransferInOutActivity with true and closes this screen.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

/**
 * 展示上海银行赎回提示
 */
public class XLBSHBankHintActivity extends BaseActivity implements OnClickListener
{
    // 提示语
    private TextView hintView;

    private WebView hintWebView;

    private Button redeemButton;

    @Override
    public void initContentView()
    {
        setContentViewWithTitlebar(R.layout.activity_xlb_shbank_hint, 3);
    }

    @Override
    public void setUpViews()
    {
        getTitlebarView().setTitle("更换绑定银行卡");

        hintView = findViewById(R.id.tv_hint);

        redeemButton = findViewById(R.id.btn_redeem);

        hintWebView = findViewById(R.id.wv_hint_info);

        redeemButton.setOnClickListener(this);

        // Stays 0 when there are no extras, so the hint then shows a zero amount.
        long balance = 0;
        
        if(getIntent().getExtras() != null)
        {
        	balance = getIntent().getLongExtra("zzc", 0);
        }

        // The xlb_shbank_hint_one resource must hold one string placeholder for the converted
        // amount.
        hintView.setText(String.format(getString(R.string.xlb_shbank_hint_one),
                MoneyFormat.fenToYuan(balance + "")));

        hintWebView.loadUrl("file:///android_asset/xlb_change_card_hint.html");

    }

    @Override
    public void onClick(View v)
    {
        // Only redeemButton uses this listener, so any click here opens the transfer screen with
        // true.
        XLBTransferInOutActivity.start(activity, true);
        finish();
    }

    /**
     * The callers shown here pass availableBalance as ZZC.
     */
    public static void startActivity(Activity activity, long ZZC)
    {
        Intent i = new Intent(activity, XLBSHBankHintActivity.class);
        i.putExtra("zzc", ZZC);
        activity.startActivity(i);
    }

}
