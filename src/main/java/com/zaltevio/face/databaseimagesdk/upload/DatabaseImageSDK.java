package com.zaltevio.face.databaseimagesdk.upload;

import android.util.Base64;

import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.YituServiceConfigSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

/**
 * Registers a user's reference face picture (an ID card photo) with the face service.
 */
public class DatabaseImageSDK {

    /**
     * Uploads the JPEG as the user's database image of the given type. A refusal by the service
     * (for instance a picture of poor quality) is thrown as a RuntimeException with its message.
     */
    public void uploadDatabaseImage(UserInfo userInfo, Integer databaseImageType, byte[] jpeg)
            throws TimeoutException, IOException {
        String url = YituServiceConfigSDK.getServiceURL(YituServiceConfigSDK.ServiceType.YITU_UPLOAD_DATABASE_IMAGE);
        if (url == null) {
            throw new IllegalStateException("upload service not configured");
        }
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userInfo.getUserId());
            params.put("database_image_type", databaseImageType);
            params.put("database_image_content", Base64.encodeToString(jpeg, Base64.NO_WRAP));
            JSONObject answer = RequestWithSignatureHelper.requestWithSignature(new URL(url), "POST",
                    userInfo.getAccessInfo(), null, params, 5000, 15000);
            if (answer.getInt("rtn") != 0) {
                throw new RuntimeException(answer.optString("message", "rtn " + answer.getInt("rtn")));
            }
        } catch (SocketTimeoutException e) {
            throw new TimeoutException(e.getMessage());
        } catch (JSONException e) {
            throw new IOException("bad answer", e);
        }
    }
}
