package com.evvinia.tonglianqianbao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.callback.ApiCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.WalletServer;

/** The answers ActionResponseHandler turns into dialogs on the screen that asked (wallet stand-in answers). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class ActionResponseHandlerTest {
    static WalletServer server;

    /** A screen asking for something. */
    public static class Host extends BaseActivity implements ApiCallback {
        JsonObject body, error;
        boolean finished;

        public void onRequestStart() {
        }

        public void onRequestFinish() {
            finished = true;
        }

        public void onSuccess(JsonObject response, String action) {
            body = response;
        }

        public void onFailure(JsonObject error, String action) {
            this.error = error;
        }

        public void onResponse(String action) {
        }

        Host await() throws InterruptedException {
            for (int i = 0; i < 1000 && !finished; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", finished);
            finished = false;
            return this;
        }
    }

    @BeforeClass
    public static void startServer() {
        server = WalletServer.start(0);
        System.setProperty("tl.server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("tl.server.url");
    }

    private Host loggedIn(String phone) throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        WalletApi.verifyVersion(host, new JsonObject().putString("version", "1.0"), new ActionResponseHandler(host, "v"));
        host.await();
        server.bank.register(phone, "right123");
        String[] pin = PinCrypto.encryptPin("right123", null);
        WalletApi.loginMember(host, pin[0], new JsonObject().putString("loginName", phone).putString("loginPassword", pin[1]),
                new ActionResponseHandler(host, "applogin"));
        host.await();
        host.error = null;
        return host;
    }

    @Test
    public void expiredLoginShowsTheForcedLogoutDialogThatLeadsToLogin() throws Exception {
        Host host = loggedIn("13900000011");
        server.bank.sessionTimeoutMillis = 0;
        SignedPostClient.getInstance().setApiPrefix("S1");
        try {
            WalletApi.getLoginInfo(host, new JsonObject().putString("sessionFlag", "1"), new ActionResponseHandler(host, "doGetLoginInfo"));
            host.await();
        } finally {
            server.bank.sessionTimeoutMillis = 30 * 60 * 1000L;
        }
        assertEquals("", SignedPostClient.getInstance().getApiPrefix());
        Intent next = answerDialog(host, "登录超时，请重新登录");
        assertEquals(ActionResponseHandler.class.getSimpleName(), next.getStringExtra("fromActivity"));
        assertEquals(HomeActivity.class.getName(), next.getStringExtra("toActivity"));
    }

    @Test
    public void memberCallWithoutLoginShowsTheLoginDialog() throws Exception {
        Host host = loggedIn("13900000012");
        WalletApi.logoutMember(host, new ActionResponseHandler(host, "doLogout"));
        host.await();
        host.showLoadingDialog();   // as FeedBackActy does before it submits
        WalletApi.queryPayFree(host, new JsonObject(), new ActionResponseHandler(host, "doQueryFree"));
        host.await();
        assertFalse(host.getLoadingDialog().isShowing());
        Intent next = answerDialog(host, "请登录后再使用本功能");
        assertEquals(Host.class.getName(), next.getStringExtra("toActivity"));
    }

    /** The screen's dialog shows the server's message and was all the screen got; its button opens the login. */
    private static Intent answerDialog(Host host, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog), text(dialog).contains(message));
        assertNull(host.error);
        dialog.findViewById(R.id.alert_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
