/*
 * Shows the signed-in user's history of authentication-level changes as a list. setUpViews
 * attaches an adapter to the shared records list and then sends one request with the user's id,
 * passing this activity to the response handler as its callback. Loading is shown between
 * onRequestStart and onRequestFinish. onSuccess appends one RecordInfo per array element and
 * notifies the adapter, which shows each row's memo and the first ten characters of its time.
 */
package com.evvinia.tonglianqianbao.activity.authentication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证记录
 */
public class AuthenticationRecordActivity extends BaseActivity implements ApiCallback {
    private ListView listView;

    private RecordAdapter recordAdapter;
    private AipApplication app;
    /**
     * The adapter holds this same list object, so appending here and then calling
     * notifyDataSetChanged is how new rows reach the screen; assigning a new list to this field
     * would leave the adapter showing the old one.
     */
    private List<RecordInfo> records = new ArrayList<>();

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_authentication_record, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.authentic_history);
        // Must be set before queryLevelChangeRecords, which reads the user id from app.constants.
        app = (AipApplication) getApplication();
        listView = findViewById(R.id.ptrlv_record);
        recordAdapter = new RecordAdapter(activity, records);
        listView.setAdapter(recordAdapter);
        // Runs last, so the adapter is already attached to the list when results arrive.
        queryLevelChangeRecords();
    }

    // 请求认证等级变更记录
    private void queryLevelChangeRecords() {
        JsonObject params = new JsonObject();
        params.put("userId", app.constants.userId);
        // The handler is given this activity, so the result comes back through the ApiCallback
        // methods below.
        WalletApi.invokeR1008_1006_03(activity, params, new ActionResponseHandler(this,"getSafeLevleChangeLog"));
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
    public void onSuccess(JsonObject data, String msg) {
        JsonArray lst = data.optJsonArray("List");
        // A missing or empty "List" array only shows a toast and leaves the list as it was.
        if (ObjectUtils.isEmpty(lst)) {
            showShortToast("暂无记录");
        } else {
            // Rows are appended rather than replaced, so each successful response adds to whatever
            // is already shown.
            for (int i = 0; i < lst.length(); i++) {
                RecordInfo record = new RecordInfo(lst.optJsonObject(i));
                records.add(record);
            }

            // The adapter is refreshed only when at least one record is held.
            if (!records.isEmpty()) {
                recordAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onFailure(JsonObject error, String msg) {
        // Shows the "message" field of the error object in a dialog.
        CustomDialog.showMessage(activity, error.optString("message"));
    }

    @Override
    public void onResponse(String msg) {
        showShortToast(R.string.cancel);
    }

    public class RecordInfo {
        /**
         * 认证用户Id
         */
        public String userId;
        /**
         * 修改前的认证等级
         */
        public long oldLevel;
        /**
         * 修改后的认证等级
         */
        public long newLevel;
        /**
         * 记录生成时间
         */
        public String addTime;
        /**
         * 变更描述
         */
        public String memo;
        /**
         * 操作类型
         */
        public long operationType;

        public RecordInfo(JsonObject obj) {
            // If ObjectUtils treats the object as empty, every field keeps its Java default: null
            // strings and zero numbers.
            if (!ObjectUtils.isEmpty(obj)) {
                userId = obj.optString("userId");
                oldLevel = obj.optLong("oldLevel");
                newLevel = obj.optLong("newLevel");
                addTime = obj.optString("addTime");
                memo = obj.optString("memo");
                operationType = obj.optLong("operationType");
            }
        }

    }

    public class RecordAdapter extends BaseAdapter {
        private Context context;
        private List<RecordInfo> records;

        public RecordAdapter(Context context, List<RecordInfo> records) {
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row carries its ViewHolder as a tag, so the layout is inflated and its
            // views looked up only once per row view.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_authenication_record, null);
                holder.levelText = view.findViewById(R.id.tv_level);
                holder.timeText = view.findViewById(R.id.tv_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            RecordInfo record = records.get(pos);

            holder.levelText.setText(record.memo);
            // Keeps only the first ten characters of addTime; a 19-character value shows
            // characters 0 to 9, and a null, empty or shorter value shows blank.
            holder.timeText.setText(!ObjectUtils.isEmpty(record.addTime) && record.addTime.length() >= 10 ? record.addTime.substring(0, 10) : "");
            return view;
        }

        class ViewHolder {
            public TextView levelText;
            public TextView timeText;
        }

    }

}
