/*
 * Base for request callbacks: onStartRequest and onProgress are optional no-op hooks, onResponse
 * and onError must be implemented, and onParseResponse turns a UTF-8 JSON body into T with Gson.
 */
package com.tl.tlbandlib.module.download;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tl.tlbandlib.module.error.NetworkException;

import java.lang.reflect.ParameterizedType;
import java.nio.charset.Charset;

public abstract class HttpCallback<T>{
    protected String TAG = "TLSDK TAG->" + getClass().getSimpleName();
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onStartRequest(int totalLen){

    }

    public void onProgress(int progress){

    }

    public abstract void onResponse(T t);

    public T onParseResponse(byte[] response) throws NetworkException {
        T t = null;
        // A null or empty response returns null without parsing.
        if (response != null&&response.length!=0) {
            String json = new String(response, Charset.forName("UTF-8"));
            // the response type is the subclass's type argument
            Class<T> clazz = (Class<T>)((ParameterizedType)this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            t  = new Gson().fromJson(json, clazz);
        }
        return t;
    }

    public abstract void onError(NetworkException e);
}
