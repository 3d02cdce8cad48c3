/*
 * Shows the user's wealth-management holdings and a risk-assessment row in one list. Each resume
 * with needRefresh set requests the holdings; a non-empty answer is split into groups with
 * separator rows and then chains a request for the assessment result, which fills the type-1 row.
 * A checkbox masks or shows the totals and every item's amount; its state is cached on destroy and
 * read back when holdings arrive. Tapping a row opens a web page, the assessment page or a product
 * screen, depending on the item's fields and on whether data has loaded.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.MyFinanceAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的理财
 */
public class XLBMyFinanceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {

    /**
     * Static, so it is shared by every instance of this screen. onResume queries only while it is
     * true, and the item-click handler sets it before opening the assessment page so that
     * returning here reloads.
     */
    public static boolean needRefresh = false;
    private TextView totalAssetText;
    private TextView totalRevenueText;
    /**
     * Raw totals passed to MoneyFormat.fenToYuan for display; they become 0 whenever the response
     * lacks a numeric value.
     */
    private long totalAsset, totalRevenue;
    private CheckBox showAmountCheckBox;

    private ListView financeListView;

    // 理财数据是否加载成功
    private boolean dataLoaded = false;

    // 资产列表
    private MyFinanceAdapter assetAdapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and every change
     * must be followed by notifyDataSetChanged.
     */
    private List<PersonalAssetsVo> assetList = new ArrayList<>();
    private AipApplication app;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xlb_my_finance, 3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        getTitlebarView().setTitle("");
        totalAssetText = findViewById(R.id.tv_total_asset);
        totalRevenueText = findViewById(R.id.tv_total_revenue);
        financeListView = findViewById(R.id.lv_my_finance);

        Button rightBtn = getTitlebarView().getRightBtn();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("");
        rightBtn.setOnClickListener(this);

        showAmountCheckBox = findViewById(R.id.iv_eye);
        showAmountCheckBox.setOnClickListener(this);

        assetAdapter = new MyFinanceAdapter(activity, assetList);
        financeListView.setAdapter(assetAdapter);
        financeListView.setOnItemClickListener(this);

