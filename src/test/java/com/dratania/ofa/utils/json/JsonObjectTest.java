/*
 * Exercises the JsonObject and JsonArray wrappers in four ways. Typed reads from parsed text,
 * defaults for missing keys, writes through a nested object showing in its parent's text, and a
 * JSONException thrown without a throws clause for bad text or a value of the wrong kind.
 */
package com.dratania.ofa.utils.json;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectTest {

    @Test
    public void parsesAndReadsTypedValues() {
        JsonObject o = new JsonObject("{\"DDJE\":\"1250\",\"n\":3,\"ok\":true,\"rate\":1.5,"
                + "\"FKXX\":[{\"ZFMC\":\"card\"},{\"ZFMC\":\"cash\"}],\"BODY\":\"{\\\"a\\\":1}\"}");
        // The amount arrives as the string "1250", yet getLong still has to give the number 1250.
        assertEquals(1250L, o.getLong("DDJE"));
        assertEquals(3, o.getInt("n"));
        assertTrue(o.getBoolean("ok"));
        assertEquals(1.5, o.optDouble("rate", 0), 0);
        JsonArray list = o.getJsonArray("FKXX");
        assertEquals(2, list.length());
        assertEquals("cash", list.getJsonObject(1).getString("ZFMC"));
        // a nested object sent as text reads as an object
        assertEquals(1, o.getJsonObject("BODY").getInt("a"));
        // missing values read as empty
        assertEquals("", o.getString("none"));
        assertEquals(7L, o.optLong("none", 7L));
        assertNull(o.optJsonArray("none"));
    }

    @Test
    public void nestedWritesShowInTheParent() {
        JsonObject root = new JsonObject();
        JsonObject body = new JsonObject();
        root.put("BODY", body);
        // The expected text below holds only if getJsonObject hands back the child stored in root,
        // so that this put changes root itself.
        root.getJsonObject("BODY").put("YHBH", "u1");
        JsonArray arr = new JsonArray();
        arr.add(root);
        assertEquals("[{\"BODY\":{\"YHBH\":\"u1\"}}]", arr.toString());
    }

    @Test(expected = JSONException.class)
    public void badTextThrowsUnchecked() {
        // The text lacks its closing brace; the method declares no throws, so the expected
        // JSONException must be unchecked for this to compile.
        new JsonObject("{not json");
    }

    @Test(expected = JSONException.class)
    public void wrongKindThrows() {
        // Unlike "1250" above, "x" cannot be read as a number, so getLong must throw.
        new JsonObject("{\"a\":\"x\"}").getLong("a");
    }
}
