/*
 * Lists the user's invoice records ten per page, with pull-down to reload from page 1 and pull-up
 * to append the next page. setUpViews creates the inner RecordAdapter over the shared records list
 * and sends the first query. Each request carries an action string that onSuccess and onFailure
 * use to choose between replacing the list (query_records, query_records_refresh) and appending to
 * it (query_records_loadmore). The count field of each response decides whether pull-up stays
 * enabled. Tapping a row opens MyKpRecordDetailActivity for that record.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.KpRecordVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckKpRecordsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /** TAG */
    private static String TAG = CheckKpRecordsActivity.class.getSimpleName();

    /** application */
    private AipApplication app;

    /** PullToRefreshListView 下拉刷新上拉加载更多list */
    private PullToRefreshListView listView;

    /** RecordAdapter 记录列表适配器 */
    private RecordAdapter adapter;

    /** List<KpRecordVo> 开票记录数据 */
    private List<KpRecordVo> records = new ArrayList<KpRecordVo>();

    /** 页码 */
    private int page = 1;

    /** 总条数 */
    private int totalCount = 0;

    /**
     * Shown instead of the list when the server reports zero records, and also shown after a
     * failure while no records are listed.
     */
    private LinearLayout emptyView;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_check_kprecord_list,
                3);
    }

    @Override
    public void setUpViews() {
        app = ((AipApplication) getApplication());
        getTitlebarView().setTitle("开票记录");

        emptyView = findViewById(R.id.ll_no_record);

        listView = findViewById(R.id.plv_kprecord_list);

        // The adapter is attached before the first query, so the empty list is shown until results
        // arrive.
        adapter = new RecordAdapter(activity, records);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // The initial load uses the same replace-the-list branch in onSuccess as a pull-down
        // refresh.
        queryRecords("query_records");
    }

    /** 查询记录请求方法 */
    private void queryRecords(String action) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The uuid identifies the user, rp fixes the page size at 10, and page picks which page of
        // the history to return.
        params.put("uuid", app.constants.uuid);
        params.put("rp", 10);// 分页参数
        params.put("page", page);// 页码数

        // SoaResponseHandler returns the action string to onSuccess and onFailure, which use it to
        // tell refresh from load-more.
        ServiceGateway.getPagedHistoryInvoiceLog(activity, params,
                new SoaResponseHandler(this, action));
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        // 关闭加载对话框
        dismissLoadingDialog();

    }

    @Override
    public void onSuccess(JsonObject result, String action) {
        if ("query_records".equals(action) || "query_records_refresh".equals(action)) {
            listView.onRefreshComplete();

            JsonArray jsonArray = result.optJsonArray("results");
            totalCount = result.optInt("count");
            // With a count of zero, the method returns before clearing records and before
            // resetting the pull mode. The list is hidden and the empty view is shown.
            if (totalCount == 0) {// 无数据
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // The pageCount value is read but not stored or used.
            result.optInt("pageCount");
            // Refresh and the initial load replace the list, so stale rows from earlier pages are
            // dropped.
            records.clear();

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    KpRecordVo record = new KpRecordVo(jsonArray.optJsonObject(i));
                    records.add(record);
                }
                adapter.notifyDataSetChanged();
            }

            // Both directions stay enabled while fewer records are shown than count. For
            // example, 10 shown of 25 gives BOTH. Once records reach count, only
            // pull-from-start is left.
            if (records.size() < totalCount) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

        } else if ("query_records_loadmore".equals(action)) {
            listView.onRefreshComplete();

            // Load-more does not clear records. New rows are appended after those already shown,
            // for example 10 existing plus 10 new gives 20.
            JsonArray jsonArray = result.optJsonArray("results");
            // Count is refreshed on every page, so the mode check below uses the latest total.
            totalCount = result.optInt("count");
            result.optInt("pageCount");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    KpRecordVo record = new KpRecordVo(jsonArray.optJsonObject(i));
                    records.add(record);
                }
                adapter.notifyDataSetChanged();
            }

            // Same rule as for refresh. Once records reach count, pulling is limited to the
            // start.
            if (records.size() < totalCount) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void onFailure(JsonObject result, String action) {
        CustomDialog.showMessage(activity, result.optString("message"));
        listView.onRefreshComplete();
        if ("query_records_loadmore".equals(action)) {
            // Undoes the increment done in onPullUpToRefresh, so the next pull-up asks for the
            // same page again.
            page--;
        }
        // The empty view is shown on failure only when no records are listed.
        if (records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(String action) {
        showShortToast(R.string.cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        showLoadingDialog();
        page = 1;
        queryRecords("query_records_refresh");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        showLoadingDialog();
        // The page is incremented before the request, and a failure undoes it.
        page++;
        queryRecords("query_records_loadmore");
    }

    /**
     * 入口调用
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CheckKpRecordsActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Row positions are offset by one from the records index, so position 1 opens records
        // index 0.
        MyKpRecordDetailActivity.start(activity, records.get(position - 1));
    }

    /**
     * @ClassName: RecordAdapter
     * @Description: 开票记录列表展示的适配器
     */
    class RecordAdapter extends BaseAdapter {

        /** Context 上下文 */
        private Context context;

        /** List<KpRecordVo> 开票记录列表 */
        private List<KpRecordVo> records;

        /**
         * 构造方法
         * @param context
         * @param records
         */
        public RecordAdapter(Context context, List<KpRecordVo> records) {
            this.context = context;
            this.records = records;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the view tag. A new row is inflated and its child views
            // are cached in a RecordHolder, and a reused row takes its holder back from the tag.
            RecordHolder holder;
            if (convertView == null) {
                holder = new RecordHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_kprecord, null);

                holder.realtimeIcon = (ImageView) convertView
                        .findViewById(R.id.iv_kp_realtime);
                holder.bookModeIcon = (ImageView) convertView
                        .findViewById(R.id.iv_kp_bookmode);
                holder.companyNameText = (TextView) convertView
                        .findViewById(R.id.tv_kp_company_name);
                holder.merchantNameText = (TextView) convertView
                        .findViewById(R.id.tv_kp_merchant_name);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.tv_kp_time);
                holder.luckyDrawButton = (Button) convertView
                        .findViewById(R.id.btn_lucky_draw);

                convertView.setTag(holder);
            } else {
                holder = (RecordHolder) convertView.getTag();
            }
            // This branch returns a null row when records is empty, although getCount is then zero
            // and no rows are requested.
            if (records.size() == 0) {// 无数据
                convertView = null;
            } else {
                final KpRecordVo record = records.get(position);
                // Type 3 shows the order-mode icon and type 1 shows the realtime icon.
                if (record.getType().equals("3")) {// 订单模式
                    holder.bookModeIcon.setVisibility(View.VISIBLE);
                    holder.realtimeIcon.setVisibility(View.GONE);
                } else if (record.getType().equals("1")) {// 实时
                    holder.bookModeIcon.setVisibility(View.GONE);
                    holder.realtimeIcon.setVisibility(View.VISIBLE);
                }
                holder.companyNameText.setText(record.getCompName());
                holder.merchantNameText.setText(record.getMerchantName());
                holder.timeText.setText(record.getCrtTime());
                // The lucky-draw button is hidden on every row.
                holder.luckyDrawButton.setVisibility(View.GONE);

            }
            return convertView;
        }
    }

    /**
     * @ClassName: RecordHolder
     * @Description: 视图持有者
     */
    class RecordHolder {
        /** ImageView 实时icon */
        ImageView realtimeIcon;
        /** ImageView 订单模式icon */
        ImageView bookModeIcon;
        /** TextView 公司名 */
        TextView companyNameText;
        /** TextView 商家名 */
        TextView merchantNameText;
        /** TextView 显示开票时间 */
        TextView timeText;
        /** Button 抽奖按钮 */
        Button luckyDrawButton;
    }
}
