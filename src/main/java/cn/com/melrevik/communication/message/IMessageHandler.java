package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;

import java.io.InputStream;

/** Makes and parses messages by the definitions it loaded. */
public interface IMessageHandler {
    /**
     * Loads definitions, properties text: tag.ID=TYPE,MIN,MAX (TYPE an ETagType, lengths in bytes)
     * and message.CODE=ID ID ... (the tags a message requires).
     */
    void loadDefine(InputStream in) throws FMCommunicationMessageException;

    IMessage createMessage(int code);

    IMessage createMessage(byte[] bytes) throws FMCommunicationMessageException;

    ITag createTag(byte id);
}
