package com.tl.tlbandlib.event;

import android.os.Bundle;

/**
 * EventBus event: a request from the SDK to the web activity, with its data in the extras.
 */
public class TransactionEnvelope {

    public enum TransactionEvent {
        EVENT_TRANSACTION_H5_UPDATE_STATUS_CHANGED,
        EVENT_TRANSACTION_H5_DOWNLOAD_PROGRESS_CHANGED,
        EVENT_TRANSACTION_H5_UPDATE_ERROR,
        EVENT_TRANSACTION_NEED_PERMISSION,
        EVENT_TRANSACTION_NEED_NOTIFICATION_PERMISSION,
        EVENT_TRANSACTION_SHOW_TOAST,
        EVENT_TRANSACTION_SHOW_ALERT_DIALOG,
        EVENT_TRANSACTION_EXIT_MODULE,
        EVENT_TRANSACTION_SHOW_WAITTING,
        EVENT_TRANSACTION_DISMISS_WAITTING
    }

    private final TransactionEvent event;
    private Bundle extras;

    public TransactionEnvelope(TransactionEvent event) {
        this.event = event;
    }

    public TransactionEvent getEvent() {
        return event;
    }

    public Bundle getExtras() {
        return extras;
    }

    public TransactionEnvelope setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }
}
