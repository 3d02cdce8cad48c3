package cn.com.melrevik.tsm.business.exception;

/** A business call that failed, with its error code. */
public class BusinessException extends Exception {
    /** Error codes; local_* arise on the phone, business_* are the TSM server's answers. */
    public enum ErrorMessage {
        local_business_apdu_handler_null,
        local_business_apdu_handler_busying,
        local_apdu_reponse_invalid,
        local_communication_error,
        business_business_no_support,
        business_1920_unknow,
        business_user_exist,
        business_user_not_exist,
        business_user_not_login,
        business_password_error,
        business_order_not_exist,
        business_order_status_error,
        business_card_app_not_exist
    }

    private final ErrorMessage errorMsg;

    public BusinessException(String message, ErrorMessage errorMsg) {
        super(message);
        this.errorMsg = errorMsg;
    }

    public ErrorMessage getErrorMsg() {
        return errorMsg;
    }
}
