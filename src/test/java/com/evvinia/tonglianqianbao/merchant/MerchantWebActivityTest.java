package com.evvinia.tonglianqianbao.merchant;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.LifeWorld;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.google.gson.Gson;
import com.smart.ssm.util.KeyCodec;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubs.door.BleDoor;
import stubs.h5.H5Server;
import stubs.wallet.Bank;

/** The merchant web container: its page's "allinpaywallet" bridge calls, pay and open the door; the member home page. */
@RunWith(RobolectricTestRunner.class)
public class MerchantWebActivityTest {
    private static H5Server pages;

    @BeforeClass
    public static void startPages() {
        pages = H5Server.start(0);
    }

    @AfterClass
    public static void stopPages() {
        pages.stop();
    }

    /** Opens the mall page as a scanned link would, and returns the page's bridge object. */
    private static Object[] openMall() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MerchantWebActivity.class)
                .putExtra("serverUrl", pages.url("/mall.html"))
                .putExtra(MerchantWebActivity.EXTRA_LOADING_TYPE, MerchantWebActivity.TYPE_SCAN_JUMP);
        MerchantWebActivity web = Robolectric.buildActivity(MerchantWebActivity.class, open).setup().get();
        WebView view = web.findViewById(R.id.pwv_merchant_web);
        assertEquals(pages.url("/mall.html"), shadowOf(view).getLastLoadedUrl());
        return new Object[] {web, view, shadowOf(view).getJavascriptInterface("allinpaywallet")};
    }

    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    @Test
    public void thePagesPayCallOpensThePayChoiceAndTheResultGoesBackToThePage() throws Exception {
        Bank.Member m = PayWorld.member("13800000607", "王二", 5000L, null);
        PayWorld.login(m);
        Object[] mall = openMall();
        String req = "{\"param\":{\"orderNo\":\"MALL0001\",\"frontUrl\":\"\",\"orderMoney\":1200,\"subBusinessType\":\"0901\"}}";
        call(mall[2], "awPay", "MALL01", "2025-12-15 10:00:00", "1.0", req, "");

        LifeWorld.payFromWallet((MerchantWebActivity) mall[0], "12.00");
        String script = shadowOf((WebView) mall[1]).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:awPayFinish('MALL01'"));
        assertTrue(script, script.contains("\"orderNo\":\"MALL0001\""));
        assertEquals(5000L - 1200L, m.accounts.get(0).optLong("balance"));
    }

    /** Bluetooth on and granted; the page's keys (JSON) for the door of serial number sn. */
    private static String doorKeys(String sn) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        return new Gson().toJson(new String[] {
                KeyCodec.encode("{\"SN\":\"" + sn + "\",\"MD\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"ED\":1},0")});
    }

    @Test
    public void thePageOpensTheDoorWithItsKey() throws Exception {
        String keys = doorKeys("7A0012AB34CD56");
        BleDoor door = BleDoor.start(RuntimeEnvironment.getApplication(), "7A0012AB34CD56");
        Object[] page = openMall();
        call(page[2], "awOpenTheDoor", keys);
        shadowOf(Looper.getMainLooper()).idle();
        door.advertise();
        waitFor(door::isOpened);
        waitFor(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SDK's scan timer reports the door not found from its own thread: the toast shows all the same. */
    @Test
    public void aDoorOutOfReachIsNotFound() throws Exception {
        call(openMall()[2], "awOpenTheDoor", doorKeys("7A0012AB34CD56"));
        waitFor(() -> "设备未找到".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The door SDK's singletons keep the application they were made with: a later test gets its own. */
    @After
    public void forgetTheDoorSdk() throws Exception {
        for (String name : new String[] {"com.talvelio.api.lling.LLingDoorManager", "com.talvelio.api.lling.scan.ScanManager",
                "com.talvelio.api.lling.ble.BleConnectScanner", "com.talvelio.api.lling.ble.BleScanner"}) {
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void theMemberHomeLoadsThePageTheWalletGivesTheMember() throws Exception {
        Bank.Member m = PayWorld.member("13800000610", "吴六", 0L, null);
        PayWorld.login(m);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MemHomeWebActivity.class)
                .putExtra(MemHomeWebActivity.EXTRA_MEM_HOME_TYPE, MemHomeWebActivity.TYPE_MERCHANT_HOME);
        WebView view = Robolectric.buildActivity(MemHomeWebActivity.class, open).setup().get().findViewById(R.id.pwv_merchant_web);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        java.net.URL url = new java.net.URL(shadowOf(view).getLastLoadedUrl());
        assertTrue(url.toString(), url.getQuery().contains("memberId=" + m.memberId));
        String page = new String(new java.net.URL(pages.url(url.getPath())).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("会员主页"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss(); // the bind-card prompt of a member without a card
    }

    /** A page on another host, reached by a link from the member page, gets no location from the bridge; the member page does. */
    @Test
    public void theMemberHomeBridgeAnswersOnlyPagesOnTheMemberPagesHost() throws Exception {
        PayWorld.login(PayWorld.member("13800000611", "郑七", 0L, null)).location = new com.baidu.location.BDLocation(31.2, 121.5, "", "", "", "");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MemHomeWebActivity.class)
                .putExtra(MemHomeWebActivity.EXTRA_MEM_HOME_TYPE, MemHomeWebActivity.TYPE_MERCHANT_HOME);
        WebView view = Robolectric.buildActivity(MemHomeWebActivity.class, open).setup().get().findViewById(R.id.pwv_merchant_web);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        Object bridge = shadowOf(view).getJavascriptInterface("allinpaywallet");
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://other.example/x", null);
        assertEquals("", bridge.getClass().getMethod("awLatAndLng").invoke(bridge));
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        assertTrue(((String) bridge.getClass().getMethod("awLatAndLng").invoke(bridge)).contains("\"lat\":31.2"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
    }

    /** A page on another host in the education home view cannot start card binding through the bridge; the home page the app loads can. */
    @Test
    public void theEducationHomeBridgeAnswersOnlyPagesOnTheHomePagesHost() throws Exception {
        PayWorld.login(PayWorld.member("13800000612", "钱八", 0L, null));
        EducationPayActivity edu = Robolectric.buildActivity(EducationPayActivity.class).setup().get();
        WebView view = edu.findViewById(R.id.pwv_education_home);
        Object bridge = shadowOf(view).getJavascriptInterface("allinpaywallet");
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://other.example/x", null);
        call(bridge, "awBindBankCard", "SH01", "CJ01");
        assertEquals(null, shadowOf(edu).getNextStartedActivity());
        edu.findViewById(R.id.tv_education_home).performClick();
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        call(bridge, "awBindBankCard", "SH01", "CJ01");
        assertEquals(AddCardActivity.class.getName(), shadowOf(edu).getNextStartedActivity().getComponent().getClassName());
    }

    /** The game mall's address is signed over the values it sends: a user name that differs from the user id (the phone) as well. */
    @Test
    public void theGameMallIsSignedOverTheUserNameItSends() throws Exception {
        PayWorld.login(PayWorld.member("13800000613", "孙九", 0L, null));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MerchantWebActivity.class)
                .putExtra(MerchantWebActivity.EXTRA_LOADING_TYPE, MerchantWebActivity.REQUEST_PAY_GAME);
        WebView view = Robolectric.buildActivity(MerchantWebActivity.class, open).setup().get().findViewById(R.id.pwv_merchant_web);
        java.util.Map<String, String> q = new java.util.HashMap<>();
        for (String pair : shadowOf(view).getLastLoadedUrl().split("&")) q.put(pair.substring(0, pair.indexOf('=') + 1), pair.substring(pair.indexOf('=') + 1));
        assertEquals("13800000613", q.get("userName="));
        String text = "clientId" + q.get("clientId=") + "mobileNo" + q.get("mobileNo=") + "targetUrl" + q.get("targetUrl=") + "timeStamp" + q.get("timeStamp=")
                + "userId" + q.get("userId=") + "userName" + q.get("userName=") + com.evvinia.tonglianqianbao.constant.AppConstants.SIGN_KEY;
        assertEquals(com.evvinia.tonglianqianbao.util.CryptoDigestUtils.md5(text).toLowerCase(), q.get("sign="));
    }

    /** A signed page opened with a service and a method asks the wallet to sign a request that names them. */
    @Test
    public void theSignedPageRequestNamesItsServiceAndMethod() throws Exception {
        PayWorld.login(PayWorld.member("13800000614", "周十", 0L, null));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MerchantWebActivity.class)
                .putExtra("sysid", "SYS01").putExtra("serverUrl", pages.url("/mall.html")).putExtra("service", "movieService").putExtra("method", "indexMethod")
                .putExtra(MerchantWebActivity.EXTRA_LOADING_TYPE, MerchantWebActivity.TYPE_LOGIN_SIGN);
        WebView view = Robolectric.buildActivity(MerchantWebActivity.class, open).setup().get().findViewById(R.id.pwv_merchant_web);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String req = android.net.Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("req");
        assertTrue(req, req.contains("\"service\":\"movieService\"") && req.contains("\"method\":\"indexMethod\""));
    }

    /** The page asks to share with no icon address: the share board shows with the wallet's own icon. */
    @Test
    public void aShareAddressWithoutAnIconShowsTheShareBoard() throws Exception {
        Object[] mall = openMall();
        WebView view = (WebView) mall[1];
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "http://share.wallet.example/?title=%E6%A0%87%E9%A2%98&msg=%E5%86%85%E5%AE%B9&url=" + pages.url("/mall.html")));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** The member leaves the gallery without a picture: the page's file input is answered (with nothing), so it can ask again. */
    @Test
    public void aCancelledGalleryPickAnswersThePagesFileInput() throws Exception {
        Object[] mall = openMall();
        MerchantWebActivity web = (MerchantWebActivity) mall[0];
        boolean[] answered = {false};
        shadowOf((WebView) mall[1]).getWebChromeClient().onShowFileChooser((WebView) mall[1], uris -> answered[0] = uris == null, null);
        Field popup = MerchantWebActivity.class.getDeclaredField("photoPopup");
        popup.setAccessible(true);
        ((android.widget.PopupWindow) popup.get(web)).getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
    }

    /** The pay screen hands back the merchant's result with a percent sign in it (a "10%" remark): the page still gets it. */
    @Test
    public void aPayResultWithAPercentSignReachesThePage() throws Exception {
        Object[] mall = openMall();
        String rps = "{\"orderNo\":\"MALL0002\",\"status\":\"1\",\"remark\":\"满100减10%\"}";
        String msg = "{\"SYSID\":\"MALL01\",\"TIME\":\"20251215100000\",\"V\":\"1.0\",\"RPS\":\""
                + com.dratania.ofa.httpclient.crypto.HexUtils.toHex(rps.getBytes("GBK")) + "\",\"SIGN\":\"S1\"}";
        Method result = MerchantWebActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(mall[0], MerchantWebActivity.REQUEST_PAY_GAME, android.app.Activity.RESULT_OK, new Intent().putExtra("code", "0000").putExtra("msg", msg));
        String script = shadowOf((WebView) mall[1]).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:awPayFinish('MALL01'") && script.contains("满100减10%"));
    }

    /** The member page's share call comes on the bridge's own thread: the share board shows all the same. */
    @Test
    public void theMemberHomeShareCallShowsTheShareBoard() throws Exception {
        PayWorld.login(PayWorld.member("13800000615", "吴一", 0L, null));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MemHomeWebActivity.class)
                .putExtra(MemHomeWebActivity.EXTRA_MEM_HOME_TYPE, MemHomeWebActivity.TYPE_MERCHANT_HOME);
        WebView view = Robolectric.buildActivity(MemHomeWebActivity.class, open).setup().get().findViewById(R.id.pwv_merchant_web);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss(); // the bind-card prompt of a member without a card
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        Object bridge = shadowOf(view).getJavascriptInterface("allinpaywallet");
        Throwable[] failed = {null};
        Thread page = new Thread(() -> {
            try {
                call(bridge, "awShare", "", "标题", "内容", shadowOf(view).getLastLoadedUrl());
            } catch (Throwable t) {
                failed[0] = t.getCause();
            }
        });
        page.start();
        page.join();
        assertEquals(null, failed[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
