/*
 * Supplies the rows of an account picker, one row per AccountsInfoVo in the list given to the
 * constructor. getView reuses recycled rows through a view holder kept in the row's tag. It then
 * sets the label text and greys out, with a hint, any account that fails the availability checks.
 * Finally it shows the check icon only on the selected account. The list is held by reference, not
 * copied, so later changes to it appear at the next refresh.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;

import java.util.List;

/**
 * 快捷支付选择框Adapter
 */
public class AccountsAdapter extends BaseAdapter {

    private List<AccountsInfoVo> accounts = null;
    private Context context = null;

    /**
     * Keeps a row's three child views so that a recycled row skips the findViewById lookups.
     */
    class AccountViewHolder {
        TextView labelView;//选项lable
        TextView hintView;//提示用户警示用
        ImageView iconView;//选中的状态
    }

    public AccountsAdapter(Context context, List<AccountsInfoVo> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        // Reads the held list directly, so a null list passed to the constructor fails here.
        return this.accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        if (convertView == null) {
            holder = new AccountViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.item_list_line, null);
            holder.labelView = convertView.findViewById(R.id.item_line_tv);
            holder.hintView = convertView.findViewById(R.id.tv_item_hint);
            holder.iconView = convertView.findViewById(R.id.item_line_iv);

            // The holder rides on the plain tag, and the else branch relies on every recycled row
            // having come through this branch.
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        AccountsInfoVo account = this.accounts.get(position);
        // Account types 3, 4, 7 and 8 show the label with the card type name and the last four digits
        // of the account number. All other types show only the label.
        if (4 == account.getaType() || 3 == account.getaType() || 7 == account.getaType() || 8 == account.getaType()) {
            holder.labelView.setText(account.getLable() + " "
                    + AppConstants.getCardTypeName(account.getCardType()) + " ("
                    + CardNumberFormatter.removeSpaces(account.getAccountNo()) + ")");
        } else {
            holder.labelView.setText(account.getLable());
        }
        // A row counts as enabled only when the account is available, a type 1 account also
        // reports isExits, and a type 4 account does not need SMS verification. For example, an
        // available type 4 account with isSmsPayVerify true falls to the greyed branch.
        if (account.isAvailableState() && (1 != account.getaType() || account.isExits()) && (4 != account.getaType() || !account.isSmsPayVerify())) {
            holder.hintView.setVisibility(View.GONE);
            holder.labelView.setTextColor(context.getResources()
                    .getColor(R.color.ime_select_color));
        } else {
            holder.hintView.setVisibility(View.VISIBLE);
            // The selection check below runs after this, so a selected but unavailable account
            // still ends with its icon visible.
            holder.iconView.setVisibility(View.GONE);
            holder.labelView.setTextColor(context.getResources().getColor(R.color.text_color_hint));
        }
        if (account.isSelected()) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        return convertView;
    }

}
