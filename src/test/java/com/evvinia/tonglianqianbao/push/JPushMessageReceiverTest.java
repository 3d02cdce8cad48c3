package com.evvinia.tonglianqianbao.push;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dratania.ofa.utils.CacheUtils;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.account.NotificationCenterActivity;
import com.evvinia.tonglianqianbao.activity.account.NotificationListActivity;
import com.evvinia.tonglianqianbao.activity.account.PersonDataActivity;
import com.evvinia.tonglianqianbao.activity.account.StartPageActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.db.NotificationCenterDao;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import stubs.wallet.Bank;

/** A JPush notification is kept for the notification centre, and opening it starts the app, which opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class JPushMessageReceiverTest {

    private static final String MESSAGE = "{\"nt\":7,\"mt\":6,\"ms\":\"钱包升级通知\",\"alert\":\"钱包已升级\",\"dt\":1,"
            + "\"mc\":\"新版本已发布\",\"url\":\"\",\"jc\":\"SETT0013\",\"jsc\":\"\",\"ts\":\"20261215100000\",\"id\":\"M0001\"}";

    private static void push(AipApplication app, String action) {
        new JPushMessageReceiver().onReceive(app, new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, MESSAGE));
    }

    @Test
    public void pushedNotificationShowsInTheCentreAndItsList() throws Exception {
        Bank.Member m = PayWorld.member("13800000941", "蒋八", 0L, null);
        AipApplication app = PayWorld.login(m);
        CacheUtils.put("username", m.phone);
        push(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        assertEquals(1, new NotificationCenterDao(app, m.phone).countUnread(m.phone, 6, 1));   // unread, of its mt

        NotificationCenterActivity centre = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        ListView types = centre.findViewById(R.id.lv_notification_type);
        waitFor(() -> PayWorld.rows(types).contains("钱包升级通知"));
        types.performItemClick(null, 5, 5);
        NotificationListActivity list = PayWorld.next(centre, NotificationListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_notification)).getRefreshableView();
        assertTrue(PayWorld.rows(rows), PayWorld.rows(rows).contains("新版本已发布"));
    }

    @Test
    public void openedNotificationStartsTheAppOnItsScreen() throws Exception {
        AipApplication app = PayWorld.login(PayWorld.member("13800000942", "沈九", 0L, null));
        push(app, JPushInterface.ACTION_NOTIFICATION_OPENED);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("SETT0013", app.jumpCode);
        // the app's screen that resumes next runs the jump through FunctionJumper
        Robolectric.buildActivity(PersonDataActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(BillCountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
