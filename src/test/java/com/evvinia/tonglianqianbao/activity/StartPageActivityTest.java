package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.GuidePageActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.StartPageActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.wallet.WalletServer;

/** Start the app: the start page logs in as a guest, then the guide, then Home in browse mode with the server's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class StartPageActivityTest {
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartGoesThroughTheGuideToHomeInBrowseMode() {
        Robolectric.buildActivity(StartPageActivity.class).setup();
        GuidePageActivity guide = AppRun.open(AppRun.next(), GuidePageActivity.class);
        AipApplication app = (AipApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.constants.userId.startsWith("G"));

        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppRun.waitFor(() -> guide.findViewById(R.id.btn_input) != null);
        guide.findViewById(R.id.btn_input).performClick();
        Intent home = AppRun.next();
        assertEquals(0, home.getIntExtra("toPage", -1));
        HomeActivity activity = AppRun.open(home, HomeActivity.class);

        assertTrue(AppRun.waitFor(() -> AppRun.shows(activity, "转账") && AppRun.shows(activity, "周末生活特惠")));
        activity.findViewById(R.id.rl_competitive).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.shows(activity, "品质特产")));
        activity.findViewById(R.id.rl_fund).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.shows(activity, "通联宝")));
        activity.findViewById(R.id.rl_person).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.next().getComponent().getClassName());
    }
}
