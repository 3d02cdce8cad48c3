package com.evvinia.tonglianqianbao.activity.digmoney;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.FinanceQueryCallback;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.fragment.FinanceFragment;
import com.evvinia.tonglianqianbao.fragment.FinanceListFragment;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.dratania.ofa.utils.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubs.wallet.Bank;

/** From the finance tab a member reaches the product families: DJS product, 理财宝 opening and my finance. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTabTest {

    /** The first view with the id in the row of the finance list that shows the text. */
    private static View inRow(ListView list, String text, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (PayWorld.text(row).contains(text)) return row.findViewById(id);
        }
        throw new AssertionError("no row shows " + text + ": " + PayWorld.rows(list));
    }

    private static String opened(HomeActivity home) throws Exception {
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void reachesTheProductFamilies() throws Exception {
        Bank.Member m = PayWorld.member("13900004001", "钱七", 0L, "6222020000004001");
        PayWorld.login(m);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        home.findViewById(R.id.rl_fund).performClick();
        waitFor(() -> home.findViewById(R.id.vp_lcinfo) != null && home.findViewById(R.id.vp_lcinfo).findViewById(R.id.prlv_info) != null);
        ListView products = ((PullToRefreshListView) home.findViewById(R.id.vp_lcinfo).findViewById(R.id.prlv_info)).getRefreshableView();
        waitFor(() -> products.getAdapter() != null && PayWorld.rows(products).contains("稳盈90天"));

        inRow(products, "稳盈90天", R.id.ll_child_item).performClick();
        assertEquals(".activity.digmoney.DJSProductDetailActivity", opened(home));
        inRow(products, "活期理财", R.id.tv_lcb_open).performClick();
        assertEquals(".activity.digmoney.LCBBindCardActivity", opened(home));

        home.findViewById(R.id.tv_my_finance).performClick();
        XLBMyFinanceActivity mine = Robolectric.buildActivity(XLBMyFinanceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView holdings = mine.findViewById(R.id.lv_my_finance);
        waitFor(() -> PayWorld.rows(holdings).contains("银行理财"));
    }

    /** The tab opens on its first page, marked; the insurance page, one page long, offers no pull-up for more. */
    @Test
    public void marksTheOpenPageAndPagesOnlyWhileMoreExist() throws Exception {
        PayWorld.login(PayWorld.member("13900004002", "钱八", 0L, null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        home.findViewById(R.id.rl_fund).performClick();
        waitFor(() -> home.findViewById(R.id.vp_lcinfo) != null
                && ((ViewGroup) home.findViewById(R.id.vp_lcinfo)).getChildCount() > 0);   // laid out, as when a user taps
        assertEquals(ContextCompat.getColor(home, R.color.ime_text_color_blue),
                ((TextView) home.findViewById(R.id.tv_title_xd)).getCurrentTextColor());

        home.findViewById(R.id.ll_bx).performClick();
        FinanceListFragment insurance = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                if (tab instanceof FinanceListFragment) insurance = (FinanceListFragment) tab;
            }
        }
        PullToRefreshListView list = insurance.getView().findViewById(R.id.prlv_info);
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() > 2);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }

    /** A product answer with none of the kind the query wants opens no product screen. */
    @Test
    public void productQueryWithoutTheWantedKindOpensNothing() throws Exception {
        PayWorld.login(PayWorld.member("13900004003", "钱九", 0L, null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        new FinanceQueryCallback(home, (AipApplication) home.getApplication())
                .onSuccess(new JsonObject("{\"\": [{\"LCBK\": \"F\", \"CPMC\": \"理财宝\"}]}"), "doFinanceProduct");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A recommend item opens the invite screen only. */
    @Test
    public void recommendItemOpensOnlyTheInviteScreen() throws Exception {
        PayWorld.login(PayWorld.member("13900004004", "钱十", 0L, null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        home.findViewById(R.id.rl_fund).performClick();
        FinanceFragment finance = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FinanceFragment) finance = (FinanceFragment) f;
        }
        finance.onProductClick(new FinanceProductVo(1, new JsonObject("{\"SFJR\": \"0\", \"BJRDZ\": \"http://127.0.0.1/invite\"}")));
        assertEquals(".activity.account.InviteFriendQrcodeActivity", opened(home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Once the screen is made again (as when turned), the finance tab shows its pages. */
    @Test
    public void showsItsPagesOnceTheScreenIsMadeAgain() throws Exception {
        PayWorld.login(PayWorld.member("13900004005", "钱十一", 0L, null));
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        screen.get().findViewById(R.id.rl_fund).performClick();
        PayWorld.settle();
        screen.recreate();
        screen.get().findViewById(R.id.rl_fund).performClick();
        PayWorld.settle();
        List<Fragment> tabs = screen.get().getSupportFragmentManager().getFragments();
        View finance = tabs.get(tabs.size() - 1).getView(); // the finance tab the new screen added
        assertTrue(((ViewGroup) finance.findViewById(R.id.vp_lcinfo)).getChildCount() > 0);
    }
}
