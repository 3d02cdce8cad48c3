/*
 * Shows two eight-level medal sets, one for finance and one for consumption, each in its own
 * horizontal gallery. Below them, a list describes the privileges of the level in view and how to
 * reach the next one. setUpViews wires the views, fills both sets with locked placeholders, picks
 * the starting set from the launch intent and sends one grade request. onSuccess passes the reply
 * to refreshMedals, which unlocks levels up to the user's grades and sets progress and bar
 * drawables. The title background toggles sets, and moving a gallery rebuilds the shared detail
 * list through showFundDetail or showPayDetail.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.LimitInfo;
import com.evvinia.tonglianqianbao.adapter.bean.MedalDetail;
import com.evvinia.tonglianqianbao.adapter.bean.LayoutConfig;
import com.evvinia.tonglianqianbao.adapter.MedalAdapter;
import com.evvinia.tonglianqianbao.adapter.MedalDetailAdapter;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.view.CusGallery.EcoGalleryAdapterView;
import com.evvinia.tonglianqianbao.util.view.CusGallery.WGallery;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的勋章
 */
public class MedalActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private boolean fundMode;//勋章模式，true为理财勋章，false为消费勋章
    /**
     * The title background view doubles as the toggle between the two sets; onClick reacts to it
     * and to the back view.
     */
    private ImageView titleBgView, backView;
    private TextView titleView;
    private WGallery fundGallery;//理财勋章组件
    private WGallery payGallery;//消费勋章组件
    private MedalAdapter fundMedalAdapter;//理财勋章适配器
    private MedalAdapter payMedalAdapter;//消费勋章适配器
    private List<LayoutConfig> fundMedals = new ArrayList<>();//理财勋章集合
    private List<LayoutConfig> payMedals = new ArrayList<>();//消费勋章集合
    /**
     * One list view serves both sets; its content is rebuilt whenever the visible set or the
     * selected level changes.
     */
    private ListView gradeDetailList;
    /**
     * Shared by both sets and refilled in place by showFundDetail and showPayDetail; the field is
     * never reassigned.
     */
    private List<MedalDetail> detailItems = new ArrayList<>();
    /**
     * Built once over detailItems, so later changes only need notifyDataSetChanged.
     */
    private MedalDetailAdapter detailAdapter;
    /**
     * Held to read the current user id for the grade request.
     */
    private AipApplication app;

    @Override
    public void initContentView() {
        // Only sets the layout; every view lookup happens in setUpViews.
        setContentView(R.layout.activity_medal);
    }

    @Override
    public void setUpViews() {
        super.immersiveStatusBar = false;
        app = (AipApplication) getApplication();
        // Defaults to true, so a launch without the isFund extra opens on the finance set; start()
        // is the helper that puts this extra.
        fundMode = getIntent().getBooleanExtra("isFund", true);
        // These lookups depend on the layout set in initContentView already being in place.
        titleBgView = findViewById(R.id.iv_title_bg);
        backView = findViewById(R.id.iv_left);
        titleView = findViewById(R.id.tv_title);
        fundGallery = findViewById(R.id.wg_fund_medal);
        payGallery = findViewById(R.id.wg_pay_medal);
        gradeDetailList = findViewById(R.id.lv_grade_detail);
        // Both views share this activity as listener, and onClick tells them apart by view id.
        backView.setOnClickListener(this);
        titleBgView.setOnClickListener(this);
        // Each medal adapter gets the field list itself. refreshMedals later fills and mutates
        // these same lists rather than replacing them, so a notify is enough to redraw.
        fundMedalAdapter = new MedalAdapter(activity, fundMedals);
        fundGallery.setAdapter(fundMedalAdapter);
        // Selecting a medal in either gallery rebuilds the detail list for that level through the
        // listeners declared further down.
        fundGallery.setOnItemSelectedListener(fundSelectListener);
        payMedalAdapter = new MedalAdapter(activity, payMedals);
        payGallery.setAdapter(payMedalAdapter);
        payGallery.setOnItemSelectedListener(paySelectListener);
        detailAdapter = new MedalDetailAdapter(activity, detailItems);
        gradeDetailList.setAdapter(detailAdapter);
        // With null this only creates the eight locked placeholders per set and notifies the
        // adapters; nothing is unlocked until the server reply arrives.
        refreshMedals(null);
        // Must come after the adapters are set, since it reads the gallery's selected position and
        // fills the detail list for it.
        switchMode(fundMode);
        // The reply comes back later through the callback methods below, so the galleries first
        // appear with every medal locked.
        requestMedalGrade();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.iv_title_bg:
                // Only the mode flips; each gallery keeps its own selected position, so returning
                // to a set shows the same level as before.
                switchMode(!fundMode);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * The parameter shadows the field, and the first line copies it back so a later click toggles
     * from the new value.
     */
    private void switchMode(boolean fundMode) {
        this.fundMode = fundMode;
        if (fundMode) {
            titleView.setText("理财勋章");
            titleBgView.setImageResource(R.drawable.medal_medaltopbar_money);
            fundGallery.setVisibility(View.VISIBLE);
            payGallery.setVisibility(View.GONE);
            // Gallery positions are 0-based while levels run 1 to 8, hence the +1; position 2
            // gives level 3. A position of -1 would give level 0, which matches no case, so the
            // detail list would be cleared and left empty.
            showFundDetail(fundGallery.getSelectedItemPosition() + 1);
        } else {
            titleView.setText("消费勋章");
            titleBgView.setImageResource(R.drawable.medal_medaltopbarshopping);
            fundGallery.setVisibility(View.GONE);
            payGallery.setVisibility(View.VISIBLE);
            // Same mapping for the consumption gallery, filling the shared detail list with
            // consumption texts instead.
            showPayDetail(payGallery.getSelectedItemPosition() + 1);
        }
    }

    /**
     * Requests the user's medal grades, sending app.constants.userId under the key YHBH.
     */
    private void requestMedalGrade() {
        JsonObject sndObj = new JsonObject();
        sndObj.put("YHBH", app.constants.userId);
        // The handler receives this activity, which implements ApiCallback, together with the
        // action name doGetMedalGrade.
        WalletApi.invokeR1006_0004_41(activity, sndObj, new ActionResponseHandler(this, "doGetMedalGrade"));
    }

    @Override
    public void onRequestStart() {
        // The loading dialog shown here is closed in onRequestFinish.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject rtnObj, String message) {
        // The whole reply is wrapped in one LimitInfo. refreshMedals reads both sets' levels,
        // amounts and bounds from it in a single pass.
        refreshMedals(new LimitInfo(rtnObj));
    }

    @Override
    public void onFailure(JsonObject rtnObj, String message) {
        // Shows the reply's own message field, not the message parameter.
        CustomDialog.showMessage(activity, rtnObj.getString("message"));
    }

    @Override
    public void onResponse(String rtnString) {}  // Do nothing

    /**
     * 更新勋章
     */
    private void refreshMedals(LimitInfo limitInfo) {
        // Each set is built only while its list is empty, which is on the first call from
        // setUpViews; later calls update the same objects. Each entry holds its level in first,
        // the locked medal icon in second, the locked VIP icon in third, disabled, progress 0 in
        // fourth, and a bar drawable in fifth: right-end for level 1, left-end for level 8, fill
        // between.
        if (fundMedals.isEmpty()) {
            fundMedals.add(new LayoutConfig(1, getMoneyMedalIcon(1, false), getVipMedalIcon(1, false), false, 0, R.drawable.medal_pg_right));
            fundMedals.add(new LayoutConfig(2, getMoneyMedalIcon(2, false), getVipMedalIcon(2, false), false, 0, R.drawable.medal_pg_fill));
            fundMedals.add(new LayoutConfig(3, getMoneyMedalIcon(3, false), getVipMedalIcon(3, false), false, 0, R.drawable.medal_pg_fill));
            fundMedals.add(new LayoutConfig(4, getMoneyMedalIcon(4, false), getVipMedalIcon(4, false), false, 0, R.drawable.medal_pg_fill));
            fundMedals.add(new LayoutConfig(5, getMoneyMedalIcon(5, false), getVipMedalIcon(5, false), false, 0, R.drawable.medal_pg_fill));
            fundMedals.add(new LayoutConfig(6, getMoneyMedalIcon(6, false), getVipMedalIcon(6, false), false, 0, R.drawable.medal_pg_fill));
            fundMedals.add(new LayoutConfig(7, getMoneyMedalIcon(7, false), getVipMedalIcon(7, false), false, 0, R.drawable.medal_pg_fill));
            fundMedals.add(new LayoutConfig(8, getMoneyMedalIcon(8, false), getVipMedalIcon(8, false), false, 0, R.drawable.medal_pg_left));
        }
        // Same eight-entry layout for consumption, using the shopping icons in place of the money
        // ones.
        if (payMedals.isEmpty()) {
            payMedals.add(new LayoutConfig(1, getShoppingMedalIcon(1, false), getVipMedalIcon(1, false), false, 0, R.drawable.medal_pg_right));
            payMedals.add(new LayoutConfig(2, getShoppingMedalIcon(2, false), getVipMedalIcon(2, false), false, 0, R.drawable.medal_pg_fill));
            payMedals.add(new LayoutConfig(3, getShoppingMedalIcon(3, false), getVipMedalIcon(3, false), false, 0, R.drawable.medal_pg_fill));
            payMedals.add(new LayoutConfig(4, getShoppingMedalIcon(4, false), getVipMedalIcon(4, false), false, 0, R.drawable.medal_pg_fill));
            payMedals.add(new LayoutConfig(5, getShoppingMedalIcon(5, false), getVipMedalIcon(5, false), false, 0, R.drawable.medal_pg_fill));
            payMedals.add(new LayoutConfig(6, getShoppingMedalIcon(6, false), getVipMedalIcon(6, false), false, 0, R.drawable.medal_pg_fill));
            payMedals.add(new LayoutConfig(7, getShoppingMedalIcon(7, false), getVipMedalIcon(7, false), false, 0, R.drawable.medal_pg_fill));
            payMedals.add(new LayoutConfig(8, getShoppingMedalIcon(8, false), getVipMedalIcon(8, false), false, 0, R.drawable.medal_pg_left));
        }
        // A null argument stops here, so only placeholder creation and the adapter notifications
        // run.
        if (limitInfo != null) {
            // A finance level of 0 or less leaves the finance set untouched; the consumption set
            // is handled independently below.
            if (limitInfo.getFinanceLevel() > 0) {
                // The adapter receives the 1-based level while the gallery gets the 0-based index:
                // level 3 gives setSelectedPosition(3) and setSelection(2).
                fundMedalAdapter.setSelectedPosition(limitInfo.getFinanceLevel());
                fundGallery.setSelection(limitInfo.getFinanceLevel() - 1, true);
                for (int i = 0; i < fundMedals.size(); i++) {
                    LayoutConfig lc = fundMedals.get(i);
                    // Levels below the user's are shown unlocked and complete, with progress fixed
                    // at 100.
                    if (lc.getFirst() < limitInfo.getFinanceLevel()) {
                        lc.setSecond(getMoneyMedalIcon(lc.getFirst(), true));
                        lc.setThird(getVipMedalIcon(lc.getFirst(), true));
                        lc.setEnabled(true);
                        lc.setFourth(100);
                    } else if (lc.getFirst() == limitInfo.getFinanceLevel()) {
                        lc.setSecond(getMoneyMedalIcon(lc.getFirst(), true));
                        lc.setThird(getVipMedalIcon(lc.getFirst(), true));
                        lc.setEnabled(true);
                        // Progress within the current level is the percentage of the way from min
                        // to max, multiplied as a long before dividing. For amount 30000, min
                        // 10000 and max 50000 it is 20000*100/40000 = 50. Levels above the user's
                        // keep their existing state, which on the first reply is the locked
                        // placeholder with 0.
                        lc.setFourth((int)((limitInfo.getFinanceAmount() - limitInfo.getFinanceMin()) * 100L / (limitInfo.getFinanceMax() - limitInfo.getFinanceMin())));
                    }
                    // Runs for every index in ascending order after that entry is updated.
                    // updateMedalIcon reads the previous entry, and the ascending loop guarantees
                    // that entry already has its final enabled flag and progress.
                    updateMedalIcon(fundMedals, i);
                }
            }
            if (limitInfo.getConsumeLevel() > 0) {
                // Same 1-based versus 0-based split as the finance set, driven by the consumption
                // level.
                payMedalAdapter.setSelectedPosition(limitInfo.getConsumeLevel());
                payGallery.setSelection(limitInfo.getConsumeLevel() - 1, true);
                for (int i = 0; i < payMedals.size(); i++) {
                    LayoutConfig lc = payMedals.get(i);
                    // Consumption levels below the user's are complete at 100, exactly as in the
                    // finance loop.
                    if (lc.getFirst() < limitInfo.getConsumeLevel()) {
                        lc.setSecond(getShoppingMedalIcon(lc.getFirst(), true));
                        lc.setThird(getVipMedalIcon(lc.getFirst(), true));
                        lc.setEnabled(true);
                        lc.setFourth(100);
                    } else if (lc.getFirst() == limitInfo.getConsumeLevel()) {
                        lc.setSecond(getShoppingMedalIcon(lc.getFirst(), true));
                        lc.setThird(getVipMedalIcon(lc.getFirst(), true));
                        lc.setEnabled(true);
                        // Same percentage formula with the consumption amount and bounds; amount
                        // 300 between min 150 and max 500 gives 150*100/350 = 42.
                        lc.setFourth((int)((limitInfo.getConsumeAmount() - limitInfo.getConsumeMin()) * 100L / (limitInfo.getConsumeMax() - limitInfo.getConsumeMin())));
                    }
                    // Ascending order again, so each locked entry sees its predecessor's final
                    // state.
                    updateMedalIcon(payMedals, i);
                }
            }
        }
        // Both adapters are notified even when only placeholders were built, so the galleries
        // redraw either way.
        fundMedalAdapter.notifyDataSetChanged();
        payMedalAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the bar drawable stored in fifth for entry pos, using its enabled flag, its progress
     * in fourth and, for a locked entry, the previous entry's state. Indexes 0 and 7 are the two
     * ends of an eight-entry set; every index between uses the fill drawables.
     */
    private void updateMedalIcon(List<LayoutConfig> list, int pos) {
        LayoutConfig lc = list.get(pos);
        if (pos == 0) {
            if (lc.isEnabled()) {
                // For the first entry, any progress below 65 takes medal_pw_right_p through either
                // branch, and 65 or more takes medal_pw_right. Progress 50 gives medal_pw_right_p.
                if (lc.getFourth() < 35) {
                    lc.setFifth(R.drawable.medal_pw_right_p);
                } else if (lc.getFourth() < 65) {
                    lc.setFifth(R.drawable.medal_pw_right_p);
                } else {
                    lc.setFifth(R.drawable.medal_pw_right);
                }
            } else {
                // A locked first entry has no predecessor to look at, so it takes the gray
                // right-end bar.
                lc.setFifth(R.drawable.medal_pg_right);
            }
        } else if (pos == 7) {
            if (lc.isEnabled()) {
                // An unlocked last entry takes medal_pw_left whatever its progress.
                lc.setFifth(R.drawable.medal_pw_left);
            } else {
                // A locked last entry uses medal_pw_left_pb only when the entry before it is
                // unlocked and at least 65 percent along; otherwise it takes the gray bar.
                LayoutConfig lcPrev = list.get(pos - 1);
                if (lcPrev.isEnabled() && lcPrev.getFourth() >= 65) {
                    lc.setFifth(R.drawable.medal_pw_left_pb);
                } else {
                    lc.setFifth(R.drawable.medal_pg_left);
                }
            }
        } else {
            if (lc.isEnabled()) {
                // Middle thresholds: below 35 gives medal_pw_fill_pb, 35 to 64 gives
                // medal_pw_fill_p, and 65 or more gives medal_pw_fill. Progress 40 gives the _p
                // variant, and a completed level at 100 gives medal_pw_fill.
                if (lc.getFourth() < 35) {
                    lc.setFifth(R.drawable.medal_pw_fill_pb);
                } else if (lc.getFourth() < 65) {
                    lc.setFifth(R.drawable.medal_pw_fill_p);
                } else {
                    lc.setFifth(R.drawable.medal_pw_fill);
                }
            } else {
                // pos is at least 1 in this branch, so pos - 1 is a valid index.
                LayoutConfig lcPrev = list.get(pos - 1);
                // Middle items need the previous item at least 65 percent along, the same as the
                // last item's check.
                if (lcPrev.isEnabled() && lcPrev.getFourth() >= 65) {
                    lc.setFifth(R.drawable.medal_pw_fill_pbo);
                } else {
                    lc.setFifth(R.drawable.medal_pg_fill);
                }
            }
        }
    }

    //理财勋章滑框事件监听
    private EcoGalleryAdapterView.OnItemSelectedListener fundSelectListener = new EcoGalleryAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(EcoGalleryAdapterView<?> arg0, View arg1, int position, long arg3) {
            // Converts the 0-based gallery position to a level; position 0 shows the level-1
            // details.
            showFundDetail(position + 1);
        }

        @Override
        public void onNothingSelected(EcoGalleryAdapterView<?> arg0) {}
    };

    //消费勋章滑框事件监听
    private EcoGalleryAdapterView.OnItemSelectedListener paySelectListener = new EcoGalleryAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(EcoGalleryAdapterView<?> arg0, View arg1, int position, long arg3) {
            // Same conversion for the consumption gallery; position 7 shows the level-8 details.
            showPayDetail(position + 1);
        }

        @Override
        public void onNothingSelected(EcoGalleryAdapterView<?> arg0) {}
    };

    /**
     * 根据等级获取理财勋章的icon
     */
    public static int getMoneyMedalIcon(int level, boolean isOpen) {
        // The starting value is the locked icon used for level 1. A locked level 1 keeps it, and
        // any level outside 1 to 8 returns it as well. Being public and static, it needs no
        // activity instance.
        int image = R.drawable.me_medalicon_money002gray;
        switch (level) {
            case 1:
                if (isOpen)
                    image = R.drawable.me_medalicon_money002;
                break;
            case 2:
                if (isOpen)
                    image = R.drawable.me_medalicon_money001;
                else
                    image = R.drawable.me_medalicon_money001gray;
                break;
            case 3:
                if (isOpen)
                    image = R.drawable.me_medalicon_money003;
                else
                    image = R.drawable.me_medalicon_money003gray;
                break;
            case 4:
                if (isOpen)
                    image = R.drawable.me_medalicon_money004;
                else
                    image = R.drawable.me_medalicon_money004gray;
                break;
            case 5:
                if (isOpen)
                    image = R.drawable.me_medalicon_money005;
                else
                    image = R.drawable.me_medalicon_money005gray;
                break;
            case 6:
                if (isOpen)
                    image = R.drawable.me_medalicon_money006;
                else
                    image = R.drawable.me_medalicon_money006gray;
                break;
            case 7:
                if (isOpen)
                    image = R.drawable.me_medalicon_money007;
                else
                    image = R.drawable.me_medalicon_money007gray;
                break;
            case 8:
                if (isOpen)
                    image = R.drawable.me_medalicon_money008;
                else
                    image = R.drawable.me_medalicon_money008gray;
                break;
        }
        return image;
    }

    /**
     * 根据等级获取购物勋章的icon
     */
    public static int getShoppingMedalIcon(int level, boolean isOpen) {
        // Same pattern: the locked level-1 shopping icon is the fallback for a locked level 1 and
        // for any level outside 1 to 8.
        int image = R.drawable.me_medalicon_shopping001gray;
        switch (level) {
            case 1:
                if (isOpen)
                    image = R.drawable.me_medalicon_shopping001;
                break;
            case 2:
                if (isOpen)
                    image = R.drawable.me_medalicon_shopping002;
                else
                    image = R.drawable.me_medalicon_shopping002gray;
                break;
            case 3:
                if (isOpen)
                    image = R.drawable.me_medalicon_shopping003;
                else
                    image = R.drawable.me_medalicon_shopping003gray;
                break;
            case 4:
                if (isOpen)
                    image = R.drawable.me_medalicon_shopping004;
                else
                    image = R.drawable.me_medalicon_shopping004gray;
                break;
            case 5:
                if (isOpen)
                    image = R.drawable.me_medalicon_shopping005;
                else
                    image = R.drawable.me_medalicon_shopping005gray;
                break;
            case 6:
                if (isOpen)
                    image = R.drawable.me_medalicon_shopping006;
                else
                    image = R.drawable.me_medalicon_shopping006gray;
                break;
            case 7:
                if (isOpen)
                    image = R.drawable.me_medalicon_shopping007;
                else
                    image = R.drawable.me_medalicon_shopping007gray;
                break;
            case 8:
                if (isOpen)
                    image = R.drawable.me_medalicon_shopping008;
                else
                    image = R.drawable.me_medalicon_shopping008gray;
                break;
        }
        return image;
    }

    /**
     * 根据等级获取vip勋章的icon
     */
    private int getVipMedalIcon(int level, boolean isOpen) {
        // The locked level-1 VIP icon is the fallback for out-of-range levels; unlike the other
        // two lookups, this one is private and non-static, though it reads no instance state.
        int image = R.drawable.me_medalicon_v1g;
        switch (level) {
            case 1:
                if (isOpen)
                    image = R.drawable.me_medalicon_v1w;
                break;
            case 2:
                if (isOpen)
                    image = R.drawable.me_medalicon_v2w;
                else
                    image = R.drawable.me_medalicon_v2g;
                break;
            case 3:
                if (isOpen)
                    image = R.drawable.me_medalicon_v3w;
                else
                    image = R.drawable.me_medalicon_v3g;
                break;
            case 4:
                if (isOpen)
                    image = R.drawable.me_medalicon_v4w;
                else
                    image = R.drawable.me_medalicon_v4g;
                break;
            case 5:
                if (isOpen)
                    image = R.drawable.me_medalicon_v5w;
                else
                    image = R.drawable.me_medalicon_v5g;
                break;
            case 6:
                if (isOpen)
                    image = R.drawable.me_medalicon_v6w;
                else
                    image = R.drawable.me_medalicon_v6g;
                break;
            case 7:
                if (isOpen)
                    image = R.drawable.me_medalicon_v7w;
                else
                    image = R.drawable.me_medalicon_v7g;
                break;
            case 8:
                if (isOpen)
                    image = R.drawable.me_medalicon_v8w;
                else
                    image = R.drawable.me_medalicon_v8g;
                break;
        }
        return image;
    }

    /**
     * 理财勋章特权详情
     */
    public void showFundDetail(int level) {
        // Cleared first so the list holds only the requested level's rows. A level outside 1 to 8
        // leaves it empty, and the adapter is still notified so old rows disappear.
        detailItems.clear();
        switch (level) {
            case 1:
                List<MedalDetail.MedalBenefit> tplist1 = new ArrayList<>();
                tplist1.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialperformance, "新手特卖专场"));
                tplist1.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqnewcoupon, "100元新手包"));
                tplist1.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));

                // Every level adds rows in the same order: kind 1 title, one or more kind 2
                // benefit rows, kind 3 next-level heading, kind 4 requirement text. Every kind 2
                // row in this method and in showPayDetail carries exactly three benefits.
                detailItems.add(new MedalDetail(1, "财富新星特权", null));
                detailItems.add(new MedalDetail(2, "", tplist1));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为牛刀小试？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计理财金额满10000元，便可获得牛刀小试勋章。\n", null));
                break;
            case 2:
                List<MedalDetail.MedalBenefit> tplist2 = new ArrayList<>();
                tplist2.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist2.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialmoney, "理财惠内卖会"));
                // A two-benefit row is padded to three with an entry that has drawable 0 and empty
                // text.
                tplist2.add(new MedalDetail.MedalBenefit(0, ""));
                detailItems.add(new MedalDetail(1, "牛刀小试特权", null));
                detailItems.add(new MedalDetail(2, "", tplist2));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为试剑江湖？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计理财金额满50000元，便可获得试剑江湖勋章。\n", null));
                break;
            case 3:
                List<MedalDetail.MedalBenefit> tplist3 = new ArrayList<>();
                tplist3.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist3.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist3.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));

                List<MedalDetail.MedalBenefit> tplist4 = new ArrayList<>();
                tplist4.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialmoney, "理财惠内卖会"));
                tplist4.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist4.add(new MedalDetail.MedalBenefit(0, ""));

                detailItems.add(new MedalDetail(1, "试剑江湖特权", null));
                // Levels with more benefits span several kind 2 rows, each holding three entries.
                detailItems.add(new MedalDetail(2, "", tplist3));
                detailItems.add(new MedalDetail(2, "", tplist4));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为进宝能手？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计理财金额满100000元，便可获得进宝能手勋章。\n", null));
                break;
            case 4:
                List<MedalDetail.MedalBenefit> tplist5 = new ArrayList<>();
                tplist5.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist5.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist5.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));

                List<MedalDetail.MedalBenefit> tplist6 = new ArrayList<>();
                tplist6.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                tplist6.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialmoney, "理财惠内卖会"));
                tplist6.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));

                detailItems.add(new MedalDetail(1, "进宝能手特权", null));
                detailItems.add(new MedalDetail(2, "", tplist5));
                detailItems.add(new MedalDetail(2, "", tplist6));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为掘金进士？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计理财金额满200000元，便可获得掘金进士勋章。\n", null));
                break;
            case 5:
                List<MedalDetail.MedalBenefit> tplist7 = new ArrayList<>();
                tplist7.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist7.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist7.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "9.9专场特卖会"));
                List<MedalDetail.MedalBenefit> tplist8 = new ArrayList<>();
                tplist8.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqcoupon, "10元消费抵扣券"));
                tplist8.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist8.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                List<MedalDetail.MedalBenefit> tplist9 = new ArrayList<>();
                tplist9.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialmoney, "理财惠内卖会"));
                tplist9.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist9.add(new MedalDetail.MedalBenefit(0, ""));

                detailItems.add(new MedalDetail(1, "掘金进士特权", null));
                detailItems.add(new MedalDetail(2, "", tplist7));
                detailItems.add(new MedalDetail(2, "", tplist8));
                // Levels 5 to 8 use three benefit rows; the last row is padded when it has only
                // two real benefits.
                detailItems.add(new MedalDetail(2, "", tplist9));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为挖财达人？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计理财金额满500000元，便可获得挖财达人勋章。\n", null));
                break;
            case 6:
                List<MedalDetail.MedalBenefit> tplist10 = new ArrayList<>();
                tplist10.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist10.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist10.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "9.9专场特卖会"));
                List<MedalDetail.MedalBenefit> tplist11 = new ArrayList<>();
                tplist11.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqcoupon, "20元消费抵扣券"));
                tplist11.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist11.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                List<MedalDetail.MedalBenefit> tplist12 = new ArrayList<>();
                tplist12.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialmoney, "理财惠内卖会"));
                tplist12.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist12.add(new MedalDetail.MedalBenefit(0, ""));

                detailItems.add(new MedalDetail(1, "挖财达人特权", null));
                detailItems.add(new MedalDetail(2, "", tplist10));
                detailItems.add(new MedalDetail(2, "", tplist11));
                detailItems.add(new MedalDetail(2, "", tplist12));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为炼金高手？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计理财金额满1000000元，便可获得炼金高手勋章。\n", null));
                break;
            case 7:
                List<MedalDetail.MedalBenefit> tplist13 = new ArrayList<>();
                tplist13.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist13.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist13.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "9.9专场特卖会"));
                List<MedalDetail.MedalBenefit> tplist14 = new ArrayList<>();
                tplist14.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqcoupon, "30元消费抵扣券"));
                tplist14.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist14.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                List<MedalDetail.MedalBenefit> tplist15 = new ArrayList<>();
                tplist15.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialmoney, "理财惠内卖会"));
                tplist15.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist15.add(new MedalDetail.MedalBenefit(0, ""));

                detailItems.add(new MedalDetail(1, "炼金高手特权", null));
                detailItems.add(new MedalDetail(2, "", tplist13));
                detailItems.add(new MedalDetail(2, "", tplist14));
                detailItems.add(new MedalDetail(2, "", tplist15));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为理财大师？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计理财金额满2000000元，便可获得理财大师勋章。\n", null));
                break;
            case 8:
                List<MedalDetail.MedalBenefit> tplist16 = new ArrayList<>();
                tplist16.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist16.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist16.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "9.9专场特卖会"));
                List<MedalDetail.MedalBenefit> tplist17 = new ArrayList<>();
                tplist17.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqcoupon, "50元消费抵扣券"));
                tplist17.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist17.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                List<MedalDetail.MedalBenefit> tplist18 = new ArrayList<>();
                tplist18.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialmoney, "理财惠内卖会"));
                tplist18.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist18.add(new MedalDetail.MedalBenefit(0, ""));

                detailItems.add(new MedalDetail(1, "理财大师特权", null));
                detailItems.add(new MedalDetail(2, "", tplist16));
                detailItems.add(new MedalDetail(2, "", tplist17));
                detailItems.add(new MedalDetail(2, "", tplist18));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "敬请期待", null));
                detailItems.add(new MedalDetail(4, "好厉害哟！您的理财勋章已集齐，敬请期待更多新的惊喜！\n", null));
                break;
        }
        // detailItems is changed in place and never reassigned, so the list given to the adapter
        // in setUpViews is this one and only needs the notify.
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * 消费勋章特权详情
     */
    public void showPayDetail(int level) {
        // Shares detailItems and the adapter with showFundDetail, so calling either one replaces
        // whatever the other put there.
        detailItems.clear();
        switch (level) {
            case 1:
                List<MedalDetail.MedalBenefit> tplist1 = new ArrayList<>();
                tplist1.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialperformance, "新手特卖专场"));
                tplist1.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqnewcoupon, "100元新手包"));
                // Padding to keep three entries in the row, as in the finance levels.
                tplist1.add(new MedalDetail.MedalBenefit(0, ""));

                detailItems.add(new MedalDetail(1, "尝鲜新手特权", null));
                detailItems.add(new MedalDetail(2, "", tplist1));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为明日之星？", null));
                detailItems.add(new MedalDetail(4, "截至当天近半年内累计消费金额满150元（不包括理财类消费），便可获得明日之星勋章。\n", null));
                break;
            case 2:
                List<MedalDetail.MedalBenefit> tplist2 = new ArrayList<>();
                tplist2.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                // Level 2 has a single real benefit, so two empty entries fill out the row.
                tplist2.add(new MedalDetail.MedalBenefit(0, ""));
                tplist2.add(new MedalDetail.MedalBenefit(0, ""));
                detailItems.add(new MedalDetail(1, "明日之星特权", null));
                detailItems.add(new MedalDetail(2, "", tplist2));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为惠购达人？", null));
                detailItems.add(new MedalDetail(4, "截至当天近半年内累计消费金额满500元（不包括理财类消费），便可获得惠购达人勋章。\n", null));
                break;
            case 3:
                List<MedalDetail.MedalBenefit> tplist3 = new ArrayList<>();
                tplist3.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist3.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist3.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                detailItems.add(new MedalDetail(1, "惠购达人特权", null));
                detailItems.add(new MedalDetail(2, "", tplist3));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为摘星能手？", null));
                detailItems.add(new MedalDetail(4, "截至当天近半年内累计消费金额满1000元（不包括理财类消费），便可获得摘星能手勋章。\n", null));
                break;
            case 4:
                List<MedalDetail.MedalBenefit> tplist4 = new ArrayList<>();
                tplist4.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist4.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist4.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                List<MedalDetail.MedalBenefit> tplist5 = new ArrayList<>();
                // The second row has one real benefit and two padding entries.
                tplist5.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist5.add(new MedalDetail.MedalBenefit(0, ""));
                tplist5.add(new MedalDetail.MedalBenefit(0, ""));
                detailItems.add(new MedalDetail(1, "摘星能手特权", null));
                detailItems.add(new MedalDetail(2, "", tplist4));
                detailItems.add(new MedalDetail(2, "", tplist5));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为消费新贵？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计消费金额满2000元（不包括理财类消费），便可获得消费新贵勋章。\n", null));
                break;
            case 5:
                List<MedalDetail.MedalBenefit> tplist6 = new ArrayList<>();
                tplist6.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist6.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist6.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "9.9专场特卖会"));
                List<MedalDetail.MedalBenefit> tplist7 = new ArrayList<>();
                tplist7.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqcoupon, "10元消费抵扣券"));
                tplist7.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist7.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                List<MedalDetail.MedalBenefit> tplist8 = new ArrayList<>();
                tplist8.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist8.add(new MedalDetail.MedalBenefit(0, ""));
                tplist8.add(new MedalDetail.MedalBenefit(0, ""));
                detailItems.add(new MedalDetail(1, "消费新贵特权", null));
                detailItems.add(new MedalDetail(2, "", tplist6));
                detailItems.add(new MedalDetail(2, "", tplist7));
                detailItems.add(new MedalDetail(2, "", tplist8));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为血拼大神？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计消费金额满5000元（不包括理财类消费），便可获得血拼大神勋章。\n", null));
                break;
            case 6:
                List<MedalDetail.MedalBenefit> tplist9 = new ArrayList<>();
                tplist9.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist9.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist9.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "9.9专场特卖会"));
                List<MedalDetail.MedalBenefit> tplist10 = new ArrayList<>();
                tplist10.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqpacket, "30元理财优惠券"));
                tplist10.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist10.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                List<MedalDetail.MedalBenefit> tplist11 = new ArrayList<>();
                tplist11.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist11.add(new MedalDetail.MedalBenefit(0, ""));
                tplist11.add(new MedalDetail.MedalBenefit(0, ""));
                detailItems.add(new MedalDetail(1, "血拼大神特权", null));
                detailItems.add(new MedalDetail(2, "", tplist9));
                detailItems.add(new MedalDetail(2, "", tplist10));
                detailItems.add(new MedalDetail(2, "", tplist11));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为购物行家？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计消费金额满10000元（不包括理财类消费），便可获得购物行家勋章。\n", null));
                break;
            case 7:
                List<MedalDetail.MedalBenefit> tplist12 = new ArrayList<>();
                tplist12.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist12.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist12.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "9.9专场特卖会"));
                List<MedalDetail.MedalBenefit> tplist13 = new ArrayList<>();
                tplist13.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqpacket, "50元理财优惠券"));
                tplist13.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist13.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                List<MedalDetail.MedalBenefit> tplist14 = new ArrayList<>();
                tplist14.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist14.add(new MedalDetail.MedalBenefit(0, ""));
                tplist14.add(new MedalDetail.MedalBenefit(0, ""));
                detailItems.add(new MedalDetail(1, "购物行家特权", null));
                detailItems.add(new MedalDetail(2, "", tplist12));
                detailItems.add(new MedalDetail(2, "", tplist13));
                detailItems.add(new MedalDetail(2, "", tplist14));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "如何晋级为至尊会员？", null));
                detailItems.add(new MedalDetail(4, "截至当天半年内累计消费金额满50000元（不包括理财类消费），便可获得至尊会员勋章。\n", null));
                break;
            case 8:
                List<MedalDetail.MedalBenefit> tplist15 = new ArrayList<>();
                tplist15.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "29.9专场特卖会"));
                tplist15.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "19.9专场特卖会"));
                tplist15.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqspecialsale, "9.9专场特卖会"));
                List<MedalDetail.MedalBenefit> tplist16 = new ArrayList<>();
                tplist16.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqpacket, "100元理财优惠券"));
                tplist16.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_ngprivilege, "内购特权"));
                tplist16.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_xqprerogative, "黑金特权"));
                List<MedalDetail.MedalBenefit> tplist17 = new ArrayList<>();
                tplist17.add(new MedalDetail.MedalBenefit(R.drawable.me_medal_excskin, "专属皮肤"));
                tplist17.add(new MedalDetail.MedalBenefit(0, ""));
                tplist17.add(new MedalDetail.MedalBenefit(0, ""));
                detailItems.add(new MedalDetail(1, "至尊会员特权", null));
                detailItems.add(new MedalDetail(2, "", tplist15));
                detailItems.add(new MedalDetail(2, "", tplist16));
                detailItems.add(new MedalDetail(2, "", tplist17));
                // 如何晋级为
                detailItems.add(new MedalDetail(3, "敬请期待", null));
                detailItems.add(new MedalDetail(4, "好厉害哟！您的消费勋章已集齐，敬请期待更多新的惊喜！\n", null));
                break;
        }
        // Needed for the same reason as in showFundDetail, since the shared list was changed in
        // place.
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Launch helper: isFund chooses the set shown first and is read in setUpViews with a default
     * of true.
     */
    public static void start(Activity activity, boolean isFund) {
        Intent intent = new Intent(activity, MedalActivity.class);
        intent.putExtra("isFund", isFund);
        activity.startActivity(intent);
    }

}
