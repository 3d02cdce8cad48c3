/*
 * Callback run when the user taps the no-network page to retry.
 */
package com.minofen.finance.widget.loading;

public interface ReLoadClickListener {
    void onReLoad();
}
