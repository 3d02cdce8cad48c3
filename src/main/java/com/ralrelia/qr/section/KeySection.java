package com.ralrelia.qr.section;

/** The 8-hex-digit KeeLoq key, sent in clear after the encrypted text. */
public class KeySection extends Section {
    public KeySection(String encryptKey) {
        this.content = encryptKey;
        this.length = content.length();
    }
}
