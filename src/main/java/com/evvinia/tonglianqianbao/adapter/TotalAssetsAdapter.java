/*
 * Builds an asset overview list from ListItem rows whose level picks the row kind: 1 is the total
 * with a show/hide checkbox, 2 a section title with an optional add button, 3 a pair of account
 * cells, 4 a single finance-product row, and 5 an empty-amount notice. Each getView hides every
 * section of the row, then shows and fills only the one its level needs. Level-3 cells go through
 * bindInfoView, which picks the text by payload type and account type and gets icons from
 * getIconRes. Clicks and checkbox changes go to the TotalAssetsListener, which is read when the
 * event fires, so it may be set after binding.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLIfeInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.ListItem;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @desc: 资产总览adapter
 */
@SuppressLint("UseSparseArrays")
public class TotalAssetsAdapter extends BaseAdapter {

    private List<ListItem> accounts;
    private Context context;
    /**
     * Maps an account type to its icon drawable; types without an entry fall back in getIconRes.
     */
    private Map<Integer, Integer> iconResMap;
    /**
     * May stay null; every handler checks it when the event fires, so events that happen before
     * setListener are dropped.
     */
    private TotalAssetsListener listener;

    public TotalAssetsAdapter(Context context, List<ListItem> accounts) {
        super();
        this.context = null;
        this.accounts = null;
        this.listener = null;
        iconResMap = new HashMap<>();
        this.context = context;
        this.accounts = accounts;
        iconResMap.put(1, R.drawable.me_zzc_icon_walletbalance);
        iconResMap.put(2, R.drawable.me_zzc_icon_integral);
        iconResMap.put(12, R.drawable.me_icon_fljf);
        iconResMap.put(3, R.drawable.me_zzc_icon_wscard);
        iconResMap.put(7, R.drawable.me_zzc_icon_onescard);
        iconResMap.put(5, R.drawable.me_zzc_icon_game);
        iconResMap.put(8, R.drawable.me_zzc_icon_healthcard);
        iconResMap.put(4, R.drawable.me_zzc_icon_bankcard);
        iconResMap.put(9, R.drawable.me_zzc_icon_membership);
        iconResMap.put(10, R.drawable.me_icon_coupon);
    }

    public int getCount() {
        return accounts.size();
    }

