/*
 * The test checks that both helpers share one store in both directions: a string written by
 * CommonUtils is read by CacheUtils; a boolean stored by CacheUtils reads back through CommonUtils
 * as true and as the string "true"; and a missing key yields the default passed in.
 */
package com.evvinia.tonglianqianbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dratania.ofa.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Login saves the typed phone with CommonUtils; the guide and gesture screens read it with CacheUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilsPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aValueWrittenByCommonUtilsIsReadByCacheUtilsAndBack() {
        CommonUtils.setPrefString(context, "username", "13812345678");
        assertEquals("13812345678", CacheUtils.getString("username", ""));

        CacheUtils.put("gestures", true);
        assertTrue(CommonUtils.getPrefBoolean(context, "gestures"));
        assertEquals("true", CommonUtils.getPrefString(context, "gestures"));
        assertEquals("none", CommonUtils.getPrefString(context, "unset-key", "none"));
    }
}
