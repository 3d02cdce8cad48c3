/*
 * Shows one scheduled plan's details and a paged history of its executions. setUpViews fills the
 * header from the XLBRegularInfo passed by start and sets the labels for the mode, then loads page
 * one. Pulling down reloads from page one, and pulling up requests the next page. Both replies
 * reach onSuccess, told apart by the suffix on the action tag: the pull-down branch replaces
 * records and the pull-up branch appends to them. After each reply, pull-up stays available only
 * while fewer rows are held than LBZS reports, and a failed pull-up rolls pageIndex back.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.XLBRegularInfo;
import com.evvinia.tonglianqianbao.adapter.bean.XLBTransRecord;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class XLBRegularInOutRecordDetailActivity extends BaseActivity implements ApiCallback {
    private PullToRefreshListView recordList;
    private TransRecordAdapter recordAdapter;
    /**
     * Shared by reference with TransRecordAdapter, so it is cleared and extended in place.
     */
    private List<XLBTransRecord> records = new ArrayList<>();

    private TextView bankText;
    private TextView timeText;
    private TextView amountText;
    private TextView nextDateText;
    private TextView nextMoneyText;
    private TextView transferCountText;
    private TextView transferredAmountText;
    private ImageView emptyImage;
    private XLBRegularInfo regularInfo;


    private TextView transferTagText;
    private TextView timeTagText;
    private TextView amountTagText;
    private TextView nextTransferTagText;
    private TextView nextMoneyTagText;
    private TextView recordTagText;
    private TextView successCountTagText;
    private TextView addedAmountTagText;

    /**
     * Page number sent as YEMA, starting at 1; pull-down resets it to 1 and pull-up increments it
     * before the request is sent.
     */
    private int pageIndex = 1;

    private AipApplication app;
    private boolean regularOut = false;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xlb_transfer_in_regular_record_detail, 3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication)getApplication();
        bankText = findViewById(R.id.tv_bank_account);
        timeText = findViewById(R.id.tv_regular_time);
        amountText = findViewById(R.id.tv_regular_amount);
        nextDateText = findViewById(R.id.tv_next_date);
        nextMoneyText = findViewById(R.id.tv_next_money);
        transferCountText = findViewById(R.id.tv_transfered_times);
        transferredAmountText = findViewById(R.id.tv_transfered_amount);
        emptyImage = findViewById(R.id.iv_no_records);

        transferTagText = findViewById(R.id.tv_transfer_tag);
        timeTagText = findViewById(R.id.tv_regular_time_tag);
        amountTagText = findViewById(R.id.tv_regular_amount_tag);
        nextTransferTagText = findViewById(R.id.tv_next_transfer_tag);
        nextMoneyTagText = findViewById(R.id.tv_next_money_tag);
        recordTagText = findViewById(R.id.tv_transfer_record_tag);
        successCountTagText = findViewById(R.id.tv_succ_times_tag);
        addedAmountTagText = findViewById(R.id.tv_added_amount_tag);

        recordList = findViewById(R.id.plv_transferd_records);
        recordAdapter = new TransRecordAdapter(activity, records);
        recordList.setAdapter(recordAdapter);

        // regularInfo must come from start; without the RegularInfo extra it stays null and the
        // header binding below throws a NullPointerException.
        if (getIntent().getExtras() != null) {
            this.regularInfo = (XLBRegularInfo) getIntent()
                    .getSerializableExtra("RegularInfo");
            regularOut = getIntent().getBooleanExtra("isRegularOut", false);
        }

        // Called after regularOut is read from the intent; called earlier, it would always show
        // the transfer-in labels.
        setupModeTexts();

        // Same last-four display as the list screen, e.g. card "6222020012345678" shows "(5678)";
        // shorter values leave bankText unset.
        String yhkh = regularInfo.getYHKH();
        if (yhkh.length() >= 4) {
            bankText.setText(regularInfo.getYHMC() + "(" +
                    yhkh.substring(yhkh.length() - 4) + ")");
        }
        amountText.setText(MoneyFormat.fenToYuan(regularInfo.getJYJE()));
        timeText.setText("每月" + regularInfo.getDSRQ() + "日");
        // DSRQ must parse as an int, or Integer.parseInt throws NumberFormatException; the parsed
        // day goes to DateTimeUtils.nextBillingMonth, and that result is joined with the month and
        // day suffixes.
        nextDateText.setText(DateTimeUtils.nextBillingMonth(Integer.parseInt(regularInfo.getDSRQ())) +
                "月" + regularInfo.getDSRQ() + "日");
        nextMoneyText.setText(MoneyFormat.fenToYuan(regularInfo.getJYJE()) + "元");

        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Back to the first page, and the PullDown tag makes onSuccess replace the list
                // instead of appending.
                pageIndex = 1;
                loadRecords("PullDown");
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Incremented before sending; onFailure undoes it so that a failed pull-up retries
                // the same page.
                pageIndex++;
                loadRecords("PullUp");
            }
        });

        // The first load uses the PullDown tag, so it replaces the list and sets the pull mode
        // like any refresh.
        loadRecords("PullDown");
    }

    private void setupModeTexts() {
        if (regularOut) {
            getTitlebarView().setTitle("定时赎回");
            transferTagText.setText("定时赎回");
            amountTagText.setText("赎回金额");
            timeTagText.setText("赎回日期");
            nextTransferTagText.setText("下一个赎回时间");
            nextMoneyTagText.setText("赎回金额");
            recordTagText.setText("赎回记录");
            successCountTagText.setText("成功赎回次数");
            addedAmountTagText.setText("累计赎回金额");
        } else {
            getTitlebarView().setTitle("定时转入");
            transferTagText.setText("定时转入");
            amountTagText.setText("转入金额");
            timeTagText.setText("转入日期");
            nextTransferTagText.setText("下一个转入时间");
            nextMoneyTagText.setText("转入金额");
            recordTagText.setText("转入记录");
            successCountTagText.setText("成功转入次数");
            addedAmountTagText.setText("累计转入金额");
        }
    }

    /**
     * flag becomes the suffix of the action tag, which tells onSuccess whether to replace or
     * append. XHAO names the plan, YEMA carries pageIndex and MYBS is fixed at 20.
     */
    private void loadRecords(String flag) {
        JsonObject json = new JsonObject();
        json.put("YHBH", app.constants.userId);
        json.put("DSLX", regularOut ? "1" : "0");
        json.put("XHAO", regularInfo.getXHAO());
        json.put("YEMA", pageIndex);
        json.put("MYBS", 20);
        WalletApi.invokeR1007_0001_54(activity, json,
                new ActionResponseHandler(this, "doQueryXLBRegularRecordsList_" + flag));
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onResponse(String response) {
        showShortToast(R.string.cancel);
    }

    /**
     * Maps the codes S, F and A, compared case-insensitively, to a text and colour for the current
     * mode. Any other value, null included, changes nothing, so a recycled row keeps the previous
     * row's state text.
     */
    private void setStatus(String jgms, TextView textView) {
        if ("S".equalsIgnoreCase(jgms)) {
            textView.setText(regularOut ? "赎回成功" : "转入成功");
            textView.setTextColor(getResources().getColor(
                    R.color.ime_text_color0));
        } else if ("F".equalsIgnoreCase(jgms)) {
            textView.setText(regularOut ? "赎回失败" : "转入失败");
            textView.setTextColor(getResources()
                    .getColor(R.color.txt_red));
        } else if ("A".equalsIgnoreCase(jgms)) {
            textView.setText(regularOut ? "赎回处理中" : "转入处理中");
            textView.setTextColor(getResources().getColor(
                    R.color.ime_text_color));
        }
    }

    @Override
    public void onSuccess(JsonObject json, String action) {
        // Pull-down branch: ends the refresh state, updates the totals from CGBS and CGJE, then
        // replaces records.
        if ("doQueryXLBRegularRecordsList_PullDown".equals(action)) {
            recordList.onRefreshComplete();
            long lbzs = json.getLong("LBZS");
            long cgbs = json.getLong("CGBS");
            String cgje = json.getString("CGJE");

            transferredAmountText.setText(MoneyFormat.fenToYuan(cgje));
            transferCountText.setText(cgbs + "");

            JsonArray jllb = json.getJsonArray("JLLB");
            // Cleared even when JLLB is absent, but notifyDataSetChanged runs only inside the null
            // check; in that case the list widget is simply hidden below.
            records.clear();
            if (jllb != null) {
                for (int i = 0; i < jllb.length(); i++) {
                    XLBTransRecord rec = new XLBTransRecord(
                            jllb.getJsonObject(i)
                    );
                    records.add(rec);
                }
                recordAdapter.notifyDataSetChanged();
            }

            // An empty result hides the list and shows the empty image in its place.
            if (records.size() == 0) {
                recordList.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                recordList.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
            }

            // LBZS is compared with the rows held so far. E.g. with LBZS 45 and pages of 20 rows,
            // 20 and then 40 rows are both below 45, so BOTH keeps pull-up; after the third page
            // 45 rows reach 45 and only pull-down remains.
            if (records.size() >= lbzs) {
                recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                recordList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else if ("doQueryXLBRegularRecordsList_PullUp".equals(action)) {
            recordList.onRefreshComplete();
            long lbzs = json.getLong("LBZS");
            long cgbs = json.getLong("CGBS");
            String cgje = json.getString("CGJE");

            transferredAmountText.setText(MoneyFormat.fenToYuan(cgje));
            transferCountText.setText(cgbs + "");

            JsonArray jllb = json.getJsonArray("JLLB");
            if (jllb != null) {
                for (int i = 0; i < jllb.length(); i++) {
                    XLBTransRecord rec = new XLBTransRecord(
                            jllb.getJsonObject(i)
                    );
                    records.add(rec);
                }
                recordAdapter.notifyDataSetChanged();
            }
            // Counts all rows held, so an empty later page still leaves the earlier rows visible.
            if (records.size() == 0) {
                recordList.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                recordList.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
            }

            if (records.size() >= lbzs) {
                recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                recordList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    @Override
    public void onFailure(JsonObject json, String action) {
        // The refresh state ends for either tag before the message is shown.
        recordList.onRefreshComplete();
        // Only a pull-up advanced pageIndex, so only that case rolls it back; a failed pull-down
        // already left it at 1.
        if ("doQueryXLBRegularRecordsList_PullUp".equals(action)) {
            pageIndex--;
        }
        CustomDialog.showMessage(activity, json.getString("message"));
    }

    class TransRecordAdapter extends BaseAdapter {
        private List<XLBTransRecord> records;
        private Context context;

        TransRecordAdapter(Context context, List<XLBTransRecord> obj) {
            this.context = context;
            this.records = obj;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TransRecordViewHolder holder;

            if (convertView == null) {
                holder = new TransRecordViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_xlb_trans_record, null);
                holder.dateText = convertView.findViewById(R.id.tv_trans_date);
                holder.amountText = convertView.findViewById(R.id.tv_trans_amount);
                holder.stateText = convertView.findViewById(R.id.tv_trans_state);
                convertView.setTag(holder);
            } else {
                holder = (TransRecordViewHolder) convertView.getTag();
            }

            XLBTransRecord record = records.get(position);
            // A null entry leaves the recycled row's previous contents in place.
            if (record != null) {
                // JYRQ is rewritten from the compact date-time pattern to the display pattern by
                // DateTimeUtils.reformatDate.
                holder.dateText.setText(DateTimeUtils.reformatDate(
                        DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
                        DateTimeUtils.DATE_TIME_PATTERN,
                        record.getJYRQ())
                );
                holder.amountText.setText(
                        MoneyFormat.fenToYuan(record.getJYJE()));
                // The state text comes from JYZT through setStatus, which leaves unknown codes
                // untouched.
                setStatus(record.getJYZT(), holder.stateText);
            }

            return convertView;
        }
    }

    class TransRecordViewHolder {
        private TextView dateText;
        private TextView amountText;
        private TextView stateText;
    }

    /**
     * The extra keys must match those read in setUpViews.
     */
    public static void start(final Activity activity, 
                final XLBRegularInfo info, final boolean regularOut) {
        // The plan goes in as a Serializable extra, which setUpViews reads back with
        // getSerializableExtra.
        Intent intent = new Intent(activity, XLBRegularInOutRecordDetailActivity.class);
        intent.putExtra("RegularInfo", info);
        intent.putExtra("isRegularOut", regularOut);
        activity.startActivity(intent);
    }
}