        // Marks a load as pending; the actual query happens in onResume.
        needRefresh = true;
    }

    @Override
    protected void onResume() {
        // The flag is cleared before querying, so a second resume while the request is still
        // running does not send another.
        if (needRefresh) {
            needRefresh = false;
            queryMyFinance();
        }
        super.onResume();
    }


    /**
     * Persists the checkbox under "myFinanceIsShow"; onSuccess reads it back, defaulting to shown.
     */
    @Override
    protected void onDestroy() {
        // 保存金额是否显示
        CacheUtils.put("myFinanceIsShow", Boolean.valueOf(showAmountCheckBox.isChecked()));
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:

                // 打开账单分析
                Intent intent = new Intent(this, BillCountActivity.class);

                intent.putExtra("filter", new BillSelectInfoVo(9, "", ""));

                intent.putExtra("fromActivity", XLBMyFinanceActivity.class.getSimpleName());
                startActivity(intent);
                break;
            case R.id.iv_eye:
                // A CheckBox toggles its state before the click listener runs, so isChecked
                // already holds the new choice. Totals are redrawn first, then each item's hide
                // flag is set to the inverse of the box and the list refreshed.
                refreshAmountDisplay();
                if (showAmountCheckBox.isChecked()) {
                    for (PersonalAssetsVo vo : assetList) {
                        vo.setMoneyHide(false);
                    }
                    assetAdapter.notifyDataSetChanged();

                } else {
                    for (PersonalAssetsVo vo : assetList) {
                        vo.setMoneyHide(true);
                    }
                    assetAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so position indexes assetList directly.
        PersonalAssetsVo item = assetList.get(position);

        // Branch order matters. An item with SFJR false and a non-empty BJRDZ opens that address
        // first. The type-1 assessment row opens even before data loads. Every other row is
        // blocked with a message until a non-empty holdings answer has arrived.
        if (!item.isSFJR() && !ObjectUtils.isEmpty(item.getBJRDZ())) {
            MerchantWebActivity.openWithUrl(activity, item.getBJRDZ());

        } else if (1 == item.getType()) {
            // Set so that coming back from the assessment page reloads both the holdings and the
            // assessment.
            needRefresh = true;
            // 风险评估/重新评估
            AgreementH5Activity.startAgreementWithUrl(activity, 10010,
                    AppConstants.dfsIndexUrl + "/" + app.constants.userId + "/" + app.constants.accountNo);

        } else if (!dataLoaded) {
            // 数据未加载成功时不允许点击
            CustomDialog.showMessage(activity, "");
        } else if ("".equals(item.getLCBK())) {
            XLBHomeActivity.start(activity);

        } else if ("".equals(item.getLCBK())) {
            DJSTransListActivity.start(activity, item);

        } else if ("".equals(item.getLCBK())) {
            if (item.getCPDM().equals(AppConstants.customProductCode)) {
                LCBFinanceInfoActivity.start(activity, item.getCPJG(), item.getLCSH(), item.getCPDM());
            } else {
                startActivity2(MyFlexibleFinanceActivity.class);
            }


        } else if ("".equals(item.getLCBK())) {
            startActivity2(MyFlexibleFinanceActivity.class);

        } else if ("".equals(item.getLCBK())) {
            MerchantWebActivity.openLoginPage(activity, item.getSysid(), item.getUrl(), "");
        }
    }

    /**
     * 重置为默认资产列表
     */
    private void resetAssetList() {
        // Default content: a type-2 placeholder at index 0 and the type-1 risk row at index 1. It
        // is shown on empty or failed answers and is the base that onSuccess builds on.
        assetList.clear();
        assetList.add(new PersonalAssetsVo(2, "", "", "0", ""));
        PersonalAssetsVo lcfx = new PersonalAssetsVo(1, "风险承受能力评估", "", "", "主动评估更准确");
        assetList.add(lcfx);
    }

    /**
     * 查询风险测评结果
     */
    private void queryLcfxExamResult() {
        // The response is tagged "doQueryLCFXExamResult", which onSuccess uses to route it to the
        // branch that fills the risk row.
        JsonObject json = new JsonObject();
        json.put("", app.constants.userId);
        json.put("", app.constants.accountNo);
        WalletApi.queryLcfxExamResult(activity, json, new ActionResponseHandler(this, "doQueryLCFXExamResult"));
    }

    /**
     * 查询我的理财
     */
    private void queryMyFinance() {
        JsonObject json = new JsonObject();
        json.put("", app.constants.userId);
        WalletApi.queryMyFinanceAssets(activity, json, new ActionResponseHandler(this, "queryXLBMyFinance"));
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
    public void onSuccess(JsonObject json, String action) {
        // The action is the tag given to ActionResponseHandler, so each request's answer reaches
        // its own branch.
        if ("queryXLBMyFinance".equals(action)) {
            // The totals and the holding list are read under one blanked key, which holds only one
            // value: the list when the answer carries it there, and then the totals stay 0.
            totalAsset = json.opt("") instanceof Number ? json.getLong("") : 0L;
            totalRevenue = json.opt("") instanceof Number ? json.getLong("") : 0L;

            JsonArray mysecuritylist = json.getJsonArray("");
            if (!ObjectUtils.isEmpty(mysecuritylist) && mysecuritylist.length() > 0) {
                // The cached visibility is restored before the items are built, because each
                // item's hide flag is taken from the checkbox.
                showAmountCheckBox.setChecked(CacheUtils.get("myFinanceIsShow", Boolean.valueOf(true)));
                refreshAmountDisplay();

                // 先放入默认项
                resetAssetList();

                // If several holdings fail the LCBK test below, only the last one is kept.
                PersonalAssetsVo secondTemp = null;
                List<PersonalAssetsVo> oneList = new ArrayList<>();
                List<PersonalAssetsVo> threeList = new ArrayList<>();
                for (int i = 0; i < mysecuritylist.length(); i++) {
                    PersonalAssetsVo temp = new PersonalAssetsVo(
                            2, mysecuritylist.getJsonObject(i), !showAmountCheckBox.isChecked());

                    // Holdings that pass the LCBK test are grouped by BKLX: "0" goes to oneList,
                    // any other value to threeList. A holding that fails the test becomes
                    // secondTemp.
                    if (!"".equals(temp.getLCBK())) {
                        if ("0".equals(temp.getBKLX())) {
                            oneList.add(temp);
                        } else {
                            threeList.add(temp);
                        }
                    } else {
                        secondTemp = temp;
                    }
                }

                // The placeholder at index 0 is replaced and the risk row stays at index 1. For
                // example, holdings A (BKLX "0"), B (BKLX "1") and C (failing the test) give: C,
                // risk row, separator, A, separator, B, trailing entry.
                if (secondTemp != null && !assetList.isEmpty()) {
                    assetList.remove(0);
                    assetList.add(0, secondTemp);
                }

                if (!oneList.isEmpty()) {
                    // A type-3 row goes before each non-empty group; an empty group gets neither a
                    // separator nor items.
                    assetList.add(new PersonalAssetsVo(3, "", "", "", ""));
                    assetList.addAll(oneList);
                }

                if (!threeList.isEmpty()) {
                    assetList.add(new PersonalAssetsVo(3, "", "", "", ""));
                    assetList.addAll(threeList);
                }

                // The trailing entry carries the member query URL and merchant id and follows the
                // current mask state.
                PersonalAssetsVo more = new PersonalAssetsVo(2, "", "",
                        !showAmountCheckBox.isChecked(), AppConstants.memberQueryUrl, AppConstants.memberMerchantId);
                assetList.add(more);

                assetAdapter.notifyDataSetChanged();

                // This is the only place dataLoaded becomes true. The assessment query is chained
                // only after a non-empty holdings answer.
                dataLoaded = true;//有数据
                queryLcfxExamResult();
            } else {
                // An empty answer shows the defaults and sends no assessment query.
                resetAssetList();
                assetAdapter.notifyDataSetChanged();
            }
        } else if ("doQueryLCFXExamResult".equals(action)) {
            // Only the first type-1 row, the risk row from resetAssetList, receives the grade and
            // time.
            if (!assetList.isEmpty()) {
                for (PersonalAssetsVo vo : assetList) {
                    if (1 == vo.getType()) {
                        String[] riskInfo = computeRiskGrade(json.getString(""), json.getString(""));
                        vo.setRiskGrade(riskInfo[0]);
                        vo.setRiskTime(riskInfo[1]);
                        break;
                    }
                }
                assetAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onFailure(JsonObject error, String action) {
        // When holdings fail, the defaults are shown and the assessment is still requested so the
        // risk row can be filled. The error message is shown for a failure of either request.
        if ("queryXLBMyFinance".equals(action)) {
            // 显示默认项
            resetAssetList();
            assetAdapter.notifyDataSetChanged();

            // 查询风险测评结果
            queryLcfxExamResult();
        }
        CustomDialog.showMessage(activity, error.getString("message"));
    }

    @Override
    public void onResponse(String action) {
        showShortToast(R.string.cancel);
    }

    /**
     * 刷新总金额
     */
    private void refreshAmountDisplay() {
        // When unchecked, both totals show "****" instead of the formatted amounts.
        if (showAmountCheckBox.isChecked()) {
            totalAssetText.setText(MoneyFormat.fenToYuan(totalAsset + ""));
            totalRevenueText.setText(MoneyFormat.fenToYuan(totalRevenue + ""));
        } else {
            totalAssetText.setText("****");
            totalRevenueText.setText("****");
        }
    }

    /**
     * 计算风险等级
     *
     * @param exLevel 测评等级
     * @param exDate  测评时间
     * @return 测评等级和时间
     */
    private String[] computeRiskGrade(String exLevel, String exDate) {
        // The default pair (empty grade, prompt text) is returned when either input is empty, the
        // date does not parse, or the level has no entry in riskTypeNames.
        String[] riskInfo = {"", "主动评估更准确"};//riskGrade, riskTime
        if (ObjectUtils.isEmpty(exLevel) || ObjectUtils.isEmpty(exDate)) {
            return riskInfo;
        }
        Date date = DateTimeUtils.parseDate(DateTimeUtils.COMPACT_DATE_PATTERN, exDate);
        if (!ObjectUtils.isEmpty(date)) {
            String riskType = AppConstants.riskTypeNames.get(exLevel);
            if (!ObjectUtils.isEmpty(riskType)) {
                String riskDate = "";
                // exDate is compared with the current moment, so a parsed date already past yields
                // the re-assess text. Otherwise the date is reformatted with DATE_PATTERN as the
                // time shown.
                if (date.before(new Date())) {
                    riskDate = "(历史评测已过期) 请重新评测";
                } else {
                    riskDate += DateTimeUtils.formatDate(DateTimeUtils.DATE_PATTERN, date);
                }
                riskInfo[0] = riskType;
                riskInfo[1] = riskDate;
            }
        }
        return riskInfo;
    }

    /**
     * Opens this screen with no extras; everything it shows comes from the two queries.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, XLBMyFinanceActivity.class);
        activity.startActivity(intent);
    }
}
