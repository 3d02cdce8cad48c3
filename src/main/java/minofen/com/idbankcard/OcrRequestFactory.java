package minofen.com.idbankcard;

/**
 * Collects what an ID card OCR request carries: the caller's credentials (set by
 * ZAIDBankCardSDKManager) and the card image and side (set by the scan screen). create() makes
 * the request body that IdCardRecognizer posts as JSON.
 */
public class OcrRequestFactory {
    private static String appId;
    private static String userId;
    private static String rivalKey;
    private static String image;
    private static int side;

    public static class OcrRequest {
        String appId;
        String userId;
        String rivalKey;
        String side;
        String image;
    }

    public static void setAppId(String appId) {
        OcrRequestFactory.appId = appId;
    }

    public static void setUserId(String userId) {
        OcrRequestFactory.userId = userId;
    }

    public static void setRivalKey(String rivalKey) {
        OcrRequestFactory.rivalKey = rivalKey;
    }

    /** The JPEG of the card, Base64 encoded, and 0 for the front or 1 for the back. */
    public static void setImage(String base64Jpeg, int cardSide) {
        image = base64Jpeg;
        side = cardSide;
    }

    public static OcrRequest create() {
        OcrRequest request = new OcrRequest();
        request.appId = appId;
        request.userId = userId;
        request.rivalKey = rivalKey;
        request.side = String.valueOf(side);
        request.image = image;
        return request;
    }
}
