package com.evvinia.tonglianqianbao.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.tl.tlbandlib.sdk.PageWebView;
import com.tl.tlbandlib.sdk.TLBandService;
import com.tl.tlbandlib.sdk.TLBandWebActivity;
import com.tl.tlbandlib.sdk.TLSdkJavaScriptInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import stubs.bandh5.BandH5Server;
import stubs.wallet.Bank;

/** The band module opened from the wallet: a card top-up the page asks for is paid in the wallet and reported back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class BandSdkPresenterTest {

    /** A wallet screen to open the band module from. */
    public static class Host extends BaseActivity {
    }

    private BandH5Server h5;

    @Before
    public void setUp() {
        h5 = BandH5Server.start(0);
        System.setProperty("tl.band.h5.url", "http://127.0.0.1:" + h5.port() + "/download/app/band/wallet/update.json");
    }

    @After
    public void tearDown() {
        h5.stop();
        System.clearProperty("tl.band.h5.url");
    }

    @Test
    public void aCardTopUpPaidInTheWalletReportsBackToThePage() throws Exception {
        Bank.Member m = PayWorld.member("13800000801", "钱九", 10000L, null);
        PayWorld.login(m);
        BaseActivity host = Robolectric.buildActivity(Host.class).setup().get();
        new BandSdkPresenter(host).startBandSdkRelease("M0801", m.userId, 100);

        // the system starts the band service and binds it; the module opens from the wallet screen
        Intent[] service0 = new Intent[1];
        PayWorld.waitFor(() -> (service0[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Intent started = service0[0];
        ServiceController<TLBandService> service = Robolectric.buildService(TLBandService.class, started).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(started,
                new ComponentName(host, TLBandService.class), service.get().onBind(started));
        service.startCommand(0, 1);
        PayWorld.waitFor(() -> TLSdkJavaScriptInterface.getInstance() != null);
        Intent module = shadowOf(host).getNextStartedActivityForResult().intent;
        TLBandWebActivity page = Robolectric.buildActivity(TLBandWebActivity.class, module).setup().get();
        WebView[] web = new WebView[1];
        PayWorld.waitFor(() -> (web[0] = find(page.getWindow().getDecorView())) != null && shadowOf(web[0]).getLastLoadedUrl() != null);
        PageWebView shown = Shadow.extract(web[0]);

        // the page asks for a 10 yuan top-up (its recharge())
        TLSdkJavaScriptInterface tlsdk = (TLSdkJavaScriptInterface) shown.getJavascriptInterface("TLSDK");
        tlsdk.schemeUrl("{\"url\":\"TLSDK://nativePay\",\"data\":{\"amount\":\"1000\"}}", "onPaid");

        // the wallet's pay screen: pay from the wallet balance
        Intent[] payIntent = new Intent[1];
        PayWorld.waitFor(() -> (payIntent[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(PayCombinationActivity.class.getName(), payIntent[0].getComponent().getClassName());
        PayCombinationActivity pay = Robolectric.buildActivity(PayCombinationActivity.class, payIntent[0]).setup().get();
        ListView accounts = pay.findViewById(R.id.pcl_pinned_section_listview);
        PayWorld.waitFor(() -> PayWorld.rows(accounts).contains("钱包余额"));
        PayWorld.settle();
        int wallet = PayWorld.rows(accounts).substring(0, PayWorld.rows(accounts).indexOf("钱包余额")).split("\n", -1).length - 1;
        shadowOf(accounts).performItemClick(wallet);
        TextView confirm = pay.findViewById(R.id.pcl_confirm_tv_confirm);
        PayWorld.waitFor(() -> confirm.getText().toString().contains("10"));
        confirm.performClick();
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        PayWorld.waitFor(pay::isFinishing);

        // the page hears of the paid order
        List<String> paid = shown.calls("onPaid");
        PayWorld.waitFor(() -> !paid.isEmpty() || !shown.calls("onPaid").isEmpty());
        JSONObject answer = new JSONObject(shown.calls("onPaid").get(0));
        assertEquals("TLSDK://nativePay", answer.getString("url"));
        assertTrue(answer.getJSONObject("data").getString("orderNo").length() > 0);
        assertEquals(10000L - 1000L, m.accounts.get(0).optLong("balance"));
    }

    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
