package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

/** A tag of a message: its id and value. */
public interface ITag {
    byte getId();

    void addValue(byte[] value) throws FMCommunicationMessageException;

    /** Sets the value from text, converted by the tag's defined type. */
    void addValue(String value) throws FMCommunicationMessageException;

    byte[] getBytesVal();

    /** Has a value whose length is within the tag's definition. */
    boolean isValid();
}
