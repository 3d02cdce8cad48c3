/*
 * Shows the recharge help text, a local HTML file bundled in the app's assets, in a WebView under
 * a fixed title.
 */
package com.evvinia.tonglianqianbao.band.ui.card;

import android.webkit.WebView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.ui.base.BaseActivity;

/**
 * 充值说明界面
 */
public class ServiceDescActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_desc;
    }

    @Override
    protected void initView() {
        WebView webView = findView(R.id.service_web_desc);
        // The android_asset path reads from the app's packaged assets folder, so no network is
        // needed.
        webView.loadUrl("file:///android_asset/trafficCardHelp.html");
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_card_servicedesc));
    }

}