    public Object getItem(int position) {
        return accounts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        AssetsViewHolder viewHolder;
        // A new row is inflated once and its views are cached in an AssetsViewHolder stored as the
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            viewHolder = new AssetsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_total_assets, null);
            viewHolder.totalAssetsLayout = convertView.findViewById(R.id.ll_total_assets);
            viewHolder.eyeCheckBox = convertView.findViewById(R.id.iv_eye);
            viewHolder.totalAssetText = convertView.findViewById(R.id.tv_total_asset);
            viewHolder.yesterdayProfitText = convertView.findViewById(R.id.tv_total_zr_bonus);
            viewHolder.totalLoadingImage = convertView.findViewById(R.id.iv_total_loading);
            viewHolder.emptyView = convertView.findViewById(R.id.v_empty);
            viewHolder.titleInfoLayout = convertView.findViewById(R.id.rl_title_info);
            viewHolder.titleNameText = convertView.findViewById(R.id.tv_title_name);
            viewHolder.addAccountImage = convertView.findViewById(R.id.iv_add_account);
            viewHolder.amountInfoLayout = convertView.findViewById(R.id.ll_amount_info);
            viewHolder.leftLayout = convertView.findViewById(R.id.layout_left);
            viewHolder.rightLayout = convertView.findViewById(R.id.layout_right);
            viewHolder.lcbInfoLayout = convertView.findViewById(R.id.ll_lcb_info);
            viewHolder.lcbMoneyText = convertView.findViewById(R.id.tv_lcb_money);
            viewHolder.lcbLoadingImage = convertView.findViewById(R.id.iv_lcb_loading);
            viewHolder.emptyAmountText = convertView.findViewById(R.id.tv_empty_amount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AssetsViewHolder) convertView.getTag();
        }
        // Every section is hidden before binding because a recycled row may have shown a different
        // level; each level branch then turns on only its own parts.
        viewHolder.totalAssetsLayout.setVisibility(View.GONE);
        viewHolder.emptyView.setVisibility(View.GONE);
        viewHolder.titleInfoLayout.setVisibility(View.GONE);
        viewHolder.lcbInfoLayout.setVisibility(View.GONE);
        viewHolder.amountInfoLayout.setVisibility(View.GONE);
        viewHolder.emptyAmountText.setVisibility(View.GONE);
        ListItem accountsInfoVo = (ListItem) accounts.get(position);
        String value;
        // Level 1: enabled drives both the checkbox state and whether the amounts are shown or
        // masked as ****.
        if (1 == accountsInfoVo.level) {
            viewHolder.totalAssetsLayout.setVisibility(View.VISIBLE);
            viewHolder.eyeCheckBox.setChecked(accountsInfoVo.enabled);
            // A new listener is set on every bind and replaces the one left on this checkbox by an
            // earlier row.
            viewHolder.eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean enabled) {
                    if (listener != null) {
                        listener.onCheckedChange(enabled);
                    }

                }
            });
            // sequenceNo is either a marker or the total. A value of -1 shows the loading
            // animation with blank texts, and -2 shows -.--. Any other value is the total, shown
            // with startTime as yesterday's profit, both passed as strings through
            // MoneyFormat.fenToYuan.
            if (accountsInfoVo.sequenceNo == -1) {
                viewHolder.totalLoadingImage.setVisibility(View.VISIBLE);
                viewHolder.totalAssetText.setText("");
                viewHolder.yesterdayProfitText.setText("");
                ((AnimationDrawable) viewHolder.totalLoadingImage.getDrawable()).start();
            } else if (accountsInfoVo.sequenceNo == -2) {
                viewHolder.totalLoadingImage.setVisibility(View.GONE);
                viewHolder.totalAssetText.setText("-.--");
                viewHolder.yesterdayProfitText.setText("");
                ((AnimationDrawable) viewHolder.totalLoadingImage.getDrawable()).stop();
            } else {
                viewHolder.totalLoadingImage.setVisibility(View.GONE);
                if (accountsInfoVo.enabled) {
                    viewHolder.totalAssetText.setText(MoneyFormat.fenToYuan(accountsInfoVo.sequenceNo + ""));
                    viewHolder.yesterdayProfitText.setText("昨日收益" + MoneyFormat.fenToYuan(accountsInfoVo.startTime + "") + "元");
                } else {
                    viewHolder.totalAssetText.setText("****");
                    viewHolder.yesterdayProfitText.setText("昨日收益****元");
                }
                ((AnimationDrawable) viewHolder.totalLoadingImage.getDrawable()).stop();
            }
        } else if (2 == accountsInfoVo.level) {
            // Level 2: title row. The add image is shown and clickable only when enabled is true,
            // and its click passes the image view itself to onViewClick.
            viewHolder.emptyView.setVisibility(View.VISIBLE);
            viewHolder.titleInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.titleNameText.setText(accountsInfoVo.label);
            if (accountsInfoVo.enabled) {
                viewHolder.addAccountImage.setVisibility(View.VISIBLE);
                viewHolder.addAccountImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewClick(v);
                        }

                    }
                });
            } else {
                viewHolder.addAccountImage.setVisibility(View.GONE);
            }
        } else if (3 == accountsInfoVo.level) {
            // Level 3: two cells side by side, the left filled from payload and the right from
            // extra. Each is bound separately, so an empty extra can sit beside a filled left
            // cell.
            viewHolder.amountInfoLayout.setVisibility(View.VISIBLE);
            bindInfoView(viewHolder.leftLayout, accountsInfoVo.payload, accountsInfoVo.enabled);
            bindInfoView(viewHolder.rightLayout, accountsInfoVo.extra, accountsInfoVo.enabled);
        } else if (4 == accountsInfoVo.level) {
            // Level 4 binds only a PersonalAssetsVo payload; any other payload leaves the row with
            // every section hidden.
            if (accountsInfoVo.payload instanceof PersonalAssetsVo) {
                viewHolder.emptyView.setVisibility(View.VISIBLE);
                viewHolder.lcbInfoLayout.setVisibility(View.VISIBLE);
                PersonalAssetsVo personalAssetsVo = (PersonalAssetsVo) accountsInfoVo.payload;
                // The view handed to onViewClick carries the product as its tag.
                viewHolder.lcbInfoLayout.setTag(personalAssetsVo);
                viewHolder.lcbInfoLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewClick(v);
                        }

                    }
                });
                // getKYYE uses the same markers as sequenceNo: -1 loading, -2 unavailable; any
                // other value is an amount whose display depends on getCXJG.
                if (personalAssetsVo.getKYYE() == -1) {
                    viewHolder.lcbLoadingImage.setVisibility(View.VISIBLE);
                    viewHolder.lcbMoneyText.setTextSize(20.0F);
                    viewHolder.lcbMoneyText.setText("");
                    ((AnimationDrawable) viewHolder.lcbLoadingImage.getDrawable()).start();
                } else if (personalAssetsVo.getKYYE() == -2) {
                    viewHolder.lcbLoadingImage.setVisibility(View.GONE);
                    viewHolder.lcbMoneyText.setTextSize(20.0F);
                    viewHolder.lcbMoneyText.setText("-.--");
                    ((AnimationDrawable) viewHolder.lcbLoadingImage.getDrawable()).stop();
                } else {
                    viewHolder.lcbLoadingImage.setVisibility(View.GONE);
                    value = personalAssetsVo.getCXJG();
                    // getCXJG codes: "0" shows the amount at 20sp, or **** when hidden; "1" and
                    // "2" show prompt texts at the smaller 12sp; any other value, including null,
                    // shows -.--.
                    if("0".equals(value)) {
                        viewHolder.lcbMoneyText.setTextSize(20.0F);
                        if(accountsInfoVo.enabled) {
                            viewHolder.lcbMoneyText.setText(MoneyFormat.fenToYuan(personalAssetsVo.getKYYE() + ""));
                        } else {
                            viewHolder.lcbMoneyText.setText("****");
                        }
                    } else if("1".equals(value)) {
                        viewHolder.lcbMoneyText.setTextSize(12.0F);
                        viewHolder.lcbMoneyText.setText("去开通");
                    } else if("2".equals(value)) {
                        viewHolder.lcbMoneyText.setTextSize(12.0F);
                        viewHolder.lcbMoneyText.setText("查询失败，请刷新");
                    } else {
                        viewHolder.lcbMoneyText.setTextSize(20.0F);
                        viewHolder.lcbMoneyText.setText("-.--");
                    }

                    ((AnimationDrawable) viewHolder.lcbLoadingImage.getDrawable()).stop();
                }
            }
        } else if (5 == accountsInfoVo.level) {
            // Level 5 only reveals the empty-amount text; levels outside 1 to 5 leave the row with
            // every section hidden.
            viewHolder.emptyAmountText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Fills one account cell from a payload that is a List of AccountsInfoVo, a single
     * AccountsInfoVo, a HuiLIfeInfoVo or a PersonalAssetsVo; any other non-empty type gets a blank
     * cell. enabled masks amounts as **** in the branches that test it. Each branch sets the
     * visibility of the loading image and text itself, because the cell's views are reused from
     * earlier binds.
     */
    private void bindInfoView(View view, Object payload, boolean enabled) {
        // When ObjectUtils.isEmpty(payload) holds, the cell becomes INVISIBLE, which still takes up its space in
        // the row.
        if (ObjectUtils.isEmpty(payload)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            ImageView iconImage = view.findViewById(R.id.iv_icon);
            TextView nameText = view.findViewById(R.id.tv_name);
            final TextView infoText = view.findViewById(R.id.tv_info);
            // The loading images must hold an AnimationDrawable; the start and stop casts throw
            // otherwise.
            final ImageView infoLoadingImage = view.findViewById(R.id.iv_amount_loading);
            ImageView signImage = view.findViewById(R.id.iv_trans_sign);
            ImageView signStatusImage = view.findViewById(R.id.iv_status_sign);
            // The payload is stored as the cell's tag, so the view handed to onViewClick
            // identifies which account was tapped.
            view.setTag(payload);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(v);
                    }

                }
            });
            if (payload instanceof List) {
                List accountsInfoVoAs = (List) payload;
                // A null or empty list clears the cell instead of reading element 0.
                if (accountsInfoVoAs == null || accountsInfoVoAs.isEmpty()) {
                    infoText.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).stop();
                    infoLoadingImage.setVisibility(View.GONE);
                    // Setting a colour resource as the image blanks the icon.
                    iconImage.setImageResource(R.color.white);
                    nameText.setText("");
                    infoText.setText("");
                    return;
                }

                // Icon, name and sign come from the first element; only the amount uses the whole
                // list.
                AccountsInfoVo firstAccount = (AccountsInfoVo) accountsInfoVoAs.get(0);
                iconImage.setImageResource(getIconRes(firstAccount.getaType()));
                nameText.setText(firstAccount.getLable());
                if (firstAccount.isShowSign()) {
                    signImage.setVisibility(View.VISIBLE);
                } else {
                    signImage.setVisibility(View.GONE);
                }

                // -1: still loading, -2: at least one amount unavailable, otherwise the sum
                int i = 0;
                Iterator iterator = accountsInfoVoAs.iterator();

                // Example: amounts 100 and 250 give 350. Amounts 100, -2 and 300 give -2, since
                // nothing is added once i is -2. Any -1 stops the loop at once, so -2 followed by
                // -1 still ends as -1 and shows loading.
                while (iterator.hasNext()) {
                    AccountsInfoVo accountsInfoVo = (AccountsInfoVo) iterator.next();
                    if (-1L == accountsInfoVo.getAmount().longValue()) {
                        i = -1;
                        break;
                    }

                    if (-2L == accountsInfoVo.getAmount().longValue()) {
                        i = -2;
                    } else if (-2 != i) {
                        i = (int) ((long) i + accountsInfoVo.getAmount().longValue());
                    }
                }

                if (-1 == i) {
                    infoText.setVisibility(View.GONE);
                    infoLoadingImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).start();
                } else if (-2 == i) {
                    infoText.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).stop();
                    infoLoadingImage.setVisibility(View.GONE);
                    infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                    infoText.setText("-.--");
                } else {
                    infoText.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).stop();
                    infoLoadingImage.setVisibility(View.GONE);
                    if (!enabled) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText("****");
                        return;
                    }

                    // Types 3, 7 and 8 show the summed amount through MoneyFormat.fenToYuan. Types
                    // 4, 9 and every other type show the element count; for example, three cards
                    // give "3 张".
                    if (4 == firstAccount.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(accountsInfoVoAs.size() + " 张");
                    } else if (3 == firstAccount.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(MoneyFormat.fenToYuan(i + "") + " 元");
                    } else if (7 == firstAccount.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(MoneyFormat.fenToYuan(i + "") + " 元");
                    } else if (9 == firstAccount.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(accountsInfoVoAs.size() + " 张");
                    } else if (8 == firstAccount.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(MoneyFormat.fenToYuan(i + "") + " 元");
                    } else {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(accountsInfoVoAs.size() + " 张");
                    }
                }
            } else if (payload instanceof AccountsInfoVo) {
                // A single account: an amount of -1 is loading, -2 is unavailable, and anything
                // else is shown according to its account type.
                AccountsInfoVo accountVo = (AccountsInfoVo) payload;
                iconImage.setImageResource(getIconRes(accountVo.getaType()));
                nameText.setText(accountVo.getLable());
                if (accountVo.isShowSign()) {
                    signImage.setVisibility(View.VISIBLE);
                } else {
                    signImage.setVisibility(View.GONE);
                }

                if (-1L == accountVo.getAmount().longValue()) {
                    infoText.setVisibility(View.GONE);
                    infoLoadingImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).start();
                } else if (-2L == accountVo.getAmount().longValue()) {
                    infoText.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).stop();
                    infoLoadingImage.setVisibility(View.GONE);
                    infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                    infoText.setText("-.--");
                } else {
                    infoText.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).stop();
                    infoLoadingImage.setVisibility(View.GONE);
                    // Type 1 is checked before enabled. If the account does not exist, the open
                    // prompt is shown even when amounts are hidden. If it exists, the value shown
                    // is the amount minus the frozen amount; for example, 1500 and 300 give
                    // fenToYuan("1200").
                    if (1 == accountVo.getaType()) {
                        if (accountVo.isExits()) {
                            infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                            if (enabled) {
                                infoText.setText(MoneyFormat.fenToYuan("" + (accountVo.getAmount().longValue() - accountVo.getFreezeAmount().longValue())) + " 元");
                            } else {
                                infoText.setText("****");
                            }
                        } else {
                            infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color0));
                            infoText.setText("立即开通");
                        }
                    } else if (!enabled) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText("****");
                    } else if (2 == accountVo.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(accountVo.getAmount() + " 点");
                    } else if (12 == accountVo.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(accountVo.getAmount() + " 点");
                    } else if (5 == accountVo.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(accountVo.getAmount() + " 点");
                    } else if (10 == accountVo.getaType()) {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(accountVo.getCouponNum() + " 张");
                    } else {
                        infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                        infoText.setText(accountVo.getAmount() + "");
                    }
                }
            } else if (payload instanceof HuiLIfeInfoVo) {
                // Fixed content: the icon, name and slogan do not depend on the payload's fields
                // or on enabled.
                infoLoadingImage.setVisibility(View.GONE);
                signImage.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                Date nowTime = new Date();
                // Date's year argument counts from 1900
                Date beginTime = new Date(2017 - 1900, 4 - 1, 1, 0, 0, 0);
                // The status sign is made visible only while the current time is before the fixed
                // begin time.
                if (beginTime.after(nowTime)) {
                    signStatusImage.setVisibility(View.VISIBLE);
                }

                iconImage.setImageResource(R.drawable.me_iconsxj);
                nameText.setText("随薪借");
                infoText.setTextColor(ContextCompat.getColor(context, R.color.account_orage_text));
                infoText.setText("“随”享品质生活");
            } else if (payload instanceof PersonalAssetsVo) {
                PersonalAssetsVo assetsVo = (PersonalAssetsVo) payload;
                // Icon and name are looked up in FinanceProductVo by the product code from
                // getLCBK.
                iconImage.setImageResource(FinanceProductVo.getShowIcon(assetsVo.getLCBK()));
                nameText.setText(FinanceProductVo.getShowName(assetsVo.getLCBK()));
                signImage.setVisibility(View.GONE);
                // Same -1 and -2 markers as the level-4 row. Here the amount carries a 元 suffix,
                // and code "1" shows the open-account prompt only for product code "B", with 0.00
                // for any other code.
                if (-1L == assetsVo.getKYYE()) {
                    infoText.setVisibility(View.GONE);
                    infoLoadingImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).start();
                } else if (-2L == assetsVo.getKYYE()) {
                    infoText.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).stop();
                    infoLoadingImage.setVisibility(View.GONE);
                    infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                    infoText.setText("-.--");
                } else {
                    infoText.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) infoLoadingImage.getDrawable()).stop();
                    infoLoadingImage.setVisibility(View.GONE);
                    infoText.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                    String value = assetsVo.getCXJG();
                    if("0".equals(value)) {
                        if(enabled) {
                            infoText.setText(MoneyFormat.fenToYuan(assetsVo.getKYYE() + "") + "元");
                        } else {
                            infoText.setText("****");
                        }
                    } else if("1".equals(value)) {
                        if ("B".equals(assetsVo.getLCBK())) {
                            infoText.setText("去开户");
                        } else {
                            infoText.setText("0.00");
                        }

                    } else if("2".equals(value)) {
                        infoText.setText("查询失败，请刷新");
                    } else {
                        infoText.setText("-.--");
                    }
                }
            } else {
                // Unknown payload type: the cell is cleared the same way as for an empty list.
                infoText.setVisibility(View.VISIBLE);
                ((AnimationDrawable) infoLoadingImage.getDrawable()).stop();
                infoLoadingImage.setVisibility(View.GONE);
                iconImage.setImageResource(R.color.white);
                nameText.setText("");
                infoText.setText("");
            }
        }

    }

    /**
     * Looks the type up in iconResMap; types with no entry, such as 6 or 11, get the fallback
     * drawable.
     */
    private int getIconRes(int accountType) {
        Integer iconKey = (Integer) this.iconResMap.get(Integer.valueOf(accountType));
        return iconKey == null ? R.drawable.qcertification_icon_cmblogo_unidentification : iconKey.intValue();
    }

    public TotalAssetsAdapter.TotalAssetsListener getListener() {
        return this.listener;
    }

    public void setListener(TotalAssetsAdapter.TotalAssetsListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the rows. onViewClick gets the tapped view, whose tag is the bound item where
     * one was set, and onCheckedChange gets the level-1 checkbox's new state.
     */
    public interface TotalAssetsListener {

        void onViewClick(View view);

        void onCheckedChange(boolean enabled);
    }

    /**
     * Views of one inflated row, found once; each field belongs to the section used by one row
     * level.
     */
    class AssetsViewHolder {
        LinearLayout totalAssetsLayout;
        CheckBox eyeCheckBox;
        TextView totalAssetText;
        TextView yesterdayProfitText;
        ImageView totalLoadingImage;
        View emptyView;
        RelativeLayout titleInfoLayout;
        TextView titleNameText;
        ImageView addAccountImage;
        LinearLayout amountInfoLayout;
        View leftLayout;
        View rightLayout;
        LinearLayout lcbInfoLayout;
        TextView lcbMoneyText;
        ImageView lcbLoadingImage;
        TextView emptyAmountText;

    }

}
