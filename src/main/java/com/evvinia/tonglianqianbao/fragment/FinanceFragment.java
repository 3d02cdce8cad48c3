/*
 * Shows a finance screen with three tabs, each a child fragment in a ViewPager. Tapping a tab
 * header or swiping a page both call selectTab, which restyles the headers to match the page. The
 * fragment is also the ApiCallback for two wallet queries: the bound-card lookup and the assets
 * lookup. Their results come back in onSuccess or onFailure under fixed action names. The public
 * product handlers send taps to login, web, detail or transfer screens. The "open" action first
 * stores the product in selectedProduct so the later bound-card result can use it.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.InviteFriendQrcodeActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.SxjProductIntroduceActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.activity.digmoney.BYBProductDetailActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.DJSFinanceListActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.DJSProductDetailActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBBindCardActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBFinanceInfoActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBTransferInOutActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.XLBHomeActivity;
import com.evvinia.tonglianqianbao.adapter.FragmentArrayPagerAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.BankCardInfo;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.LastBindBankCardInfoVo;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：理财
 */
public class FinanceFragment extends BaseFragment implements View.OnClickListener, ApiCallback {

    private TextView financeTab;
    private LinearLayout lcTab, xdTab, bxTab;
    private TextView lcTitle, xdTitle, bxTitle;
    private View lcLine, xdLine, bxLine;
    private ViewPager pager;

