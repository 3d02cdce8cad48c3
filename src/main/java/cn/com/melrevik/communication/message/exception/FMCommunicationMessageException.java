package cn.com.melrevik.communication.message.exception;

import cn.com.melrevik.FM_Exception;

/** A message or tag that can't be built, parsed or defined. */
public class FMCommunicationMessageException extends FM_Exception {
    public FMCommunicationMessageException(String message) {
        super(message);
    }
}
