/*
 * Shows two paged lists for the invite feature, invited friends and earned bonuses. Two header
 * tabs switch between them by swapping underline colours, text colours and list visibility. Each
 * list has its own page index, page size, backing list and adapter. The refresh listeners set the
 * index, the load methods post it through WalletApi, and onSuccess or onFailure, picked by the
 * action string given to ActionResponseHandler, fill the list and set the pull mode. setUpViews
 * requests both first pages at once and hides the friend list, and a tab reloads its list only
 * when that list is still empty.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.InviteFriendsAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.ReferralRecord;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * [邀请下线 - 邀请记录] 界面
 */
public class InviteFriendRecordsActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * The two tab headers; both route their clicks to onClick.
     */
    private LinearLayout sharePeopleLayout;
    private LinearLayout shareBonusLayout;
    /**
     * Tab labels that also show the totals from each response. The selected tab's label gets
     * ime_text_color0.
     */
    private TextView totalPeopleText;
    private TextView totalBonusText;
    /**
     * Underlines under the tabs. The selected tab's line gets global_title_bg and the other gets
     * bill_icon_nodata_bg.
     */
    private View leftLine;
    private View rightLine;

    private AipApplication app;

    private InviteFriendsAdapter friendAdapter;
    private PullToRefreshListView friendListView;
    /**
     * Passed to the adapter in setUpViews; onSuccess changes it in place and then notifies the
     * adapter, so keep this same instance.
     */
    private List<ReferralRecord> friendList = new ArrayList<ReferralRecord>();
    /**
     * 1-based page to request next for the friend list. Pull-down resets it to 1, pull-up adds 1
     * before loading, and onFailure recomputes it from the rows held.
     */
    private int friendPageIndex = 1;
    private int friendPageSize = 20;

    private InviteFriendsAdapter bonusAdapter;
    private PullToRefreshListView bonusListView;
    /**
     * Same shared-instance rule as friendList: the bonus adapter and the item click listener both
     * read this list.
     */
    private List<ReferralRecord> bonusList = new ArrayList<ReferralRecord>();
    /**
     * 1-based bonus page index, kept by the same rules as friendPageIndex.
     */
    private int bonusPageIndex = 1;
    private int bonusPageSize = 20;

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_invite_friend_records, 3);
    }

    @Override
    public void setUpViews() {
        getTitleBar().setTitle(R.string.record_invite_friends);
        app = (AipApplication) getApplication();

        sharePeopleLayout = findViewById(R.id.ll_share_people);
        shareBonusLayout = findViewById(R.id.ll_share_bonus);
        totalPeopleText = findViewById(R.id.tv_total_people);
        totalBonusText = findViewById(R.id.tv_total_bonus);
        leftLine = findViewById(R.id.v_left_line);
        rightLine = findViewById(R.id.v_right_line);

        sharePeopleLayout.setOnClickListener(this);
        shareBonusLayout.setOnClickListener(this);

        friendListView = findViewById(R.id.lv_invite_friends);
        friendListView.setShowIndicator(false);
        friendAdapter = new InviteFriendsAdapter(activity, friendList);
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnRefreshListener(friendRefreshListener);

        bonusListView = findViewById(R.id.lv_invite_bonus);
        bonusListView.setShowIndicator(false);
        bonusAdapter = new InviteFriendsAdapter(activity, bonusList);
        bonusListView.setAdapter(bonusAdapter);
        bonusListView.setOnRefreshListener(bonusRefreshListener);
        // Rows at position n map to bonusList index n - 1, so the first data row is expected at
        // position 1.
        bonusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到奖励详情
                InviteBonusRecordsActivity.start(activity, bonusList.get(position - 1).getPhoneHash());
            }
        });

        // Both first pages are requested together. Each response carries its own action, so
        // onSuccess updates the matching list.
        loadFriendRecords();
        loadBonusRecords();
        // Hides the friend list so only the bonus list is left visible at start. Friend data is
        // still requested above, so switching tabs finds it loaded.
        friendListView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share_people: // 邀请的好友
                leftLine.setBackgroundResource(R.color.global_title_bg);
                rightLine.setBackgroundResource(R.color.bill_icon_nodata_bg);
                totalPeopleText.setTextColor(getResources().getColor(R.color.ime_text_color0));
                totalBonusText.setTextColor(getResources().getColor(R.color.ime_text_color));
                friendListView.setVisibility(View.VISIBLE);
                bonusListView.setVisibility(View.GONE);
                // Reloads only when nothing is held, for example after the first request failed or
                // returned no rows. friendPageIndex is not reset here, so the request uses
                // whatever index is current.
                if (friendList.isEmpty()) {
                    loadFriendRecords();
                }
                break;
            case R.id.ll_share_bonus: // 累计获得奖励
                leftLine.setBackgroundResource(R.color.bill_icon_nodata_bg);
                rightLine.setBackgroundResource(R.color.global_title_bg);
                totalPeopleText.setTextColor(getResources().getColor(R.color.ime_text_color));
                totalBonusText.setTextColor(getResources().getColor(R.color.ime_text_color0));
                friendListView.setVisibility(View.GONE);
                bonusListView.setVisibility(View.VISIBLE);
                if (bonusList.isEmpty()) {
                    // Same empty-only reload as the friend tab, using the current bonusPageIndex.
                    loadBonusRecords();
                }
                break;
        }
    }

    /**
     * 邀请的好友下拉刷新监听事件
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> friendRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts at page 1, and onSuccess then clears the old rows before adding
            // the new ones.
            friendPageIndex = 1;
            loadFriendRecords();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for the next page; after pages 1 and 2 have loaded, the index becomes
            // 3.
            friendPageIndex += 1;
            loadFriendRecords();
        }
    };

    /**
     * 累计获得奖励下拉刷新监听事件
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> bonusRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Restarts the bonus list at page 1, replacing its rows on success.
            bonusPageIndex = 1;
            loadBonusRecords();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Requests the next bonus page.
            bonusPageIndex += 1;
            loadBonusRecords();
        }
    };

    /**
     * 加载邀请的好友
     */
    private void loadFriendRecords() {
        JsonObject params = new JsonObject();
        // The friend query sends userId and the page values as strings. The action name must match
        // the one checked in onSuccess and onFailure.
        params.put("userId", app.constants.userId);
        params.put("pageIndex", friendPageIndex + "");
        params.put("pageSize", friendPageSize + "");
        WalletApi.queryInvitedFriendRecords(activity, params, new ActionResponseHandler(this, "getInvitedFriendRecords"));
    }

    /**
     * 加载奖励明细
     */
    private void loadBonusRecords() {
        JsonObject params = new JsonObject();
        // The bonus query uses different keys and passes the page numbers as ints, not strings.
        params.put("YHBH", app.constants.userId);
        params.put("YEMA", bonusPageIndex);
        params.put("MYTS", bonusPageSize);
        WalletApi.queryInvitedBonusRecords(activity, params, new ActionResponseHandler(this,
                "getInvitedBonusRecords"));
    }

    /**
     * Together with onRequestFinish this keeps the loading dialog up for the duration of each request.
     */
    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        if ("getInvitedFriendRecords".equals(action)) {
            // Ends the pull indicator whatever the response holds.
            friendListView.onRefreshComplete();
            // Shows totalCount as text, or an empty string when the key is absent.
            totalPeopleText.setText(response.optString("totalCount", ""));
            JsonArray jsonArray = response.optJsonArray("List");
            // An empty or missing page turns off pull-up and leaves the held rows as they are,
            // even on a page 1 refresh.
            if (ObjectUtils.isEmpty(jsonArray)) {
                friendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                // Page 1 replaces the rows; later pages append.
                if (friendPageIndex == 1) {
                    friendList.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Friend rows are built with 1 here, while the bonus branch builds rows with 2
                    // for the same adapter class.
                    friendList.add(new ReferralRecord(1, jsonArray.optJsonObject(i)));
                }
                friendAdapter.notifyDataSetChanged();
                // Pull-up stays on while fewer rows are held than totalCount. With totalCount 45
                // and pages of 20, the list holds 20 after page 1 (BOTH), 40 after page 2 (BOTH)
                // and 45 after page 3 (PULL_FROM_START).
                if (friendList.size() >= response.optInt("totalCount")) {
                    friendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    friendListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        } else if ("getInvitedBonusRecords".equals(action)) {
            bonusListView.onRefreshComplete();
            // LJJL is shown as the bonus total, or an empty string when absent.
            totalBonusText.setText(response.optString("LJJL", ""));
            JsonArray jsonArray = response.optJsonArray("YQLB");
            if (ObjectUtils.isEmpty(jsonArray)) {
                bonusListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                if (bonusPageIndex == 1) {
                    bonusList.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    bonusList.add(new ReferralRecord(2, jsonArray.optJsonObject(i)));
                }
                bonusAdapter.notifyDataSetChanged();
                // The bonus list ends on the server's last-page flag rather than on a count
                // comparison.
                if ("1".equals(response.optString("FYJS"))) { // FYJS (0:非最后页, 1:最后页)
                    bonusListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    bonusListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // Shows the server message in a dialog; the pull indicator is ended and the page index
        // goes back to the pages already held, while the lists and pull modes are left as they were.
        if ("getInvitedFriendRecords".equals(action)) {
            friendListView.onRefreshComplete();
            // Rounds the held rows up to whole pages, so the next pull-up asks for the page after
            // the last one held. 40 rows gives (40 + 19) / 20 = 2, 45 rows gives 3, and 0 rows
            // gives 0, which is raised to 1.
            friendPageIndex = Math.max(1, (friendList.size() + friendPageSize - 1) / friendPageSize);
        } else if ("getInvitedBonusRecords".equals(action)) {
            bonusListView.onRefreshComplete();
            // Same rounding for the bonus list, with bonusPageSize.
            bonusPageIndex = Math.max(1, (bonusList.size() + bonusPageSize - 1) / bonusPageSize);
        }
        // Shows the response's message field for either action.
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    @Override
    public void onResponse(String action) {
        // This callback only shows a short toast with the cancel string; the lists, pull modes and
        // page indexes are left untouched.
        showShortToast(R.string.cancel);
    }

}
