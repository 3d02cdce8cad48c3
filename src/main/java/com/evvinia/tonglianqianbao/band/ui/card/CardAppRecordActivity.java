/*
 * Shows either the card's trade records or its recharge orders in one list, switched by a radio
 * group at the top. The presenter loads the data and converts the SDK models into adapter rows. It
 * then calls showRecords, showUnfinishedOrders or showEmptyState, and each of these decides
 * whether the list or the empty layout is visible. Records load once when the view is ready and
 * again on every tab change. The recharge link asks the presenter which page to open, and
 * openCardPage goes to the unfinished-orders page or the recharge page.
 */
package com.evvinia.tonglianqianbao.band.ui.card;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.band.sdk.traffic.card.model.RechargeOrder;
import cn.band.sdk.traffic.card.model.TradeRecord;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.adapter.RecordAdapter;
import com.evvinia.tonglianqianbao.band.ui.base.BaseMVPActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;

import java.util.List;

/**
 * 交易记录页面
 */
public class CardAppRecordActivity extends BaseMVPActivity
        implements View.OnClickListener, CardRecordContract.View {

    private RadioGroup titleGroup;
    private LinearLayout emptyLayout;
    private TextView rechargeText;
    private RecyclerView recordList;

    private RecordAdapter recordAdapter;
    private RecordAdapter orderAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transaction_record;
    }

    @Override
    protected void initView() {
        titleGroup = findView(R.id.transacation_group_title);
        emptyLayout = findView(R.id.transaction_linear_norecord);
        rechargeText = findView(R.id.transaction_text_recharge);
        recordList = findView(R.id.transacation_recycler_recrods);

        recordList.setLayoutManager(new LinearLayoutManager(this));

        //设置充值按钮的显示内容
        SpannableString spannableString = new SpannableString(rechargeText.getText());
        // Colours only the last three characters of the label, since the span starts at length
        // minus three; a label shorter than three characters would give a negative start and
        // setSpan would throw. SPAN_EXCLUSIVE_INCLUSIVE means text added at the end would also
        // take the colour.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.diamondblue)),
                spannableString.length() - 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        rechargeText.setText(spannableString);
        rechargeText.setOnClickListener(this);

        // The page starts on the empty state, and the list becomes visible only after a non-empty
        // result arrives.
        emptyLayout.setVisibility(View.VISIBLE);
        recordList.setVisibility(View.GONE);
        //设置选择按钮的事件监听
        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change shows the empty layout at once but leaves the list's visibility
                // as it was until the presenter's callback sets both views.
                if (checkedId == R.id.transacation_radio_record) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    ((CardRecordContract.Presenter) presenter).loadRecords();
                } else if (checkedId == R.id.transacation_radio_rechage) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    ((CardRecordContract.Presenter) presenter).loadRechargeRecords();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_card_record));
    }

    @Override
    protected void onViewReady() {
        ((CardRecordContract.Presenter) presenter).loadRecords();
    }

    /**
     * This base-class hook fills the presenter field, which every call site casts to
     * CardRecordContract.Presenter, so createPresenter must keep returning that type or those
     * casts fail.
     */
    protected BasePresenter newPresenter() {
        return createPresenter();
    }

    protected CardRecordContract.Presenter createPresenter() {
        return new CardRecordContract.Presenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transaction_text_recharge) {
            ((CardRecordContract.Presenter) presenter).onRechargeClick();
        }
    }

    @Override
    public void showRecords(List<TradeRecord> records) {
        if (records != null && records.size() != 0) {
            // Builds a new adapter for every result instead of updating the old one, and the
            // presenter converts the SDK trade records into rows first.
            recordAdapter = new RecordAdapter(this, ((CardRecordContract.Presenter) presenter).convertRecords(records));
            recordList.setAdapter(recordAdapter);

            recordList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            showEmptyState();
        }

    }

    @Override
    public void showUnfinishedOrders(List<RechargeOrder> orders) {
        // Logs the number of orders received, with 0 standing for a null list.
        Log.i("---------ccc", "-onExecuteFail" + (orders != null ? orders.size() : 0));
        if (orders != null && orders.size() != 0) {
            // Differs from the records adapter only in the extra argument 1 and in taking rows
            // converted from orders.
            orderAdapter = new RecordAdapter(this, ((CardRecordContract.Presenter) presenter).convertOrders(orders), 1);
            recordList.setAdapter(orderAdapter);

            recordList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            showEmptyState();
        }
    }

    @Override
    public void showEmptyState() {
        recordList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openCardPage(boolean hasUnfinishedOrders) {
        // The presenter decides whether pending orders exist; if any do, the user is sent to that
        // list instead of starting a new recharge.
        if (hasUnfinishedOrders) {
            goTo(UnFinishOrderActivity.class);
        } else {
            goTo(RechargeCardActivity.class);
        }
    }
}
