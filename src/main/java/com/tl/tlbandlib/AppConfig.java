package com.tl.tlbandlib;

/**
 * Build settings of the TL band SDK.
 */
public class AppConfig {
    /** System id sent in the head of every signed TL service request. */
    public static final String sysId = "tlband";
    /** Whether the FMNfcos bridge may reach the band's secure element. */
    public static final boolean nfcEnabled = true;
    /** LogTool's debug output. */
    public static final boolean debugLog = false;
    /** Turns on the band SDK's own log. */
    public static final boolean DEBUG_ENABLED = false;
    /** Class-path resources (PKCS#1 PEM) holding the SDK's RSA key pair. */
    public static final String PRIVATE_KEY_FILE = "/tlband/rsa_private_key.pem";
    public static final String PUBLIC_KEY_FILE = "/tlband/rsa_public_key.pem";
}
