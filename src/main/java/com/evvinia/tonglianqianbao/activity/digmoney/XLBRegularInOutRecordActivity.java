/*
 * Lists the user's scheduled monthly transfer-in or redemption plans and lets the user add, edit
 * or delete them. setUpViews reads the mode flag, the product JSON string and the asset from the
 * launching intent, wires the title bar and the list, then calls queryRecords. The reply arrives
 * in onSuccess under the action tag given to ActionResponseHandler, which refills regularInfos,
 * the same list the adapter renders. A delete first asks for the pay password in a dialog, and a
 * successful delete runs queryRecords again. Tapping a row opens the detail screen, and the
 * regularOut flag is passed to every screen launched from here.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.adapter.bean.XLBRegularInfo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class XLBRegularInOutRecordActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {
    private ListView recordList;
    private RecordAdapter recordAdapter;
    /**
     * Shared with RecordAdapter by reference, so it is cleared and refilled in place rather than
     * replaced; assigning a new list would leave the adapter showing the old one.
     */
    private List<XLBRegularInfo> regularInfos = new ArrayList<>();
    private AipApplication app;
    private LinearLayout addLayout;
    /**
     * Sets the mode for every request (DSLX is "1" when true, "0" when false) and for every label;
     * it stays false when the intent has no extras.
     */
    private boolean regularOut = false;
    private JsonObject proJson;
    /**
     * Raw JSON text from the intent, passed unchanged to the add/edit screen.
     */
    private String productCode;
    private PersonalAssetsVo asset;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xlb_transfer_in_regular_record, 3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        // All three extras are read together; a productCode that is not valid JSON makes
        // setUpViews return here, before any view is wired or any query is sent.
        if (getIntent().getExtras() != null) {
            regularOut = getIntent().getBooleanExtra("isRegularOut", false);
            productCode = getIntent().getStringExtra("XLB_PRO");
            asset = (PersonalAssetsVo) getIntent().getSerializableExtra("XLB_Asset");
            try {
                proJson = new JsonObject(productCode);
            } catch (JSONException e) {
                return;
            }
        }

        // Without a product string or an asset the screen stays unwired: no listeners, no adapter
        // and no query.
        if (ObjectUtils.isEmpty(productCode)) return;
        if (ObjectUtils.isEmpty(asset)) return;

        // 标题
        getTitlebarView().setTitle(regularOut ? "定时赎回" : "定时转入");

        Button rightBtn = getTitlebarView().getRightBtn();
        // Casts to RelativeLayout.LayoutParams, so the title bar's right button must sit in a
        // RelativeLayout or this throws ClassCastException; height then fills the bar and width
        // wraps the text.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.FILL_PARENT;
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rightBtn.setLayoutParams(params);
        rightBtn.setText("管理");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        recordList = findViewById(R.id.lv_regular_records);
        recordList.setOnItemClickListener(this);
        recordAdapter = new RecordAdapter(activity, regularInfos);
        recordList.setAdapter(recordAdapter);
        addLayout = findViewById(R.id.ll_add);
        addLayout.setOnClickListener(this);

        // Reached only when both required extras are present.
        queryRecords();
    }

    /**
     * Fetches the plan list; the action tag routes the reply to the first branch of onSuccess, and
     * the loading dialog is shown and dismissed through the onRequestStart and onRequestFinish
     * callbacks.
     */
    private void queryRecords() {
        JsonObject json = new JsonObject();
        json.put("YHBH", app.constants.userId);
        json.put("DSLX", regularOut ? "1" : "0");
        json.put("FLAG", "1");
        WalletApi.sendWalletRequest(activity,
                "", json,
                new ActionResponseHandler(this, "doXLBTransferRegular"));
    }

    /**
     * A delete needs the pay password first: the request is built only inside onVerified, carrying
     * the entered password and the token the dialog returns. The row's XHAO, DSRQ and JYJE
     * identify the plan, and DSLX follows the current mode.
     */
    private void deleteRecord(final XLBRegularInfo info) {
        new PayController(this).showPayPasswordDialogWithCallback(
                Long.valueOf(0L), "请输入支付密码",
                Long.valueOf(0L), "",
                new PayController.PasswordCallback() {
                    @Override
                    public void onVerified(final String password, String token) {
                        final JsonObject json = new JsonObject();
                        json.put("YHBH", app.constants.userId);
                        json.put("DSLX", regularOut ? "1" : "0");
                        json.put("DSRQ", info.getDSRQ());
                        json.put("JYJE", info.getJYJE());
                        json.put("FLAG", "4");
                        json.put("XHAO", info.getXHAO());
                        json.put("ZFMM", password);
                        // Sends the token from the password dialog; the reply reaches onSuccess
                        // under the deleteRegularInRecord tag.
                        WalletApi.sendWalletRequest(activity, token, json,
                                new ActionResponseHandler(XLBRegularInOutRecordActivity.this, "deleteRegularInRecord"));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Manage button: turns on the edit/delete menu of every current row, then rebinds so
            // getView shows it. queryRecords later builds new XLBRegularInfo objects, so the flag
            // set here does not carry over to them.
            case R.id.btn_right:
                for (XLBRegularInfo info : regularInfos) {
                    info.setShowMenu(true);
                } // for
                recordAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_add:
                // Passes null in place of a plan, whereas a row's modify button passes the tapped
                // plan.
                XLBRegularInOutActivity.startActivity(
                        activity,
                        null,
                        regularOut,
                        this.productCode,
                        this.asset);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes regularInfos directly, since no header views are added to this list.
        XLBRegularInOutRecordDetailActivity.start(
                activity,
                regularInfos.get(position),
                regularOut);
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

    @Override
    public void onSuccess(JsonObject json, String action) {
        // Bank name and card number are read once from the top level of the reply and copied into
        // every plan built from DSLB.
        if ("doXLBTransferRegular".equals(action)) {
            String bankName = json.getString("YHMC");
            String bankAccount = json.getString("YHKH");

            JsonArray dslb = json.getJsonArray("DSLB");
            // Cleared before the null check, so a reply without DSLB leaves the list empty.
            regularInfos.clear();
            if (dslb != null) {
                for (int i = 0; i < dslb.length(); i++) {
                    XLBRegularInfo regularInfo = new XLBRegularInfo(
                            dslb.getJsonObject(i),
                            bankName, bankAccount
                    );
                    regularInfos.add(regularInfo);
                } // for
            }
            recordAdapter.notifyDataSetChanged();
        } else if ("deleteRegularInRecord".equals(action)) {
            // The list is queried again only after the user confirms the dialog.
            new CustomDialog(activity)
                    .showSingleButtonSimple(
                            "删除成功", "确认",
                            new CustomDialog.SingleButtonListener() {
                                @Override
                                public void onOkListener() {
                                    queryRecords();
                                }
                            });
        }
    }

    @Override
    public void onFailure(JsonObject json, String action) {
        // Every failed request, whether a query or a delete, shows the message field of the reply.
        CustomDialog.showMessage(activity, json.getString("message"));
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips findViewById.
     */
    class RecordViewHolder {
        private TextView bankText;
        private TextView timeText;
        private TextView amountText;
        private View topLine;
        private View bottomLine;
        private TextView modifyText;
        private TextView deleteText;
        private TextView tagText;
        private TextView amountTagText;
        private TextView timeTagText;
        private LinearLayout manageLayout;
    }

    /**
     * As an inner class it also reaches regularOut, productCode and asset of the activity, which
     * the row buttons use.
     */
    class RecordAdapter extends BaseAdapter {
        private List<XLBRegularInfo> records;
        private Context context;

        RecordAdapter(Context context, List<XLBRegularInfo> obj) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;

            // Inflation with a null parent happens only for new rows; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new RecordViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_xlb_transfer_in_regular_record, null);
                holder.bankText = convertView.findViewById(R.id.tv_bank_account);
                holder.amountText = convertView.findViewById(R.id.tv_regular_amount);
                holder.timeText = convertView.findViewById(R.id.tv_regular_time);
                holder.topLine = convertView.findViewById(R.id.v_line_seperat);
                holder.bottomLine = convertView.findViewById(R.id.v_line_seperat_under);
                holder.modifyText = convertView.findViewById(R.id.tv_modify);
                holder.deleteText = convertView.findViewById(R.id.tv_delete);
                holder.tagText = convertView.findViewById(R.id.tv_regular_tag);
                holder.amountTagText = convertView.findViewById(R.id.tv_regular_amount_tag);
                holder.timeTagText = convertView.findViewById(R.id.tv_regular_time_tag);
                holder.manageLayout = convertView.findViewById(R.id.ll_bottom_manage);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            // Labels depend only on the screen mode, so every row gets the same set.
            if (regularOut) {
                holder.tagText.setText("定时赎回");
                holder.amountTagText.setText("赎回金额");
                holder.timeTagText.setText("赎回日期");
            } else {
                holder.tagText.setText("定时转入");
                holder.amountTagText.setText("转入金额");
                holder.timeTagText.setText("转入日期");
            }


            final XLBRegularInfo info = records.get(position);
            // Both branches set all three views, since a recycled row may still carry the
            // visibility of the row it showed before.
            if (info.isShowMenu()) {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.manageLayout.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.topLine.setVisibility(View.GONE);
                holder.manageLayout.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
            }

            // Shows the bank name with the last four characters of the card, e.g. YHKH
            // "6222020012345678" gives "(5678)". With fewer than four characters bankText is not
            // set, so a recycled row keeps its earlier text.
            String yhkh = info.getYHKH();
            if (yhkh.length() >= 4) {
                holder.bankText.setText(info.getYHMC() + "(" +
                        yhkh.substring(yhkh.length() - 4) + ")");
            }

            // JYJE is formatted by MoneyFormat.fenToYuan and shown as a monthly amount; DSRQ is
            // shown as the day of each month.
            holder.amountText.setText(
                    MoneyFormat.fenToYuan(info.getJYJE()) + "/月");
            holder.timeText.setText("每月" + info.getDSRQ() + "日");

            holder.modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the edit screen with this row's plan and finishes the list, so Back
                    // from the editor does not return to this screen.
                    XLBRegularInOutActivity.startActivity(
                            activity,
                            info,
                            regularOut,
                            productCode,
                            asset);
                    XLBRegularInOutRecordActivity.this.finish();
                }
            });
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // info is the final row object captured at bind time, so each listener acts on
                    // the row it was bound with.
                    deleteRecord(info);
                }
            });

            return convertView;
        }
    }

    /**
     * The extra keys must match those read in setUpViews. proJson is stored under "XLB_PRO" and read
     * back as productCode.
     */
    public static void start(final Activity activity, 
        		final boolean regularOut, final String proJson, final PersonalAssetsVo asset) {
        // asset goes in as a Serializable extra, which setUpViews reads back with
        // getSerializableExtra.
        Intent intent = new Intent(activity, XLBRegularInOutRecordActivity.class);
        intent.putExtra("isRegularOut", regularOut);
        intent.putExtra("XLB_PRO", proJson);
        intent.putExtra("XLB_Asset", asset);
        activity.startActivity(intent);
    }
}
