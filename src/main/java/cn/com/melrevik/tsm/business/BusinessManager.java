package cn.com.melrevik.tsm.business;

import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.tsm.business.card.CardManagerFactory;
import cn.com.melrevik.tsm.business.card.base.CardManager;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.tsm.business.exception.BusinessException.ErrorMessage;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.log.LogFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the TSM server. Each call is an HTTP POST of a JSON object to {tl.tsm.url}/{action}
 * carrying the session token and the mobile info; the answer is a JSON object, with "error" (an
 * ErrorMessage name) and "message" when the call failed. A call that works on the card is a script
 * session: while the answer holds "apdus" (hex command APDUs) they are sent over the APDU channel
 * in order, stopping at the first response that does not end in 9000, and the responses go back
 * to the "script" action with the answer's "session", until an answer holds no more APDUs.
 */
public class BusinessManager {
    private static final String TAG = "BusinessManager";
    private static final String TOKEN = "token";

    private LocalDataHandler localData;
    private byte[] mobileInfo;
    private ApduHandler apduHandler;
    private final CardAppTrade cardAppTrade = new CardAppTrade(this);
    private final CardAppInstall cardAppInstall = new CardAppInstall(this);

    /** What a card read does with the selected application. */
    interface CardRead<T> {
        T read(CardManager cardManager) throws BusinessException;
    }

    public void registerLocalDataHandler(LocalDataHandler localData) {
        this.localData = localData;
    }

    public void setMobileInfo(byte[] mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public void setApduHandler(ApduHandler apduHandler) {
        this.apduHandler = apduHandler;
    }

    public CardAppTrade getCardAppTrade() {
        return cardAppTrade;
    }

    public CardAppInstall getCardAppInstall() {
        return cardAppInstall;
    }

    void saveToken(String token) {
        if (localData != null) {
            localData.saveData(TOKEN, token);
        }
    }

    /** A JSON object of name, value pairs. */
    static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Posts the request to the TSM and returns its answer; an error answer throws. */
    JSONObject call(String action, JSONObject request) throws BusinessException {
        JSONObject answer;
        try {
            request.put(TOKEN, localData == null ? null : localData.loadData(TOKEN));
            request.put("mobileInfo", FM_Bytes.bytesToHexString(mobileInfo));
            String base = System.getProperty("tl.tsm.url", "http://127.0.0.1:18081");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + action).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            answer = new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new BusinessException(action + ": " + e, ErrorMessage.local_communication_error);
        }
        String error = answer.optString("error", null);
        if (error != null) {
            ErrorMessage errorMessage = ErrorMessage.business_1920_unknow;
            for (ErrorMessage value : ErrorMessage.values()) {
                if (value.name().equals(error)) {
                    errorMessage = value;
                }
            }
            throw new BusinessException(answer.optString("message"), errorMessage);
        }
        return answer;
    }

    /** Runs a call whose answer may be a script session over the APDU channel; the session's last answer. */
    JSONObject runScripts(String action, JSONObject request) throws BusinessException {
        if (apduHandler == null) {
            throw new BusinessException(action, ErrorMessage.local_business_apdu_handler_null);
        }
        JSONObject answer = call(action, request);
        if (!answer.has("apdus")) {
            return answer;
        }
        if (!apduHandler.connect()) {
            throw new BusinessException(action, ErrorMessage.business_1920_unknow);
        }
        try {
            while (answer.has("apdus")) {
                JSONArray apdus = answer.optJSONArray("apdus");
                JSONArray responses = new JSONArray();
                for (int i = 0; i < apdus.length(); i++) {
                    byte[] response = apduHandler.transceive(FM_Bytes.hexStringToBytes(apdus.optString(i)));
                    LogFactory.getInstance().info(TAG, apdus.optString(i) + " -> " + FM_Bytes.bytesToHexString(response));
                    responses.put(response == null ? "" : FM_Bytes.bytesToHexString(response));
                    if (!FM_Bytes.isEnd9000(response)) {
                        break;
                    }
                }
                answer = call("script", json("session", answer.optString("session"), "responses", responses));
            }
        } finally {
            apduHandler.close();
        }
        return answer;
    }

    /** Reads the card application (already opened on the channel) of this type. */
    <T> T onCard(EnumCardAppType type, CardRead<T> read) throws BusinessException {
        if (apduHandler == null) {
            throw new BusinessException("card read", ErrorMessage.local_business_apdu_handler_null);
        }
        if (!apduHandler.connect()) {
            throw new BusinessException("card read", ErrorMessage.business_1920_unknow);
        }
        try {
            CardManager cardManager = CardManagerFactory.instance().getCardManager(type);
            cardManager.setApduHandler(apduHandler);
            return read.read(cardManager);
        } finally {
            apduHandler.close();
        }
    }
}
