package com.evvinia.tonglianqianbao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.dratania.ofa.httpclient.crypto.CryptoHelper;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.httpclient.crypto.ServerConfig;
import com.dratania.ofa.httpclient.file.FileManager;
import com.dratania.ofa.httpclient.file.UploadListener;
import com.dratania.ofa.utils.AppContextUtils;
import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import stubs.wallet.WalletServer;

/** Each action family of WalletApi through the real SignedPostClient to the wallet stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletApiTest {
    static WalletServer server;

    /** Records what ActionResponseHandler hands its callback. */
    static class Result implements ApiCallback {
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

        Result await() throws InterruptedException {
            for (int i = 0; i < 1000 && !finished; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no answer", finished);
            return this;
        }
    }

    @BeforeClass
    public static void startServer() {
        server = WalletServer.start(0);
        System.setProperty("tl.server.url", server.url());
        System.setProperty("tl.upload.host", "127.0.0.1");
        System.setProperty("tl.upload.port", String.valueOf(server.uploadPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("tl.server.url");
        System.clearProperty("tl.upload.host");
        System.clearProperty("tl.upload.port");
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** As the app does at start (AipApplication): the cache gets its context, and a first request exchanges the keys. */
    @Before
    public void firstRequest() throws Exception {
        AppContextUtils.init(context);
        if (CryptoHelper.getInstance().getServerModulus() == null) {
            Result r = new Result();
            WalletApi.verifyVersion(context, new JsonObject().putString("version", "1.0"), new ActionResponseHandler(r, "v"));
            r.await();
        }
    }

    @Test
    public void plainCallSendsAnSmsCode() throws Exception {
        Result r = new Result();
        WalletApi.sendSms(context, new JsonObject().putString("SJHM", "13900000001"),
                new ActionResponseHandler(r, "sendSms"));
        r.await();
        assertNotNull(String.valueOf(r.error), r.body);
        assertEquals(16, r.body.getString("FSLS").length());
        assertEquals(6, server.bank.lastSms("13900000001").length());
    }

    @Test
    public void encryptedCallRegistersWithThePasswordTheServerDecrypts() throws Exception {
        Result sms = new Result();
        WalletApi.sendSms(context, new JsonObject().putString("SJHM", "13900000002"), new ActionResponseHandler(sms, "sms"));
        sms.await();
        String[] pin = PinCrypto.encryptPin("pass8888", null);
        Result r = new Result();
        WalletApi.appRegister(context, pin[0], new JsonObject().putString("SJHM", "13900000002")
                .putString("DXMA", server.bank.lastSms("13900000002")).putString("FSLS", sms.body.getString("FSLS"))
                .putString("DLMM", "_CKB_" + pin[1]), new ActionResponseHandler(r, "appregister"));
        r.await();
        assertNotNull(String.valueOf(r.error), r.body);
        assertEquals("pass8888", server.bank.members.get("13900000002").password);
    }

    @Test
    public void memberLoginAnswersTheSessionAndAWrongPasswordTheServersMessage() throws Exception {
        server.bank.register("13900000003", "right123");
        Result wrong = login("13900000003", "wrong123");
        assertEquals("1002", wrong.error.getString("errorCode"));
        assertEquals("登录密码错误", wrong.error.getString("message"));
        Result right = login("13900000003", "right123");
        assertEquals(server.bank.members.get("13900000003").userId, right.body.getString("YHBH"));
        assertEquals(32, right.body.getString("token").length());
    }

    private Result login(String phone, String password) throws Exception {
        String[] pin = PinCrypto.encryptPin(password, null);
        Result r = new Result();
        WalletApi.loginMember(context, pin[0], new JsonObject().putString("loginName", phone)
                .putString("loginPassword", pin[1]), new ActionResponseHandler(r, "applogin"));
        return r.await();
    }

    @Test
    public void netCallReadsTheAdvertsOfItsLocation() throws Exception {
        Result r = new Result();
        WalletApi.getAdvList(context, new JsonObject().putString("adv_location", "2").putString("province_codeid", "310000"),
                new ActionResponseHandler(r, "查询广告列表"));
        r.await();
        assertEquals(1, r.body.getJsonArray("AdvList").length());
        assertEquals("理财专区", r.body.getJsonArray("AdvList").getJsonObject(0).getString("adv_title"));
    }

    @Test
    public void soaCallGoesThroughServiceGateway() throws Exception {
        Result r = new Result();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("keyWord", "广州");
        ServiceGateway.getCityLocationList(context, args, new SoaResponseHandler(r, "getCityDistinctInfo"));
        r.await();
        assertEquals("440100", r.body.getJsonArray("cityList").getJsonObject(0).getString("cityCode"));
    }

    @Test
    public void uploadSocketTakesTheFileUnderTheToken() throws Exception {
        server.bank.register("13900000004", "right123");
        login("13900000004", "right123");
        Result token = new Result();
        WalletApi.requestUploadToken(context, new JsonObject().putString("fileFormat", "jpg").putString("msgNums", "1"),
                new ActionResponseHandler(token, "doGetImagePath"));
        token.await();
        byte[] content = new byte[20000];
        new java.util.Random(7).nextBytes(content);
        java.io.File file = java.io.File.createTempFile("portrait", ".jpg");
        java.nio.file.Files.write(file.toPath(), content);
        ServerConfig.configure(true, 1, false);
        final java.util.concurrent.ArrayBlockingQueue<String> done = new java.util.concurrent.ArrayBlockingQueue<String>(1);
        String path = token.body.getString("fileUrl");
        FileManager.getInstance(context).uploadFile(file.getPath(), path, token.body.getString("token"), "", new UploadListener() {
            public void onStart(long from, long total) {
            }

            public void onProgress(long current, long total) {
            }

            public void onError(String code, String message) {
                done.add(code + " " + message);
            }

            public void onSuccess() {
                done.add("ok");
            }
        });
        assertEquals("ok", done.poll(20, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(java.util.Arrays.equals(content, server.bank.files.get(path)));
    }
}
