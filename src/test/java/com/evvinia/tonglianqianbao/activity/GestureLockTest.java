package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.SettingPayCodeActivity;
import com.evvinia.tonglianqianbao.activity.account.StartPageActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.InputGesturePwdActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.SetPasswordActivity;
import com.evvinia.tonglianqianbao.activity.more.PasswordSettingActivity;
import com.dratania.ofa.utils.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.wallet.WalletServer;

/**
 * A gesture set in the password settings locks the next start: the pattern unlocks, the screen going off re-arms
 * the lock, five wrong patterns, counted across restarts, go to login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class GestureLockTest {
    private static final String PHONE = "13900002222";
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gestureSetInSettingsUnlocksTheNextStart() throws Exception {
        server.bank.register(PHONE, "abc123");
        CacheUtils.put("isGuidePageView", true);
        Robolectric.buildActivity(StartPageActivity.class).setup();       // browse mode first, then log in
        assertEquals(HomeActivity.class.getName(), AppRun.next().getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_tv_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_tv_password)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(SettingPayCodeActivity.class.getName(), AppRun.next().getComponent().getClassName());

        PasswordSettingActivity settings = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        settings.findViewById(R.id.password_setting_04).performClick();   // gesture switch on
        SetPasswordActivity set = AppRun.open(AppRun.next(), SetPasswordActivity.class);
        AppRun.draw(set.findViewById(R.id.mLocusPassWordView), 0, 1, 2, 5, 8);
        AppRun.draw(set.findViewById(R.id.mLocusPassWordView), 0, 1, 2, 5, 8);
        assertTrue(set.isFinishing());

        InputGesturePwdActivity lock = AppRun.open(startAgain(), InputGesturePwdActivity.class);
        AppRun.draw(lock.findViewById(R.id.mLocusPassWordView), 0, 1, 2, 5, 8);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppRun.next()).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));   // re-arms the lock
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();   // the app is in front
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(top));
        home.pause().resume();
        assertEquals(InputGesturePwdActivity.class.getName(), AppRun.next().getComponent().getClassName());

        lock = AppRun.open(startAgain(), InputGesturePwdActivity.class);
        for (int i = 0; i < 2; i++) {
            AppRun.draw(lock.findViewById(R.id.mLocusPassWordView), 6, 7, 8, 5);
        }
        lock = AppRun.open(startAgain(), InputGesturePwdActivity.class);   // misses survive a restart
        for (int i = 0; i < 2; i++) {
            AppRun.draw(lock.findViewById(R.id.mLocusPassWordView), 6, 7, 8, 5);
        }
        assertTrue(AppRun.shows(lock, "还可以绘制1次"));
        AppRun.draw(lock.findViewById(R.id.mLocusPassWordView), 6, 7, 8, 5);
        assertEquals(LoginActivity.class.getName(), AppRun.next().getComponent().getClassName());
    }

    /** The app starts again with the saved login: the start page logs in with it and opens the lock. */
    private static Intent startAgain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Robolectric.buildActivity(StartPageActivity.class).setup();
        return AppRun.next();
    }
}
