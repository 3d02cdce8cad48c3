package com.minofen.sdkauthcheck.callback;

/**
 * Result of a licence check: status "0" means authorized; any other status is a refusal, with msg
 * saying why.
 */
public interface CheckResultCallback {
    void onGetCheckResult(String status, String msg);
}
