/*
 * Loads tag and message definitions from text, then parses raw bytes into message 1021 holding
 * only tag 3, which is not yet valid. It then adds the missing tag 2 and checks validity and the
 * serialized bytes.
 */
package cn.com.melrevik.communication.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class MessageHandlerTest {
    @Test
    public void parsesBuildsAndChecksMessagesByTheirDefinitions() throws Exception {
        IMessageHandler handler = MessageHandleFactory.getMessageHandler();
        handler.loadDefine(new ByteArrayInputStream("tag.2=N,1,4\ntag.3=H,1,32\nmessage.1021=2 3\n".getBytes()));
        byte[] wire = {16, 33, 3, 2, (byte) 0xAB, (byte) 0xCD};

        IMessage parsed = handler.createMessage(wire);
        assertEquals(1021, parsed.getCode());
        assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xCD}, parsed.getTag4Id(3).getBytesVal());
        assertFalse(parsed.isValid());

        ITag tag = handler.createTag((byte) 2);
        tag.addValue("2024");
        parsed.addTag(tag);
        // Tag 2 is numeric: "2024" packs two digits per byte into 0x20 0x24. toBytes appends it
        // after the parsed bytes as id 2, length 2, value, the same layout as tag 3's 3, 2, AB,
        // CD.
        assertArrayEquals(new byte[] {0x20, 0x24}, tag.getBytesVal());
        assertTrue(parsed.isValid());
        assertArrayEquals(new byte[] {16, 33, 3, 2, (byte) 0xAB, (byte) 0xCD, 2, 2, 0x20, 0x24}, parsed.toBytes());
    }
}
