/*
 * Builds a request body from either a map of form fields or a raw string, both encoded as UTF-8.
 * createEntity picks the map when it has entries, otherwise the string if it is non-empty, and
 * otherwise returns null so no body is sent.
 */
package com.dratania.ofa.httpclient.logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import com.dratania.ofa.httpclient.RequestBodyBase;
import com.dratania.ofa.httpclient.RequestListener;

public class FormBody extends RequestBodyBase {
    private static final String CHARSET = "utf-8";
    private Map<String, String> params;
    private String text;

    public FormBody(Map<String, String> params){
        this.params = params;
    }

    public FormBody(String text){
        this.text = text;
    }

    @Override
    public HttpEntity createEntity(RequestListener requestListener) throws IOException {
        // The map takes precedence, but each constructor sets only one of the two fields.
        if(params!=null && !params.isEmpty()){
            return buildFormEntity();
        }
        if(text!=null && !"".equals(text)){
            return buildStringEntity();
        }
        return null;
    }

    private HttpEntity buildFormEntity() throws IOException {
        HttpEntity reqEntity = null;
        if (params != null && !params.isEmpty()) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            for (Entry<String, String> entry : params.entrySet()) {
                list.add(new BasicNameValuePair(entry.getKey(), entry
                        .getValue()));
            }
            // Pairs are URL-encoded in map iteration order, e.g. {a=1, b=x y} becomes a=1&b=x+y.
            reqEntity = new UrlEncodedFormEntity(list, CHARSET);
        }

        return reqEntity;
    }

    private StringEntity buildStringEntity() throws IOException {
        StringEntity reqEntity = null;
        // Only reached with non-null, non-empty text, because createEntity checks it first.
        reqEntity = new StringEntity(text, CHARSET);
        return reqEntity;
    }
}
