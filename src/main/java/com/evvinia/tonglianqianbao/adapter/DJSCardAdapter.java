/*
 * Lists bank cards for binding, each row showing the bank logo, the card's use name with the last
 * four digits, single and daily limits, and marks for the currently bound card and the tapped
 * card. The current and clicked flags on each DJSCardItem drive the marks, so the caller changes
 * those flags and refreshes the list to move a selection. Rows are recycled through a holder in
 * the view tag.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.DJSCardItem;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

public class DJSCardAdapter extends BaseAdapter {
    private Context context = null;
    private List<DJSCardItem> cards;

    public DJSCardAdapter(Context context, List<DJSCardItem> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DJSCardViewHolder holder;
        if (convertView == null) {
            holder = new DJSCardViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_djs_bind_card_list, null);
            // The custom font is applied only when a row is inflated; recycled rows already carry
            // it.
            FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
            holder.nameText = convertView.findViewById(R.id.tv_bank_name);
            holder.bankIcon = convertView.findViewById(R.id.iv_bank_card_icon);
            holder.limitText = convertView.findViewById(R.id.tv_bank_limit_value);
            holder.bindedMark = convertView.findViewById(R.id.iv_binded_mark);
            holder.selectedMark = convertView.findViewById(R.id.iv_selected_mark);
            holder.container = convertView.findViewById(R.id.ll_current_item);
            convertView.setTag(holder);
        } else {
            holder = (DJSCardViewHolder) convertView.getTag();
        }

        // The name line is SYMC, then the last four card digits in parentheses, then QKMC. For
        // example, card number 6222000012345678 gives (5678); a number of four characters or fewer
        // gives empty parentheses. Both limits are turned into strings before MoneyFormat formats
        // them.
        DJSCardItem card = cards.get(position);
        // 银行图标
        if (AppConstants.bankLogoResMap.get(card.getYHID()) != null) {
            // The logo resource is looked up by bank id; ids missing from the map fall back to the
            // unidentified-bank image.
            holder.bankIcon.setImageResource(AppConstants.bankLogoResMap.get(card.getYHID()));
        } else {
            // 未识别
            holder.bankIcon.setImageResource(R.drawable.qcertification_icon_cmblogo_unidentification);
        }


        // 卡号后四位
        String lastFour = card.getYHKH().length() > 4
                ? card.getYHKH().substring(card.getYHKH().length() - 4)
                : "";

        // 使用卡名
        holder.nameText.setText(card.getSYMC() + "(" + lastFour + ")" + card.getQKMC());
        // 银行限额
        holder.limitText.setText("单笔"+ MoneyFormat.formatLimitAmount(""+card.getDBXE())
                + "  单日" + MoneyFormat.formatLimitAmount(""+card.getMRXE()));
        // 绑定标志
        if (card.isCurrent()){
            holder.bindedMark.setVisibility(View.VISIBLE);
            // The currently bound card is dimmed to 80% opacity; the else branch restores full
            // opacity for recycled rows.
            holder.container.setAlpha(0.8f);
        }else{
            holder.bindedMark.setVisibility(View.GONE);
            holder.container.setAlpha(1.0f);
        }
        // 选中标志
        if(card.isClicked()){
            // The selected mark follows the item's clicked flag, independent of whether the card
            // is the bound one.
            holder.selectedMark.setVisibility(View.VISIBLE);
        }else{
            holder.selectedMark.setVisibility(View.GONE);
        }
        return convertView;
    }

    class DJSCardViewHolder {
        TextView nameText;
        ImageView bankIcon;
        TextView limitText;
        ImageView bindedMark;
        ImageView selectedMark;
        LinearLayout container;

    }
}
