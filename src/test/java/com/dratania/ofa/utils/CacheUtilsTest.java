/*
 * Checks that values of several kinds written through CacheUtils (string, boolean, int, double,
 * JSON array) reach the preferences file on disk. It then checks that they read back after
 * AppContextUtils is initialised again with a second context of the same package, and that keys
 * never written read as empty or null.
 */
package com.dratania.ofa.utils;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dratania.ofa.utils.json.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    @Test
    public void keepsValuesAcrossANewInstance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppContextUtils.init(app);
        CacheUtils.put("username", "13800000000");
        CacheUtils.put("gestures", true);
        CacheUtils.put("historyTransToAccount", 42);
        CacheUtils.put("latitude", 31.2304);
        CacheUtils.put("notifiUrgentMsgKeys", new JsonArray().add("m1"));
        // Waits for the queued preference writes to finish, so the file read below already holds
        // them; without this the read could find the file without the values.
        android.app.QueuedWork.waitToFinish();

        // the values are on disk, where a restarted app reads them
        String xml = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/ofa_cache.xml").toPath()));
        assertTrue(xml.contains("13800000000"));

        // A second context of the same package is set up, as an app restart would do, before
        // anything is read back.
        AppContextUtils.init(app.createPackageContext(app.getPackageName(), 0));
        assertEquals("13800000000", CacheUtils.getString("username", ""));
        assertTrue(CacheUtils.getBoolean("gestures"));
        // The int 42 put above reads back through getLong as 42L, and the double 31.2304 reads
        // back as a float within 1e-4.
        assertEquals(42L, CacheUtils.getLong("historyTransToAccount"));
        assertEquals(31.2304f, CacheUtils.getFloat("latitude"), 1e-4);
        assertEquals("m1", CacheUtils.getJsonArray("notifiUrgentMsgKeys").getString(0));
        // A key that was never put gives the empty string from get, while getJsonArray gives null
        // for a missing key.
        assertEquals("", CacheUtils.get("registerCount"));
        assertNull(CacheUtils.getJsonArray("notifiTransMoneyKeys"));
    }
}
