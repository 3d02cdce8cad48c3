/*
 * A callback that receives response text through onData and gives it back through getData.
 */
package com.dratania.ofa.httpclient.logging;

public interface ResponseListener {
    void onData(String data);
    String getData();
}
