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
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;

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
        AppRun.waitFor(() -> AppRun.shown(guide.getWindow().getDecorView(), R.id.btn_input) != null);
        AppRun.shown(guide.getWindow().getDecorView(), R.id.btn_input).performClick();
        Intent home = AppRun.next();
        assertEquals(0, home.getIntExtra("toPage", -1));
        HomeActivity activity = AppRun.open(home, HomeActivity.class);

        assertTrue(AppRun.waitFor(() -> AppRun.shows(activity, "转账") && AppRun.shows(activity, "通联钱包生活服务")));
        activity.findViewById(R.id.rl_competitive).performClick();
        assertTrue(AppRun.waitFor(() -> {                                          // the header row and the server's two modules
            PullToRefreshListView goods = activity.findViewById(R.id.prlv_native_product);
            return goods != null && goods.isShown() && goods.getAdapter().getCount() == 3;
        }));
        activity.findViewById(R.id.rl_fund).performClick();
        assertTrue(AppRun.waitFor(() -> {                                                      // 通联宝, the server's product
            PullToRefreshListView list = activity.findViewById(R.id.prlv_info);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof FinanceProductVo && "通联宝".equals(((FinanceProductVo) row).getCPMC())) return true;
            }
            return false;
        }));
        activity.findViewById(R.id.rl_person).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.next().getComponent().getClassName());
    }
}
