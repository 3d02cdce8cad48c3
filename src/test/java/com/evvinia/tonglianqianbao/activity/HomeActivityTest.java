package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.HuiLiftSecondActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.MSActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.quick.PhoneRechargeActivity;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLIfeInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.minofen.finance.business.FinanceWebMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.WalletServer;

/** FunctionJumper routes function codes (R.id names) from Home and its 更多服务 list: a login first where the code needs one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class HomeActivityTest {
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void functionCodesOpenTheirScreensAndLoginFirstWhereNeeded() {
        HomeActivity home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class),
                HomeActivity.class);
        FunctionJumper jumper = new FunctionJumper(home);

        jumper.openFunction("LIFE0008", "SYS01", "");   // no user yet: a guest login, then the screen
        Intent recharge = AppRun.next();
        assertEquals(PhoneRechargeActivity.class.getName(), recharge.getComponent().getClassName());

        jumper.openFunctionById(R.id.HJP0002);
        assertEquals(MSActivity.class.getName(), AppRun.next().getComponent().getClassName());

        jumper.openFunctionById(R.id.LIFE0002);          // the pay code needs a member
        Intent login = AppRun.next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(FunctionJumper.class.getName(), login.getStringExtra("toActivity"));
    }

    @Test
    public void moreServicesListsTheFinancePagesAndOpensThem() throws Exception {
        PayWorld.login(server.bank.register("13800002504", "pass1234"));
        HuiLiftSecondActivity more = Robolectric.buildActivity(HuiLiftSecondActivity.class).setup().get();
        GridView grid = more.findViewById(R.id.gv_hui_lift_all);
        assertTrue(AppRun.waitFor(() -> grid.getCount() > 0));
        int finance = 0;                                // the finance pages' row: past the 7 the home grid shows
        while (!"LIFE0036".equals(((HuiLIfeInfoVo) grid.getItemAtPosition(finance)).getFunctionCode())) finance++;
        assertEquals("众安马上还", ((HuiLIfeInfoVo) grid.getItemAtPosition(finance)).getName());
        Shadows.shadowOf(grid).performItemClick(finance);
        assertEquals(FinanceWebMainActivity.class.getName(), AppRun.next().getComponent().getClassName());
    }

    @Test
    public void aLifeModuleWithNoServicesIsListed() throws Exception {
        server.bank.catalogue("lifeModules").put(new JSONObject().put("XHAO", 103).put("TPDX", "np").put("BTI", "即将上线")
                .put("TCYS", "").put("KGBL", 2.5).put("SFJR", "1"));
        HomeActivity home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class),
                HomeActivity.class);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_hui_life)).getRefreshableView();
        assertTrue(AppRun.waitFor(() -> list.getItemAtPosition(list.getAdapter().getCount() - 1) instanceof HuiLifeProduct
                && "即将上线".equals(((HuiLifeProduct) list.getItemAtPosition(list.getAdapter().getCount() - 1)).getTitle())));
        PayWorld.rows(list);                            // every row binds, the empty module's too
    }

    /** Home opened at the finance tab (as 理财 in 更多服务 opens it) gives way to the tabs chosen next, the life tab too. */
    @Test
    public void aHomeOpenedAtAnotherTabHidesItForTheNext() {
        HomeActivity home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("toPage", 2),
                HomeActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.shows(home, "我的理财")));
        home.findViewById(R.id.rl_competitive).performClick();
        home.findViewById(R.id.rl_life).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.shows(home, "更多服务")));
        assertFalse(AppRun.shows(home, "我的理财"));
    }

    @Test
    public void declinedForcedUpdateClosesHome() throws Exception {
        server.bank.data.getJSONObject("appVersion").put("version", "9.0").put("forced", true);
        HomeActivity home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class),
                HomeActivity.class);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "9.0")));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancel_btn).performClick();
        assertTrue(home.isFinishing());
    }
}
