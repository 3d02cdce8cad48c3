/*
 * Builds messages from a code plus tags and parses them back from bytes, checking them against
 * definitions held in one Properties table. Tag and Message are inner classes, so each looks up
 * the handler's current definitions when it validates or converts text, not when it is made, and
 * definitions loaded later apply to objects that already exist. A message's wire form is two BCD
 * bytes of its four-digit code, then for each tag one id byte, one length byte and the value;
 * createMessage(byte[]) reads this form and toBytes writes it.
 */
package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.enumerate.ETagType;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.communication.message.tagvalue.HandlerFactory;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** The message handler over loaded definitions. */
class MessageHandler implements IMessageHandler {
    /**
     * Keys are tag.N, with N the unsigned tag id, and message.N, with N the message code; load
     * merges into this table, so a second loadDefine adds keys and overrides same-named ones but
     * never clears old ones.
     */
    private final Properties defines = new Properties();

    @Override
    public void loadDefine(InputStream in) throws FMCommunicationMessageException {
        try {
            defines.load(in);
        } catch (IOException e) {
            // The IOException is reduced to its text; the cause itself is not kept.
            throw new FMCommunicationMessageException(e.toString());
        }
    }

    @Override
    public IMessage createMessage(int code) {
        return new Message(code);
    }

    @Override
    public IMessage createMessage(byte[] bytes) throws FMCommunicationMessageException {
        if (bytes == null || bytes.length < 2) {
            throw new FMCommunicationMessageException("no message code");
        }
        // The first two bytes hold the code as BCD, e.g. 0x12 0x34 gives the text "1234" and so
        // code 1234.
        Message message = new Message(Integer.parseInt(FM_CN.bcdBytesToString(Arrays.copyOf(bytes, 2))));
        for (int i = 2; i < bytes.length; ) {
            // Checks that both the id and length bytes exist and that the value, whose length is
            // read unsigned, fits in what is left; e.g. after code bytes 12 34, the bytes 01 02 AA
            // BB give tag 1 with value AA BB, and i moves from 2 to 6, the end.
            if (i + 2 > bytes.length || i + 2 + (bytes[i + 1] & 0xFF) > bytes.length) {
                throw new FMCommunicationMessageException("tag at " + i + " runs past the message");
            }
            ITag tag = createTag(bytes[i]);
            tag.addValue(Arrays.copyOfRange(bytes, i + 2, i + 2 + (bytes[i + 1] & 0xFF)));
            // addTag throws on a second tag with the same id, so a duplicate id in the input fails
            // the whole parse.
            message.addTag(tag);
            i += 2 + (bytes[i + 1] & 0xFF);
        }
        return message;
    }

    @Override
    public ITag createTag(byte id) {
        return new Tag(id);
    }

    /** The definition of a tag: type, min and max length; null when not defined. */
    private String[] tagDefine(byte id) {
        // The id is read unsigned, so byte 0x9F looks up tag.159; the definition then splits into
        // TYPE, MIN and MAX.
        String define = defines.getProperty("tag." + (id & 0xFF));
        return define == null ? null : define.split(",");
    }

    private class Tag implements ITag {
        private final byte id;
        private byte[] value;

        Tag(byte id) {
            this.id = id;
        }

        @Override
        public byte getId() {
            return id;
        }

        @Override
        public void addValue(byte[] value) throws FMCommunicationMessageException {
            // 255 is the most that the one length byte on the wire can hold.
            if (value == null || value.length > 255) {
                throw new FMCommunicationMessageException("tag " + (id & 0xFF) + ": value null or over 255 bytes");
            }
            this.value = value;
        }

        @Override
        public void addValue(String value) throws FMCommunicationMessageException {
            String[] define = tagDefine(id);
            if (define == null) {
                throw new FMCommunicationMessageException("tag " + (id & 0xFF) + " not defined");
            }
            // ETagType.valueOf throws IllegalArgumentException when the defined TYPE is not one of
            // its names; the converted bytes then go through the 255-byte check of the other
            // addValue.
            addValue(HandlerFactory.instance().getStringValueHandle(ETagType.valueOf(define[0].trim())).setTagValue(value));
        }

        @Override
        public byte[] getBytesVal() {
            return value;
        }

        @Override
        public boolean isValid() {
            String[] define = tagDefine(id);
            // A tag with no definition counts as valid once it has any value; a defined one needs
            // MIN <= length <= MAX, both bounds inclusive.
            return value != null && (define == null || (value.length >= Integer.parseInt(define[1].trim())
                    && value.length <= Integer.parseInt(define[2].trim())));
        }
    }

    private class Message implements IMessage {
        private final int code;
        private final List<ITag> tags = new ArrayList<ITag>();

        Message(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public void addTag(ITag tag) throws FMCommunicationMessageException {
            // Keeping ids unique within a message is what lets getTag4Id return a single tag.
            if (getTag4Id(tag.getId()) != null) {
                throw new FMCommunicationMessageException("tag " + (tag.getId() & 0xFF) + " already in the message");
            }
            tags.add(tag);
        }

        @Override
        public int getTagCount() {
            return tags.size();
        }

        @Override
        public ITag getTag4Index(int index) throws FMCommunicationMessageException {
            if (index < 0 || index >= tags.size()) {
                throw new FMCommunicationMessageException("no tag at " + index);
            }
            return tags.get(index);
        }

        @Override
        public ITag getTag4Id(int id) {
            for (ITag tag : tags) {
                // The int is cut to a byte before comparing, so 159 from a definition matches the
                // byte 0x9F, and 255 matches 0xFF.
                if (tag.getId() == (byte) id) {
                    return tag;
                }
            }
            return null;
        }

        @Override
        public boolean isValid() {
            String required = defines.getProperty("message." + code, "").trim();
            // A missing or blank message.CODE entry requires no tags; otherwise the ids are split
            // on any whitespace and parsed as decimal, and a non-number there throws
            // NumberFormatException.
            for (String id : required.isEmpty() ? new String[0] : required.split("\\s+")) {
                if (getTag4Id(Integer.parseInt(id)) == null) {
                    return false;
                }
            }
            for (ITag tag : tags) {
                if (!tag.isValid()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public byte[] toBytes() throws FMCommunicationMessageException {
            if (code < 0 || code > 9999) {
                throw new FMCommunicationMessageException("code " + code + " is not 4 digits");
            }
            // Zero-padded to four digits, e.g. 42 becomes "0042", so the code fills both BCD bytes
            // that createMessage reads back.
            byte[] bytes = FM_CN.string2Bcd(String.format("%04d", code));
            for (ITag tag : tags) {
                if (tag.getBytesVal() == null) {
                    throw new FMCommunicationMessageException("tag " + (tag.getId() & 0xFF) + " has no value");
                }
                // The length is cast down to a byte, e.g. 200 is stored as -56 and read back as
                // 200 by the unsigned read in createMessage; Tag.addValue keeps its values to 255
                // bytes or fewer so the length fits.
                bytes = FM_Bytes.concatArrays(bytes, new byte[] {tag.getId(), (byte) tag.getBytesVal().length}, tag.getBytesVal());
            }
            return bytes;
        }
    }
}
