/*
 * Web screen that loads the intent's "url" extra, or the environment-chosen address when that
 * extra is null or empty.
 */
package com.minofen.finance.business;

import android.text.TextUtils;

import com.minofen.finance.core.UrlProvider;
import com.minofen.finance.web.BaseWebActivity;

public class FinanceWebMainActivity extends BaseWebActivity {

    @Override
    protected void loadUrlFromIntent() {
        String pathKey = getIntent().getStringExtra("url");
        String url = TextUtils.isEmpty(pathKey) ? UrlProvider.getUrl(this.getIntent()) : pathKey;
        webFragment.loadUrl(url);
    }

}
