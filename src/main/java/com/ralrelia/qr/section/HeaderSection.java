package com.ralrelia.qr.section;

/** The QR's head: the 10-hex-digit id of the lift controller. */
public class HeaderSection extends Section {
    public HeaderSection(String llingId) {
        this.content = llingId;
        this.length = content.length();
    }
}
