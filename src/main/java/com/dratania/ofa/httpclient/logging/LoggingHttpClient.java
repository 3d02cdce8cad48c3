/*
 * An HTTP client that can log its requests. When logging is on, each request is logged, its
 * listener is wrapped in a RequestLogger, and any request body is swapped for a capturing wrapper
 * before the base client sends it. The logger can then read both the method and the bytes that
 * were actually sent. When logging is off, requests pass through unchanged.
 */
package com.dratania.ofa.httpclient.logging;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

import com.dratania.ofa.httpclient.BaseHttpClient;
import com.dratania.ofa.httpclient.ClientResponse;
import com.dratania.ofa.httpclient.RequestListener;

public class LoggingHttpClient extends BaseHttpClient {

    /**
     * Uses the base class name, so log lines appear under BaseHttpClient's tag rather than this
     * class's.
     */
    public static final String TAG = BaseHttpClient.class.getSimpleName();

    /**
     * Static, so a change through setLogEnabled affects every instance at once.
     */
    public static boolean logEnabled = true;

    public static void setLogEnabled(boolean logEnabled) {
        LoggingHttpClient.logEnabled = logEnabled;
    }

    /**
     * default constructor, ports 80 and 443
     */
    public LoggingHttpClient() {
        super(true, 80, 443);
    }

    /**
     * constructor with the given http port and port 443
     *
     * @param httpPort : http port
     */
    public LoggingHttpClient(int httpPort) {
        super(true, httpPort, 443);
    }

    /**
     * constructor with the given ports
     *
     * @param httpPort  : http port
     * @param httpsPort : https port
     */
    public LoggingHttpClient(int httpPort, int httpsPort) {
        super(true, httpPort, httpsPort);
    }

    @Override
    protected ClientResponse executeRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                            String charset, RequestListener requestListener, Context context) {
        if (logEnabled) {
            Log.i(TAG, "request start: " + request.getURI());
            // The RequestLogger is passed on in place of the caller's listener, which it wraps.
            RequestLogger requestLogger = new RequestLogger(requestListener);
            requestLogger.setMethod(request.getMethod());
            // Only entity-enclosing methods such as POST or PUT that carry a body get a captured
            // entity; other requests log only the URI and method.
            if (request instanceof HttpEntityEnclosingRequestBase) {
                HttpEntityEnclosingRequestBase entityEnclosingRequestBase = (HttpEntityEnclosingRequestBase) request;
                if (entityEnclosingRequestBase.getEntity() != null) {
                    CapturingHttpEntity entity = new CapturingHttpEntity(entityEnclosingRequestBase.getEntity());
                    // Must happen before super.executeRequest, because the capture fills only
                    // while the client reads the entity during sending.
                    entityEnclosingRequestBase.setEntity(entity);
                    requestLogger.setEntity(entity);
                }
            }
            return super.executeRequest(client, httpContext, request, charset, requestLogger, context);
        } else {
            return super.executeRequest(client, httpContext, request, charset, requestListener, context);
        }
    }


    /**
     * A null map gives null and an empty map gives a zero-length array. Headers follow the map's
     * iteration order, one per entry.
     */
    public Header[] toHeaders(Map<String, String> h) {
        Header[] headers = null;
        if (h != null) {
            headers = new Header[h.size()];
            Set<Entry<String, String>> entries = h.entrySet();
            int i = 0;
            for (Entry<String, String> entry : entries) {
                headers[i] = new BasicHeader(entry.getKey(),entry.getValue());
                i++;
            }
        }
        return headers;
    }
}
