package com.minofen.finance.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.minofen.finance.R;
import com.minofen.finance.core.FinanceSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinanceWebMainActivityTest {
    private static final String PAGE = "file:///android_asset/finance/index.html";

    private static JSONObject call(ShadowWebView web, WebView view, String func, String params) throws Exception {
        String command = "{\"func\":\"" + func + "\",\"params\":" + params + "}";
        web.getWebViewClient().shouldOverrideUrlLoading(view, "zaf://zaf.com?command=" + URLEncoder.encode(command, "UTF-8"));
        String js = web.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:bridge.invokeJs('"));
        // For javascript:bridge.invokeJs('{...}'), the prefix and the final two characters "')"
        // are cut off, which leaves {...}.
        return new JSONObject(js.substring("javascript:bridge.invokeJs('".length(), js.length() - 2));
    }

    @Test
    public void pageOpensAndBridgeCallsGetAnswers() throws Exception {
        FinanceSdk.init(RuntimeEnvironment.getApplication(), false, 1);
        // as FunctionJumper hands the user to the SDK before opening it
        FinanceSdk.setUserParams("{\"channel\":\"YOUR_CHANNEL\",\"UID\":\"u-1001\"}");
        FinanceWebMainActivity activity = Robolectric.buildActivity(FinanceWebMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinanceWebMainActivity.class).putExtra("url", PAGE))
                .setup().get();
        WebView view = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        // Up to 100 passes of 20 ms each, about two seconds, idling the main looper each time so
        // the load posted after the check can run.
        for (int i = 0; i < 100 && !PAGE.equals(web.getLastLoadedUrl()); i++) {
            Thread.sleep(20); // the reachability check runs on its own thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PAGE, web.getLastLoadedUrl());

        JSONObject business = call(web, view, "getBusinessInfo", "{\"success\":\"ok1\",\"fail\":\"no1\"}");
        // A successful call answers on the "success" id from params.
        assertEquals("ok1", business.getString("callbackId"));
        assertEquals("u-1001", business.getJSONObject("response").getString("UID"));
        // The deviceId is expected to be exactly 32 characters long.
        assertEquals(32, business.getJSONObject("response").getString("deviceId").length());

        // A function name the bridge does not know is answered on the "fail" id with code 10000.
        JSONObject unknown = call(web, view, "payNow", "{\"success\":\"ok2\",\"fail\":\"no2\"}");
        assertEquals("no2", unknown.getString("callbackId"));
        assertEquals("10000", unknown.getJSONObject("response").getString("code"));

        // setTitle and close send no reply; the test checks their effect on the activity instead.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "zaf://zaf.com?command="
                + URLEncoder.encode("{\"func\":\"setTitle\",\"params\":{\"title\":\"马上还\"}}", "UTF-8"));
        assertEquals("马上还", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());

        web.getWebViewClient().shouldOverrideUrlLoading(view, "zaf://zaf.com?command="
                + URLEncoder.encode("{\"func\":\"close\"}", "UTF-8"));
        assertTrue(activity.isFinishing());
    }
}
