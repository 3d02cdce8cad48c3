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

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BandCommander;
import com.evvinia.tonglianqianbao.AppStart;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.tl.tlbandlib.module.ancs.TLAncsManager;
import com.tl.tlbandlib.sdk.FMNfcosJavaScriptInterface;
import com.tl.tlbandlib.sdk.PageWebView;
import com.tl.tlbandlib.sdk.TLBandJavaScriptInterface;
import com.tl.tlbandlib.sdk.TLBandSdkManager;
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

import java.lang.reflect.Field;

import stubs.bandh5.BandH5Server;
import stubs.tsm.TsmServer;
import stubs.wallet.Bank;

/**
 * The band module opened from the service grid: a card top-up the page asks for is paid in the wallet and reported back,
 * loads onto the band's card at the TSM, and is listed as unfinished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class BandSdkPresenterTest {

    /** A wallet screen to open the band module from. */
    public static class Host extends BaseActivity {
    }

    private BandH5Server h5;

    @Before
    public void setUp() throws Exception {
        // process-wide singletons of the band SDKs, holding an earlier test's Context
        for (Class<?> c : new Class<?>[] {BandCommander.class, TLBandSdkManager.class, TLSdkJavaScriptInterface.class,
                TLBandJavaScriptInterface.class, FMNfcosJavaScriptInterface.class, TLAncsManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        h5 = BandH5Server.start(0);
        System.setProperty("tl.band.h5.url", "http://127.0.0.1:" + h5.port() + "/download/app/band/wallet/update.json");
    }

    @After
    public void tearDown() {
        if (BSBandSDKManager.getInstance() != null) {
            BSBandSDKManager.getInstance().release();
        }
        h5.stop();
        System.clearProperty("tl.band.h5.url");
    }

    @Test
    public void aCardTopUpPaidInTheWalletLoadsOntoTheBandsCard() throws Exception {
        Bank.Member m = PayWorld.member("13800000801", "钱九", 10000L, null);
        PayWorld.login(m);
        BaseActivity host = Robolectric.buildActivity(Host.class).setup().get();
        TsmServer tsm = TsmServer.start(0);
        System.setProperty("tl.tsm.url", "http://127.0.0.1:" + tsm.port());
        // the start command's band, carrying a transit card issued to 13800000801 at the TSM (-Dapp.band's fourth field)
        System.setProperty("app.band", "C8:0F:10:21:43:65,BAND-4365,888888,13800000801");
        AppStart.devices(host);
        PageWebView shown = openBandModule(host, "M0801");

        // the page links the band and reads its card's number
        TLBandJavaScriptInterface tlBand = (TLBandJavaScriptInterface) shown.getJavascriptInterface("TLBand");
        tlBand.setConnectionStateListener("onConnectionState");
        tlBand.connectDevice("{\"identifier\":\"C8:0F:10:21:43:65\",\"isFirstConnect\":1,\"code\":\"888888\"}");
        PayWorld.waitFor(() -> shown.calls("onConnectionState").contains("{\"state\":2}"));
        FMNfcosJavaScriptInterface nfcos = (FMNfcosJavaScriptInterface) shown.getJavascriptInterface("FMNfcos");
        nfcos.getAppNo("{\"cardAppType\":3}", "onAppNo");
        PayWorld.waitFor(() -> !shown.calls("onAppNo").isEmpty());
        String appNo = new JSONObject(shown.calls("onAppNo").get(0)).getString("appNo");

        // the page asks for a 10 yuan top-up (its recharge())
        TLSdkJavaScriptInterface tlsdk = (TLSdkJavaScriptInterface) shown.getJavascriptInterface("TLSDK");
        tlsdk.schemeUrl("{\"url\":\"TLSDK://nativePay\",\"data\":{\"amount\":\"1000\"}}", "onPaid");

        // the wallet's pay screen: pay from the wallet balance
        PayWorld.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(PayCombinationActivity.class.getName(), payIntent.getComponent().getClassName());
        PayCombinationActivity pay = Robolectric.buildActivity(PayCombinationActivity.class, payIntent).setup().get();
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
        PayWorld.waitFor(() -> !shown.calls("onPaid").isEmpty());
        JSONObject answer = new JSONObject(shown.calls("onPaid").get(0));
        assertEquals("TLSDK://nativePay", answer.getString("url"));
        assertEquals(0, answer.getInt("result"));
        assertEquals(m.phone, answer.getJSONObject("data").getString("phoneNo"));
        assertEquals(10000L - 1000L, m.accounts.get(0).optLong("balance"));

        // the page logs in at the TSM as the card's user and loads the paid order: the band's card holds 10 yuan
        nfcos.login("{\"username\":\"13800000801\",\"password\":\"secret\"}", "onLogin");
        nfcos.rechargeForOrder(new JSONObject().put("orderNumber", answer.getJSONObject("data").getString("orderNo"))
                .put("appNo", appNo).toString(), "onRecharged");
        nfcos.getBalance("{\"cardAppType\":3}", "onBalance");
        PayWorld.waitFor(() -> !shown.calls("onBalance").isEmpty());
        assertEquals(0, new JSONObject(shown.calls("onRecharged").get(0)).getInt("result"));
        assertEquals(1000, new JSONObject(shown.calls("onBalance").get(0)).getInt("balance"));
        tsm.stop();

        // the page asks for the unfinished orders: the paid top-up, under the key the page reads
        tlsdk.schemeUrl("{\"url\":\"TLSDK://unfinishedOrder\",\"data\":{\"cardAppNo\":\"3101\"}}", "onUnfinished");
        PayWorld.waitFor(() -> !shown.calls("onUnfinished").isEmpty());
        JSONObject order = new JSONObject(shown.calls("onUnfinished").get(0)).getJSONObject("data").getJSONArray("unfinishedOrders").getJSONObject(0);
        assertEquals(answer.getJSONObject("data").getString("orderNo"), order.getString("orderNo"));
    }

    @Test
    public void aTopUpTheWalletRefusesToOrderIsReportedToThePageAsNotPaid() throws Exception {
        PayWorld.login(PayWorld.member("13800000802", "钱十", 10000L, null));
        BaseActivity host = Robolectric.buildActivity(Host.class).setup().get();
        System.setProperty("app.band", "C8:0F:10:21:43:65,BAND-4365,888888");
        AppStart.devices(host);
        PageWebView shown = openBandModule(host, "M0802");

        // the page asks for a top-up of 0 yuan: the wallet refuses the order, and the page hears it is not paid
        TLSdkJavaScriptInterface tlsdk = (TLSdkJavaScriptInterface) shown.getJavascriptInterface("TLSDK");
        tlsdk.schemeUrl("{\"url\":\"TLSDK://nativePay\",\"data\":{\"amount\":\"0\"}}", "onPaid");
        PayWorld.waitFor(() -> !shown.calls("onPaid").isEmpty());
        JSONObject answer = new JSONObject(shown.calls("onPaid").get(0));
        assertEquals("TLSDK://nativePay", answer.getString("url"));
        assertEquals(0, answer.getJSONObject("data").length());
    }

    /** Opens the band item of the service grid: the band service starts and binds, and the module's page loads. */
    private static PageWebView openBandModule(BaseActivity host, String menuId) throws Exception {
        new FunctionJumper(host).openFunction("LIFE0034", menuId, null);

        // the system starts the band service and binds it; the module opens from the wallet screen
        PayWorld.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<TLBandService> service = Robolectric.buildService(TLBandService.class, started).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(started,
                new ComponentName(host, TLBandService.class), service.get().onBind(started));
        service.startCommand(0, 1);
        PayWorld.waitFor(() -> TLSdkJavaScriptInterface.getInstance() != null);
        Intent module = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).getNextStartedActivity(); // the same start, as the plain list holds it
        TLBandWebActivity page = Robolectric.buildActivity(TLBandWebActivity.class, module).setup().get();
        WebView[] web = new WebView[1];
        PayWorld.waitFor(() -> (web[0] = find(page.getWindow().getDecorView())) != null && shadowOf(web[0]).getLastLoadedUrl() != null);
        return Shadow.extract(web[0]);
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
