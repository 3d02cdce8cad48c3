/*
 * Checks the session round trip. A login reply parsed into one UserInfo2 is read back by a fresh
 * instance through loadFrom. clearLoginInfo then empties the stored fields, and a third instance
 * reads them as empty. The static last login name survives the logout.
 */
package com.evvinia.tonglianqianbao.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dratania.ofa.utils.AppContextUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The session: a login reply fills it and is kept for the next start; logout clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfo2Test {
    /**
     * The Robolectric application, shared by AppContextUtils, the first session and both loadFrom
     * calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keys as the login answer carries them. The test expects SFSM "1" to come back as
     * realNameVerified true and HYDJ 3 as authLevel 3.
     */
    private static JsonObject loginReply() {
        JsonObject json = new JsonObject();
        json.put("YHBH", "U1001");
        json.put("SJHM", "13812345678");
        json.put("nickName", "阿明");
        json.put("token", "tok-1");
        json.put("sessionId", "s-1");
        json.put("SFSM", "1");
        json.put("HYDJ", 3L);
        return json;
    }

    @Test
    public void loginIsKeptForTheNextStartAndLogoutClearsIt() {
        // Runs before parsing, since the nick is read back through CacheUtils right after.
        AppContextUtils.init(context);
        UserInfo2 session = new UserInfo2();
        session.parseLoginInfo(true, loginReply());
        assertEquals("13812345678", UserInfo2.lastLoginName);
        assertEquals("阿明", CacheUtils.getString("accountInfoNick"));

        UserInfo2 nextStart = new UserInfo2();
        // A new object only sees what the first one stored, so these checks show persistence
        // rather than shared fields.
        nextStart.loadFrom(context);
        assertEquals("U1001", nextStart.userId);
        assertEquals("tok-1", nextStart.token);
        assertTrue(nextStart.realNameVerified);
        assertEquals(Long.valueOf(3L), nextStart.authLevel);

        // Set only so that the clear can be seen to reset it.
        nextStart.needsRefresh = true;
        nextStart.clearLoginInfo();
        assertEquals("", nextStart.userId);
        assertEquals("", nextStart.token);
        assertEquals("", nextStart.sessionId);
        assertFalse(nextStart.realNameVerified);
        assertFalse(nextStart.needsRefresh);
        assertEquals(Long.valueOf(0L), nextStart.authLevel);
        // lastLoginName is static and left alone by clearLoginInfo, so the phone number is kept
        // across the logout.
        assertEquals("13812345678", UserInfo2.lastLoginName);

        UserInfo2 afterLogout = new UserInfo2();
        afterLogout.loadFrom(context);
        // The cleared token is what was stored, not just what the cleared object holds in memory.
        assertEquals("", afterLogout.token);
    }
}
