/*
 * Base for parsers that rebuild a packet from several byte chunks. appendData concatenates
 * incoming chunks into data, while the expected length and offset track the transfer. Subclasses
 * say how long the data is and how it splits into records. TAG is static, so each constructor call
 * overwrites it for every parser instance.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.support.Logger;

import java.util.Arrays;

public abstract class PacketParser {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * Static and reassigned by every constructor, so all parsers log under the class name of the
     * most recently constructed one.
     */
    protected static String TAG;
    protected byte[] data;
    protected CommandStatus source = null;
    protected int expectedLength = 0;
    protected int offset = 0;
    private int headerLength = 0;

    protected PacketParser(CommandStatus src, int headerLength) {
        TAG = this.getClass().getSimpleName();

        this.source = src;
        this.headerLength = headerLength;
    }

    CommandStatus getSource() {
        return source;
    }

    PacketParser setSource(CommandStatus source) {
        this.source = source;
        return this;
    }

    int getExpectedLength() {
        return expectedLength;
    }

    PacketParser setExpectedLength(int length) {
        this.expectedLength = length;
        return this;
    }

    int getOffset() {
        return offset;
    }

    PacketParser setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Null or empty chunks are ignored. The first chunk is copied, so later changes to the
     * caller's array do not leak in. Appending 5 bytes to 3 produces a fresh 8-byte array.
     */
    protected void appendData(byte[] args) {
        Logger.debug(TAG, "addOrigData--->" + Logger.toHexString(args, "[data]"));
        if (args != null) {
            int nLength = args.length;

            if (nLength != 0) {
                if (data == null) {
                    data = Arrays.copyOf(args, nLength);
                } else {
                    byte[] temp = new byte[data.length + nLength];
                    System.arraycopy(data, 0, temp, 0, data.length);
                    System.arraycopy(args, 0, temp, data.length, nLength);
                    data = temp;
                }
            }
        }
    }

    protected int getHeaderLength() {
        // The boxed Integer is unboxed on return, yielding the same value as headerLength.
        return new Integer(headerLength);
    }

    protected abstract int getDataLength();

    protected abstract byte[] getData();

    protected abstract boolean parseRecords(int recordSize);

}
