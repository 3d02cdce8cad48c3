package minofen.com.idbankcard.idcard;

import minofen.com.idbankcard.idcard.model.VerifyResult;

/**
 * Outcome of one IdCardRecognizer request, called on the request's own thread.
 */
public interface OCRCallBack {
    void onOCRSuccess(VerifyResult result);

    void onOCRFailuer(int status, String message);
}
