package cn.com.melrevik.communication.message.tagvalue;

/** Converts a tag value between its bytes and its text, by the tag's type. */
public interface StringValueHandler {
    String getTagvalue(byte[] vals);

    byte[] setTagValue(String value);
}
