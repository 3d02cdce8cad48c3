/*
 * Adds optional request logging to BaseHttpClient2's execute. When LoggingHttpClient.logEnabled is
 * set, the request's method, headers, URI and any body are recorded in a RequestLogger built
 * around the caller's listener, and that logger is passed to the base execute in the listener's
 * place; otherwise the call is delegated unchanged.
 */
package com.dratania.ofa.httpclient.logging;

import android.content.Context;
import android.util.Log;

import com.dratania.ofa.httpclient.BaseHttpClient;
import com.dratania.ofa.httpclient.BaseHttpClient2;
import com.dratania.ofa.httpclient.ClientResponse;
import com.dratania.ofa.httpclient.RequestListener;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * the client proxy that log http connection in out
 */
public class LoggingHttpClient2 extends BaseHttpClient2 {
	
	/** TAG */
	public static final String TAG = BaseHttpClient.class.getSimpleName();
	
	@Override
	protected ClientResponse execute(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest request, String module,
			RequestListener listener, Context context) {
		ClientResponse response = null;
		if(LoggingHttpClient.logEnabled){
			Log.i(TAG, "request start: "+request.getURI());
			
			final RequestLogger requestLogger = new RequestLogger(listener);
			requestLogger.setMethod(request.getMethod());
			
			if(request instanceof HttpEntityEnclosingRequestBase){
				HttpEntityEnclosingRequestBase entityReq = (HttpEntityEnclosingRequestBase)request;
				if(entityReq.getEntity()!=null){
					// The entity is wrapped and set back on the request before execution, so the
					// body the client sends passes through the capturing wrapper the logger holds.
					CapturingHttpEntity entity = new CapturingHttpEntity(entityReq.getEntity());
					entityReq.setEntity(entity);
					requestLogger.setEntity(entity);
				}
			}
			requestLogger.setHeaders(request.getAllHeaders());
			requestLogger.setUri(request.getURI());
			// requestLogger, not listener, goes to the base client; it was built with the original
			// listener.
			response = super.execute(client, httpContext, request, module, requestLogger, context);
		}
		else{
			response = super.execute(client, httpContext, request, module, listener, context);
		}
		
		return response;
	}
}
