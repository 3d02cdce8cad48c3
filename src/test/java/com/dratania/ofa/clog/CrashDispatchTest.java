package com.dratania.ofa.clog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dratania.ofa.clog.core.crash.CrachInfoBuilder;
import com.dratania.ofa.clog.core.impl.BroadcastCrachSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash log sender the application registers: the crash goes out as a broadcast that only this app receives. */
@RunWith(RobolectricTestRunner.class)
public class CrashDispatchTest {
    @Test
    public void aCrashIsBroadcastToThisAppOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new BroadcastCrachSender(app).onDispatch(CrachInfoBuilder.buildInfo(app, Thread.currentThread(), new IllegalStateException("boom")));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(BroadcastCrachSender.ACTION, sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
    }
}
