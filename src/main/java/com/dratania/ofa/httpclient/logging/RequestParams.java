/*
 * Builds a UTF-8 request body from one of three sources: raw text, a typed map, or key-value pairs
 * or a bean gathered through the constructors and add methods. createEntity checks them in that
 * fixed order and takes the first that applies. File and stream parameters are rejected with a
 * RuntimeException. A body that would be empty, or that fails to build, comes back as a null
 * entity.
 */
package com.dratania.ofa.httpclient.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import com.dratania.ofa.httpclient.RequestBodyBase;
import com.dratania.ofa.httpclient.RequestListener;

public class RequestParams extends RequestBodyBase {
    /**
     * the content type of html text
     */
    public static final String TEXT_HTML = "text/html";
    /**
     * Set only by the Map<String, Object> constructor; sent as JSON without an explicit content
     * type.
     */
    private Map<String, Object> paramMap;
    /**
     * Starts empty, so createEntity skips the text branch unless the String constructor stored
     * non-empty text.
     */
    private String text = "";
    /**
     * When set, its public fields replace paramValues as the JSON source.
     */
    private Object bean;


    @Override
    public HttpEntity createEntity(RequestListener requestListener) throws IOException {
        // Text wins even when other parameters were also added.
        if (text != null && !"".equals(text)) {
            return buildTextEntity();
        }
        if (paramMap != null && !paramMap.isEmpty()) {
            return buildJsonEntity();
        }
        // Reached when neither text nor paramMap is set; it serializes the bean if one was given,
        // otherwise paramValues.
        return buildJsonFromMap();

    }



    /**
     * adds an object value under the given key
     *
     * @param key   the key
     * @param value the value
     */
    @Override
    public void add(String key, Object value) {
        paramValues.put(key, value);
    }

    @Override
    public void add(String key, String value) {
        paramValues.put(key, value);
    }

    @Override
    public void put(String key, String value) {
        paramValues.put(key, value);
    }


    @Override
    public void addFile(String key, File file) throws FileNotFoundException {
        throw new RuntimeException("not support param  file");
    }

    @Override
    public void addFile(String key, File file, String contentType) throws FileNotFoundException {
        throw new RuntimeException("not support param  file");
    }

    @Override
    public void addStream(String key, InputStream stream) {
        throw new RuntimeException("not support param  stream");
    }

    @Override
    public void addStream(String key, InputStream stream, String contentType) {
        throw new RuntimeException("not support param  stream");
    }

    @Override
    public void addStream(String key, InputStream stream, String name, String contentType) {
        throw new RuntimeException("not support param  stream");
    }

    /**
     * create a RequestParams
     */
    public RequestParams() {
        // The cast picks the Object constructor; a bare null would match the String and Map
        // constructors equally and not compile.
        this((Object) null);
    }

    /**
     * use an exist bean or a map to construct object
     *
     * @param bean An exist bean object
     */
    public RequestParams(Object bean) {
        if (bean != null) {
            // A map passed as a plain Object lands in paramValues. A map whose static type is
            // Map<String, Object> binds to the other constructor and goes to paramMap, which gives
            // a different content type.
            if (bean instanceof Map<?, ?>) {
                paramValues.putAll((Map<String, Object>) bean);
            } else {
                this.bean = bean;
            }
        }
    }

    /**
     * the constructor having the only key-value pair
     *
     * @param key   the key
     * @param value the value
     */
    public RequestParams(String key, String value) {
        this();
        add(key, value);
    }

    /**
     * the constructor having the text sent as the request body
     *
     * @param keyValues the text
     */
    public RequestParams(String keyValues) {
        // An empty string leaves text at its default. A null argument stores null, which
        // createEntity also treats as no text.
        if ("".equals(keyValues)) {
            return;
        }
        this.text = keyValues;

    }

    /**
     * use a Map of key-value to construct
     *
     * @param map key-value pairs sent as a JSON body
     */
    public RequestParams(Map<String, Object> map) {
        this.paramMap = map;
    }


    /**
     * the constructor having a series of key-value pair
     *
     * @param keysAndValues alternating keys and values
     */
    public RequestParams(Object... keysAndValues) {
        // Arguments alternate key and value, e.g. ("a", 1, "b", 2) adds a=1 and b=2; an odd count
        // such as three fails before anything is added.
        int length = keysAndValues.length;
        if (length % 2 != 0) {
            throw new IllegalArgumentException("Supplied arguments must be even");
        }
        for (int i = 0; i < length; i += 2) {
            // Any CharSequence is accepted and converted to a String for the key.
            if (!(keysAndValues[i] instanceof CharSequence)) {
                throw new IllegalArgumentException("invalid key,the type of key must be String " + keysAndValues[i]);
            }
            add(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
    }


    private HttpEntity buildJsonFromMap() {
        StringEntity entity = null;
        try {
            JSONObject params = new JSONObject();
            Map<String, ?> map =null;
            // A bean takes over completely; values added through add or put are ignored while it
            // is set.
            if(bean!=null){
                map = ObjectToMap.toFieldMap(bean);
            }else{
                map= paramValues;
            }
            if (map != null) {
                Set<? extends Entry<String, ?>> s = map.entrySet();
                Object value = null;
                for (Entry<String, ?> entry : s) {
                    value = entry.getValue();
                    // Null values are dropped, so a source holding only nulls yields no body.
                    if (value == null) {
                        continue;
                    }

                    params.put(entry.getKey(), value);
                }
            }
            // An empty JSON object produces no entity at all, so createEntity returns null.
            if (params.length() > 0) {
                entity = new StringEntity(params.toString(), HTTP.UTF_8);
                entity.setContentType(TEXT_HTML);
            }
        } catch (Exception e) {
        }
        return entity;
    }

    private HttpEntity buildTextEntity() {
        StringEntity entity = null;
        try {
            // This check is always true here, since createEntity only calls this method for
            // non-empty text.
            if (text.length() > 0) {
                entity = new StringEntity(text, HTTP.UTF_8);
                entity.setContentType(TEXT_HTML);
            }
        } catch (Exception e) {

           e.printStackTrace();
        }
        return entity;
    }
    private HttpEntity buildJsonEntity() {
        StringEntity entity = null;
        try {
            if (paramMap != null && !paramMap.isEmpty()) {
                JSONObject params = new JSONObject();
                Set<Entry<String, Object>> s = paramMap.entrySet();
                for (Entry<String, Object> entry : s) {

                    // Unlike buildJsonFromMap, null values are passed straight to JSONObject and
                    // not filtered out first.
                    params.put(entry.getKey(), entry.getValue());
                }
                entity = new StringEntity(params.toString(), HTTP.UTF_8);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return entity;
    }
}
