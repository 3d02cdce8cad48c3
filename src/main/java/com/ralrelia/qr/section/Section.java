package com.ralrelia.qr.section;

/** One part of the QR text. */
public abstract class Section {
    protected String content = "";
    protected int length;

    public String getContent() {
        return content;
    }
}
