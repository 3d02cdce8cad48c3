package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

/** A message: a 4-digit code and its tags; on the wire the code in BCD, then each tag as id, length, value. */
public interface IMessage {
    int getCode();

    void addTag(ITag tag) throws FMCommunicationMessageException;

    int getTagCount();

    ITag getTag4Index(int index) throws FMCommunicationMessageException;

    /** The tag with this id, or null. */
    ITag getTag4Id(int id);

    /** Holds every tag its definition requires, and each tag is valid. */
    boolean isValid();

    byte[] toBytes() throws FMCommunicationMessageException;
}
