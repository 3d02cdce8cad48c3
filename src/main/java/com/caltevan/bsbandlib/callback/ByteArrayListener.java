/*
 * Callback handing over a raw byte array, with no CommandStatus argument.
 */
package com.caltevan.bsbandlib.callback;

public interface ByteArrayListener {
    void onBytes(byte []bytes);
}