    private FragmentArrayPagerAdapter pagerAdapter;
    /**
     * Array order sets the tab indexes: 0, 1 and 2 here match the indexes used by selectTab and
     * onClick. A new set of child fragments is built for each FinanceFragment instance.
     */
    private BaseFragment[] tabFragments = {new FinanceProductFragment(), new WealthProductFragment(),
            new FinanceListFragment()};
    /**
     * Set in initData. Every query and login check reads application.constants, so initData must
     * run before any of them.
     */
    private AipApplication application;
    // 记录选中的产品属性
    private FinanceProductVo selectedProduct = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The views are looked up later with findView in initData.
        return inflateContentView(R.layout.activity_main_finance, null);
    }

    @Override
    public void initData() {
        // The cast assumes the host's Application object is an AipApplication.
        application = (AipApplication) getActivity().getApplication();
        // 低于 KITKAT 时重设标题栏高度并去掉内边距
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View llTitle = findView(R.id.ll_title);
            llTitle.getLayoutParams().height = CommonUtils.scaleDimension(getActivity(), 85.0F);
            llTitle.setPadding(0, 0, 0, 0);
        }

        financeTab = (TextView) findView(R.id.tv_my_finance);
        financeTab.setOnClickListener(this);

        lcTab = (LinearLayout) findView(R.id.ll_lc);
        lcTab.setOnClickListener(this);
        xdTab = (LinearLayout) findView(R.id.ll_xd);
        xdTab.setOnClickListener(this);
        bxTab = (LinearLayout) findView(R.id.ll_bx);
        bxTab.setOnClickListener(this);

        lcTitle = (TextView) findView(R.id.tv_title_lc);
        xdTitle = (TextView) findView(R.id.tv_title_xd);
        bxTitle = (TextView) findView(R.id.tv_title_bx);

        lcLine = findView(R.id.v_line_lc);
        xdLine = findView(R.id.v_line_xd);
        bxLine = findView(R.id.v_line_bx);

        pager = (ViewPager) findView(R.id.vp_lcinfo);
        // A limit of 3 is at least the page count minus one, so all three child fragments stay
        // alive when the user switches tabs.
        pager.setOffscreenPageLimit(3);
        pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), tabFragments);
        pager.setAdapter(pagerAdapter);
        // Swipes reach selectTab through this listener and header taps reach it through onClick,
        // so both paths share one styling routine.
        pager.addOnPageChangeListener(pageChangeListener);

        // Styles the headers for the first page before any swipe or tap happens.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_finance:
                // The clicked view's id is passed as the function id, so FunctionJumper must know
                // R.id.tv_my_finance. The host activity must be a BaseActivity.
                FunctionJumper function = new FunctionJumper((BaseActivity) getActivity());
                function.openFunctionById(v.getId());
                Map<String, String> map = new HashMap<String, String>();
                // 数据埋点
                map.put("local", "");
                // Logs the "huilicai" analytics event after the jump is started.
                MobclickAgent.onEvent(getActivity(), "huilicai", map);
                break;
            case R.id.ll_lc:
                // Header indexes match positions in tabFragments.
                selectTab(0);
                break;
            case R.id.ll_xd:
                selectTab(1);
                break;
            case R.id.ll_bx:
                selectTab(2);
                break;
            default:
                break;
        }
    }

    private void selectTab(int pos) {
        // Positions at or past the adapter count are ignored. With three fragments, selectTab(3)
        // changes neither the page nor the headers.
        if (pos < pagerAdapter.getCount()) {
            pager.setCurrentItem(pos);

            // All three headers are first reset to the unselected style (size 15, blue, underline
            // hidden). The switch then highlights only one, so exactly one header looks selected.
            // For example, selectTab(1) leaves xd at size 16, white, with its line visible, and lc
            // and bx at 15 and blue.
            lcTitle.setTextSize(15);
            lcTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.ime_text_color_blue));
            lcLine.setVisibility(View.INVISIBLE);

            xdTitle.setTextSize(15);
            xdTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.ime_text_color_blue));
            xdLine.setVisibility(View.INVISIBLE);

            bxTitle.setTextSize(15);
            bxTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.ime_text_color_blue));
            bxLine.setVisibility(View.INVISIBLE);

            switch (pos) {
                case 0:
                    lcTitle.setTextSize(16);
                    lcTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    lcLine.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    xdTitle.setTextSize(16);
                    xdTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    xdLine.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    bxTitle.setTextSize(16);
                    bxTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    bxLine.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Created when the field is initialized. Only onPageSelected does anything; scrolling
     * callbacks are ignored.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            selectTab(pos);
        }

        @Override
        public void onPageScrolled(int pos, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int pos) {

        }

    };

    /**
     * 查询用户最近绑定的银行卡
     */
    private void queryBindCard(String level) {
        // Sends the user name, the level passed in (the product's LCSH from onProductAction) and a
        // fixed "01". The result reaches onSuccess or onFailure under "doQueryLatestBindBankCard".
        JsonObject params = new JsonObject();
        params.putString("", application.constants.userName);
        params.putString("", level);
        params.putString("", "01");
        WalletApi.invokeR1007_0001_15(getActivity(), params,
                new ActionResponseHandler(this, "doQueryLatestBindBankCard"));
    }

    /**
     * 查询资产信息
     */
    private void queryXlbAssets() {
        // The result reaches onSuccess under "xzbAssetsInfo".
        JsonObject params = new JsonObject();
        params.putString("", application.constants.userName);
        WalletApi.invokeR1007_0001_03(getActivity(), params,
                new ActionResponseHandler(this, "xzbAssetsInfo"));
    }

    @Override
    public void onRequestStart() {
        // One loading indicator covers both queries: it is shown on start and dismissed on finish.
        showLoading();
    }

    @Override
    public void onRequestFinish() {
        dismissLoading();
    }

    @Override
    public void onResponse(String apiActionName) {
        // Shows the same toast whichever query produced the callback.
        showShortToast(R.string.cancel);
    }

    @Override
    public void onSuccess(JsonObject response, String apiActionName) {
        // Both queries share this callback, so the action name given to ActionResponseHandler
        // picks the branch.
        if ("xzbAssetsInfo".equals(apiActionName)) {
            JsonArray fcYhqDcds = response.getJsonArray("");
            // A missing or empty array shows a message dialog. Otherwise elements are scanned in
            // order, and the first match opens XLBHomeActivity. The loop then breaks, so the
            // screen opens at most once. If nothing matches, nothing happens.
            if (!ObjectUtils.isEmpty(fcYhqDcds) && fcYhqDcds.length() > 0) {
                for (int i = 0; i < fcYhqDcds.length(); i++) {
                    JsonObject temp_object = fcYhqDcds.getJsonObject(i);
                    if (temp_object != null) {
                        if ("".equals(temp_object.getString(""))) {
                            XLBHomeActivity.start(getActivity());
                            break;
                        }
                    }
                }
            } else {
                CustomDialog.showMessage(getActivity(), "");
            }
        } else if ("doQueryLatestBindBankCard".equals(apiActionName)) {
            // An empty card number from getYHKH counts as "no usable bound card".
            LastBindBankCardInfoVo bean = new LastBindBankCardInfoVo(response);
            if (ObjectUtils.isEmpty(bean.getYHKH())) {
                // 未绑卡时提示并跳转绑卡页面
                new CustomDialog(getActivity()).showSingleButton("", "",
                        "您尚未绑卡或者绑定的卡不支持，请先完成绑卡", "",
                        new CustomDialog.SingleButtonListener() {

                            @Override
                            public void onOkListener() {
                                Bundle bundle = new Bundle();
                                bundle.putString("account", application.constants.phoneNumber);
                                // If no product was stored, an empty string is passed.
                                bundle.putString("",
                                        selectedProduct != null ? selectedProduct.getLCSH() : "");
                                bundle.putString("merberCode", "");
                                // 绑卡完成后返回的页面
                                bundle.putString("toBackActivity",
                                        LCBFinanceInfoActivity.class.getSimpleName());

                                Intent intent = new Intent(getActivity(), AddCardActivity.class);
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            }
                        });

            } else {
                // 已绑卡时进入绑卡信息页面
                if (selectedProduct != null) {
                    // Uses the product stored by onProductAction. If none was stored, an existing
                    // card leads to no screen.
                    LCBBindCardActivity.start(getActivity(), bean, selectedProduct.getLCJG(), selectedProduct.getLCSH(),
                            selectedProduct.getCPDM());
                }
            }
        }
    }

    @Override
    public void onFailure(JsonObject response, String apiActionName) {
        // Shows the server's "message" field for failures from either query.
        CustomDialog.showMessage(getActivity(), response.getString("message"));
    }

    /**
     * Checks run in this order: a type-1 product opens the invite screen and returns. Otherwise, a
     * product with isSFJR false opens its BJRDZ web link. Otherwise, the LCBK value chooses the
     * path. The token check comes before the later LCBK branches, so those run only for a
     * logged-in user.
     */
    public void onProductClick(FinanceProductVo bean) {
        if (bean != null) {
            // 邀请推荐用户埋点
            if (1 == bean.getType()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("local", "慧理财推荐好友");
                MobclickAgent.onEvent(getActivity(), "huilicai", map);
                InviteFriendQrcodeActivity.start(getActivity());
                return;
            }
            if (!bean.isSFJR()) {
                MerchantWebActivity.openWithUrl(getActivity(), bean.getBJRDZ());
            } else {
                if ("".equals(bean.getLCBK())) {
                    SxjProductIntroduceActivity.start(getActivity());
                } else if (ObjectUtils.isEmpty(application.constants.token)) {
                    // Passes this fragment's simple class name to LoginActivity.
                    LoginActivity.start(getActivity(), FinanceFragment.class.getSimpleName());
                } else if ("".equals(bean.getLCBK())) {
                    // The result is handled in onSuccess under "xzbAssetsInfo", which may open
                    // XLBHomeActivity.
                    queryXlbAssets();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("local", "");
                    MobclickAgent.onEvent(FinanceFragment.this.getActivity(), "huilicai", map);
                } else if ("".equals(bean.getLCBK())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("local", "");
                    MobclickAgent.onEvent(FinanceFragment.this.getActivity(), "huilicai", map);
                    LCBFinanceInfoActivity.start(getActivity(), bean.getLCJG(), bean.getLCSH(), bean.getCPDM());
                } else if ("".equals(bean.getLCBK())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("local", "");
                    MobclickAgent.onEvent(FinanceFragment.this.getActivity(), "huilicai", map);
                    BYBProductDetailActivity.start(getActivity(), bean.getCPMC(), bean.getCPDM(), bean.getCPLX(),
                            bean.getLCJG(), bean.getLCSH());
                } else if ("".equals(bean.getLCBK())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("local", "");
                    MobclickAgent.onEvent(FinanceFragment.this.getActivity(), "huilicai", map);
                    FunctionJumper function = new FunctionJumper((BaseActivity) getActivity());
                    function.openFunctionById(R.id.LIFE0036);
                }
            }
        }
    }

    /**
     * actionId is the id of the tapped view. Each case is handled on its own, and an unknown id
     * does nothing.
     */
    public void onProductAction(int actionId, FinanceProductVo productVo) {
        switch (actionId) {
            case R.id.tv_lcb_recharge:
                // Recharge needs a login token. Without one the user is sent to login and no
                // transfer screen opens.
                if (ObjectUtils.isEmpty(application.constants.token)) {
                    LoginActivity.start(getActivity(), FinanceFragment.class.getSimpleName());
                } else {
                    LCBTransferInOutActivity.start(getActivity(), true, productVo.getLCJG(), productVo.getLCSH(),
                            productVo.getCPDM(), false);
                }
                break;
            case R.id.tv_lcb_open:
                if (ObjectUtils.isEmpty(application.constants.token)) {
                    LoginActivity.start(getActivity(), FinanceFragment.class.getSimpleName());
                } else {
                    // Must be stored before the query. The bound-card result in onSuccess reads
                    // selectedProduct, so it uses whichever product was stored last.
                    selectedProduct = productVo;
                    queryBindCard(productVo.getLCSH());
                }
                break;
            case R.id.iv_share_hint:
                // SFFX values "1", "2" and "3" open agreement pages 10027, 10028 and 10029. Any
                // other value does nothing.
                if ("1".equals(productVo.getSFFX())) {
                    AgreementH5Activity.startAgreement(getActivity(), 10027);
                } else if ("2".equals(productVo.getSFFX())) {
                    AgreementH5Activity.startAgreement(getActivity(), 10028);
                } else if ("3".equals(productVo.getSFFX())) {
                    AgreementH5Activity.startAgreement(getActivity(), 10029);
                }
                break;
            case R.id.ll_child_item:
                // Same split as onProductClick: products with isSFJR false open their BJRDZ web
                // link. The others open the detail screen and log an analytics event.
                if (!productVo.isSFJR()) {
                    MerchantWebActivity.openWithUrl(getActivity(), productVo.getBJRDZ());
                } else {
                    DJSProductDetailActivity.start(getActivity(), productVo.getCPMC(), productVo.getCPDM(),
                            productVo.getCPLX(), productVo.getLCJG(), productVo.getLCSH());
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("local", "");
                    MobclickAgent.onEvent(FinanceFragment.this.getActivity(), "huilicai", map);
                }
                break;
            case R.id.ll_djs_more:
                // Passes the whole product object to the list screen.
                DJSFinanceListActivity.start(getActivity(), productVo);
                break;
            default:
                break;
        }

    }

    public void onMerchantLink(BankCardInfo bean) {
        // A null bean or an empty backImageUrl is ignored.
        if (bean != null && !ObjectUtils.isEmpty(bean.backImageUrl)) {
            MerchantWebActivity.openWithUrl(getActivity(), bean.backImageUrl);
        }
    }
}
