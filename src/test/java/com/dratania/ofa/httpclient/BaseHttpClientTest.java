package com.dratania.ofa.httpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpClientTest {

    @Test
    public void postsAndAnswersOnTheMainThread() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apmp/mobile.action", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            String reply = ex.getRequestHeaders().getFirst("X-APVersion") + "|" + new String(in, StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("X-APresCryptic", "1");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getQuery() == null ? 200 : 500, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        final List<String> events = new ArrayList<>();
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String content) {
                events.add("ok " + status + " " + headers[0].getValue() + " " + content + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFailure(int status, Header[] headers, String content, Throwable error) {
                events.add("fail " + status + " " + content);
            }

            @Override
            public void onRequestFinish() {
                events.add("finish");
            }
        };
        try {
            BaseHttpClient client = new BaseHttpClient(true, 80, 443);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apmp/mobile.action";
            Header[] headers = {new BasicHeader("X-APVersion", "2.0")};
            client.post(RuntimeEnvironment.getApplication(), url, headers, "params=a%2Bb", "application/x-www-form-urlencoded", handler);
            client.post(RuntimeEnvironment.getApplication(), url + "?x", headers, "", "text/plain", handler);
            for (int i = 0; i < 500 && events.size() < 4; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        assertTrue(events.toString(), events.contains("ok 200 1 2.0|params=a%2Bb true"));
        assertTrue(events.toString(), events.contains("fail 500 2.0|"));
        assertEquals(2, events.stream().filter("finish"::equals).count());
    }
}
