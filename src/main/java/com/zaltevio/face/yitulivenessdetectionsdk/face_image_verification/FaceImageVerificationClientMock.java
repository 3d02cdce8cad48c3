/*
 * Implements the verification client interface with no behavior: initialization and image
 * submission do nothing, and startSession, getVerificationResult, getSessionId and
 * getActionResults all return null, so callers must handle null session ids, results and action
 * lists.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class FaceImageVerificationClientMock implements FaceImageVerificationClientIf {

    public void initClient(String startSessionUrl, String verifyUrl, String endSessionUrl,
                           AccessInfo accessInfo) {

    }

    public String startSession(String userId, FaceImageVerificationParameter config
    ) throws JSONException, IOException, NullPointerException {

        return null;
    }

    public void sendImageToVerify(String userId, List<DetectionFrame> frames
    ) throws JSONException, IOException, NullPointerException {
    }

    @Override
    public FaceImageVerificationResult getVerificationResult()
            throws IOException, JSONException {
        return null;
    }

    public String getSessionId() {
        return null;
    }

    public List<ActionResult> getActionResults() {
        return null;
    }
}
