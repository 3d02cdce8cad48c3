package com.ralrelia.qr.util;

/** The clock the QR codes are stamped with (ms since the epoch): the device clock. */
public class QrContext {
    private static final QrContext instance = new QrContext();

    public static QrContext getInstance() {
        return instance;
    }

    /** Nothing to prepare: the stamp is read from the device clock each time. */
    public void initialize() {
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
