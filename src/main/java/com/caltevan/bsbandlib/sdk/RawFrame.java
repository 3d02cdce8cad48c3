/*
 * Pairs a one-byte kind with an optional payload array; the one-argument constructor leaves
 * payload null, and the array is stored and returned by reference, so changes made through either
 * side are shared.
 */
package com.caltevan.bsbandlib.sdk;

public class RawFrame {
    private byte kind;
    private byte[] payload;

    public RawFrame(byte kind) {
        this(kind, null);
    }

    public RawFrame(byte kind, byte[] payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public byte getKind() {
        return kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
