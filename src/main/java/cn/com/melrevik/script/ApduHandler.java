package cn.com.melrevik.script;

/** A channel that carries APDUs to a secure element. */
public interface ApduHandler {
    /** How the channel reaches the secure element. */
    enum ApduHandlerType {
        BLUETOOTH
    }

    /** Opens the channel. */
    boolean connect();

    boolean isConnect();

    /** Makes the application with this AID the one the next commands go to. */
    boolean open(byte[] aid);

    /** Sends a command APDU and returns the response APDU (data and status word), or null. */
    byte[] transceive(byte[] apdu);

    /** Closes the channel. */
    void close();

    ApduHandlerType getApduHandlerType();
}
