/*
 * Turns a signed JSON response into the text of its envelope body, but only after checking an RSA
 * signature over selected fields. The signed text is sysId, then timestamp, then the values of
 * returnValue's non-empty scalar fields in sorted key order, then serialValue, and the Base64
 * signature at the top level must verify against it with SHA1withRSA through RSAUtil's public key.
 * Parse errors and a failed check both surface as NetworkException, which the post tasks deliver
 * to onError.
 */
package com.tl.tlbandlib.module.download;

import android.text.TextUtils;

import com.tl.tlbandlib.module.error.NetworkException;
import com.tl.tlbandlib.util.LogTool;
import com.tl.tlbandlib.util.RSAUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignedStringCallback extends HttpCallback<String> {
    @Override
    public String onParseResponse(byte[] data) throws NetworkException {
        String result = null;
        // A null or empty response yields null with no signature check.
        if (data != null && data.length != 0) {
            String content = new String(data, Charset.forName("UTF-8"));
            LogTool.LogE_DEBUG(TAG, "response--->[content]:" + content);

            try {
                JSONObject dataJson = new JSONObject(content);
                byte[] signature = Base64.decode(dataJson.optString("signature", ""));
                
                // getJSONObject throws when envelope, head or body is missing, which ends in a
                // NetworkException, while optString turns a missing sysId or timestamp into empty
                // text.
                JSONObject envelope = dataJson.getJSONObject("envelope");
                JSONObject head = envelope.getJSONObject("head");
                String t_f1 = head.optString("sysId");
                String t_f10 = head.optString("timestamp");
                String t_f11 = head.optString("serialValue", "");
                StringBuffer sb = new StringBuffer();
                sb.append(t_f1).append(t_f10);
                JSONObject body = envelope.getJSONObject("body");
                JSONObject returnValue = body.optJSONObject("returnValue");
                
                // Nested objects, arrays and empty values stay out of the signed text: with sysId
                // "A", timestamp "1", serialValue "s" and returnValue {"b":"2","a":"x","c":{}},
                // the signed text is "A1x2s".
                if (returnValue != null) {
                    // 收集非空的简单类型字段
                    Iterator<String> keys = returnValue.keys();
                    List<String> keyList = new ArrayList<String>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        LogTool.LogE_DEBUG(TAG, "verify-->[key]:" + key);
                        
                        Object obj = returnValue.opt(key);
                        if (!(obj instanceof JSONObject) && !(obj instanceof JSONArray)) {
                            if (obj != null && !TextUtils.isEmpty(String.valueOf(obj))) {
                                keyList.add(key);
                            }
                        }
                    }
                    // 使用 Collections.sort方法进行排序
                    Collections.sort(keyList);
                    // 查找对应的 值
                    for (String s : keyList) {
                        sb.append(String.valueOf(returnValue.opt(s)));
                    } // for
                }
                sb.append(t_f11);
                
                if(!RSAUtil.verifyByPubKey(sb.toString().getBytes(Charset.forName("UTF-8")),signature,"SHA1withRSA")) {
                    throw new NetworkException(1005);
                }
                // The head's serialValue is copied into the returned body, so callers get it
                // alongside the body fields.
                body.put("serialValue", t_f11);
                result = body.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                throw new NetworkException(e);
            }
        }
        return result;
    }
}
