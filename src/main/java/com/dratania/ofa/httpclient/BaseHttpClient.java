package com.dratania.ofa.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Posts request bodies through Apache HttpClient 4.5 on a background thread and reports the outcome to
 * a {@link ResponseHandler} on the main thread. Android's platform keeps old copies of some
 * org.apache.http.conn.ssl classes, so https goes through {@link TlsSocketFactory}, not HttpClient's own.
 */
public class BaseHttpClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final boolean retryOnNoResponse;
    private final int httpPort;
    private final int httpsPort;
    private int timeout = 10000;
    private CloseableHttpClient client;

    /**
     * @param retryOnNoResponse retry a request once when the server closed the connection without a response
     * @param httpPort  port used for http URLs that name none
     * @param httpsPort port used for https URLs that name none
     */
    public BaseHttpClient(boolean retryOnNoResponse, int httpPort, int httpsPort) {
        this.retryOnNoResponse = retryOnNoResponse;
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
    }

    /** Connect and read timeout in milliseconds. */
    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
        client = null;
    }

    private synchronized CloseableHttpClient client() {
        if (client == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
                    .setConnectionRequestTimeout(timeout).build();
            PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", new TlsSocketFactory()).build());
            client = HttpClientBuilder.create().setConnectionManager(connections).setDefaultRequestConfig(config)
                    .setRetryHandler(new DefaultHttpRequestRetryHandler(retryOnNoResponse ? 1 : 0, false))
                    .setSchemePortResolver(host -> host.getPort() > 0 ? host.getPort()
                            : "https".equalsIgnoreCase(host.getSchemeName()) ? httpsPort : httpPort)
                    .build();
        }
        return client;
    }

    public ClientResponse post(Context context, String url, Header[] headers, String body, String contentType,
            final ResponseHandler handler) throws UnsupportedEncodingException {
        final HttpPost post = new HttpPost(url);
        if (headers != null) post.setHeaders(headers);
        ByteArrayEntity entity = new ByteArrayEntity(body == null ? new byte[0] : body.getBytes("UTF-8"));
        entity.setContentType(contentType);
        post.setEntity(entity);
        final CloseableHttpClient http = client();
        return new ClientResponse(EXECUTOR.submit(() -> {
            mainHandler.post(handler::onRequestStart);
            try {
                HttpResponse response = http.execute(post);
                final int status = response.getStatusLine().getStatusCode();
                final Header[] responseHeaders = response.getAllHeaders();
                final String content = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                if (status >= 200 && status < 300) {
                    mainHandler.post(() -> handler.onSuccess(status, responseHeaders, content));
                } else {
                    final Throwable error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                    mainHandler.post(() -> handler.onFailure(status, responseHeaders, content, error));
                }
            } catch (final Throwable e) {
                mainHandler.post(() -> handler.onFailure(0, null, null, e));
            } finally {
                mainHandler.post(handler::onRequestFinish);
            }
        }));
    }

    /** TLS over the platform's default SSLSocketFactory, checking the host name as HttpsURLConnection does. */
    static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, org.apache.http.HttpHost host,
                InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException {
            if (local != null) socket.bind(local);
            socket.connect(remote, connectTimeout);
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Host name '" + target + "' does not match the certificate");
            }
            return ssl;
        }
    }
}
