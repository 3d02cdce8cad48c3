/*
 * Returns one handler made at class load, so every caller shares its loaded definitions.
 */
package cn.com.melrevik.communication.message;

/** Gives the message handler. */
public class MessageHandleFactory {
    private static final IMessageHandler handler = new MessageHandler();

    public static IMessageHandler getMessageHandler() {
        return handler;
    }
}
