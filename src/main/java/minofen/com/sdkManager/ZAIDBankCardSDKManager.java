package minofen.com.sdkManager;

import android.app.Activity;
import android.os.SystemClock;

import minofen.com.idbankcard.OcrRequestFactory;

/**
 * One shared instance, created lazily on the first getInstance call.
 */
public class ZAIDBankCardSDKManager {
    public static final int SDK_VERSION = 1;
    private static ZAIDBankCardSDKManager mInstance;
    private static final String DEBUG_TAG = "info";

    public static final int ZA_DETECT_SUCCESS = 0;
    public static int ZA_DETECT_INNER_ERROR = 2;
    public static int ZA_DETECT_SDK_EXPIRED = 3;
    public static int ZA_DETECT_NET_ERROR = 4;
    public static final int ZA_OCR_FAILURE = 5;
    public static int ZA_DETECT_NO_AUTH = -17;

    public static final int RESULT_NOT_VALID = 10;
    public static final int RESULT_CAN_NOT_USE_CAMERA = 11;
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    private boolean isFront = false;
    private static long preCallTimeStamp = -1;

    private ZAIDBankCardSDKManager() {
    }

    public static ZAIDBankCardSDKManager getInstance() {
        if (mInstance == null) {
            mInstance = new ZAIDBankCardSDKManager();
        }
        return mInstance;
    }

    /**
     * 身份证正面检测
     * param: Activity myContext		当前调用的上下文
     * param: int requestCode		    请求码，用于接收结果回调的识别
     * param: String appId
     * param: String userId
     * param: String rivalKey
     */
    public void verifyIDCardFront(Activity myContext, int requestCode, String appId, String userId, String rivalKey) {
        // Credentials are handed to OcrRequestFactory before the scan screen is launched, so they
        // are in place when it starts.
        OcrRequestFactory.setUserId(userId);
        OcrRequestFactory.setAppId(appId);
        OcrRequestFactory.setRivalKey(rivalKey);
        // isFront is set to true here and cleared by verifyIDCardBack, so isFront() reports the
        // side of the latest ID card request.
        isFront = true;
        idCardDetection(requestCode, myContext, true);
    }

    /**
     * 身份证反面检测
     * param: Activity myContext		当前调用的上下文
     * param: int requestCode		    请求码，用于接收结果回调的识别
     * param: String appId
     * param: String userId
     * param: String rivalKey
     */
    public void verifyIDCardBack(Activity myContext, int requestCode, String appId, String userId, String rivalKey) {
        OcrRequestFactory.setUserId(userId);
        OcrRequestFactory.setAppId(appId);
        OcrRequestFactory.setRivalKey(rivalKey);
        isFront = false;
        idCardDetection(requestCode, myContext, false);
    }


    /**
     * param: Activity myContext		当前调用的上下文
     * param: int requestCode		    请求码，用于接收结果回调的识别
     * param: boolean side			    是否为正面
     */
    private void idCardDetection(int requestCode, Activity myContext, boolean side) {
        CardScanLauncher launcher = new CardScanLauncher(myContext);
        long currCallTimeStamp = SystemClock.uptimeMillis();
        // Calls are debounced. A call within 1000 ms of the last accepted one is silently dropped.
        // For example, if a call is accepted at 5000, a call at 5800 is ignored and one at 6001
        // runs. preCallTimeStamp is static and shared with verifyBankCard. It is updated before
        // the permission check, so a call that only triggers a permission request still opens the
        // window.
        if (preCallTimeStamp == -1 || (currCallTimeStamp - preCallTimeStamp) > 1000) {
            preCallTimeStamp = currCallTimeStamp;
            launcher.startIdCardScan(requestCode, side);
        }
    }

    /**
     * 银行卡检测
     * param: Activity myContext		当前调用的上下文
     * param: int requestCode		    请求码，用于接收结果回调的识别
     * param: String appId
     * param: String userId
     * param: String rivalKey
     */
    public void verifyBankCard(Activity myContext, int requestCode, String appId,
                               String userId, String rivalKey) {

        OcrRequestFactory.setUserId(userId);
        OcrRequestFactory.setAppId(appId);
        OcrRequestFactory.setRivalKey(rivalKey);

        CardScanLauncher launcher = new CardScanLauncher(myContext);

        long currCallTimeStamp = SystemClock.uptimeMillis();
        // Uses the same 1000 ms window as the ID card path, so a bank card scan right after an ID
        // scan is also dropped.
        if (preCallTimeStamp == -1 || (currCallTimeStamp - preCallTimeStamp) > 1000) {
            preCallTimeStamp = currCallTimeStamp;
            launcher.startBankCardScan(requestCode);
        }
    }

    public boolean isFront() {
        return isFront;
    }
}
