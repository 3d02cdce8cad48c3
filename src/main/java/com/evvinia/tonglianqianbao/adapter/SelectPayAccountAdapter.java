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
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 支付账户弹出框中子view的adapter
 */
public class SelectPayAccountAdapter extends BaseAdapter {
    /**
     * Rows are payment accounts. Own-bank accounts show a balance and other-bank cards show only
     * their label. The list is held as given.
     */
    List<AccountsInfoVo> accounts;
    private Context context;

    public SelectPayAccountAdapter(Context context, List<AccountsInfoVo> accounts) {
        this.accounts = accounts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PayAccountViewHolder viewHolder;
        if (view == null) {
            viewHolder = new PayAccountViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_select_pay_account, null);
            viewHolder.accountInfoText = view.findViewById(R.id.tv_account_info);
            viewHolder.accountAmountText = view.findViewById(R.id.tv_account_amount);
            viewHolder.accountStateText = view.findViewById(R.id.tv_account_state);
            viewHolder.selectedIcon = view.findViewById(R.id.iv_selected_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PayAccountViewHolder) view.getTag();
        }
        AccountsInfoVo vo = accounts.get(position);
        // For own-bank accounts (aType 1), available balance is amount minus frozen amount. For
        // example, amount 10000 with 2500 frozen passes "7500" to formatMoney.
        if (1 == vo.getaType()) {
            // 本行账户，显示可用余额（余额减冻结金额）
            viewHolder.accountAmountText.setVisibility(View.VISIBLE);
            viewHolder.accountInfoText.setText(vo.getLable());
            viewHolder.accountAmountText.setText("可用余额" +
                    MoneyFormat.fenToYuan("" + (vo.getAmount().longValue() - vo.getFreezeAmount().longValue())) + "元");
        } else {
            // 如果是他行卡 余额数据不用显示
            viewHolder.accountAmountText.setVisibility(View.GONE);
            // Other-bank cards are labelled with bank name, card type name and the tail of the
            // account number.
            viewHolder.accountInfoText.setText(vo.getBankName() +
                    AppConstants.getCardTypeName(vo.getCardType()) + "(尾号" + CardNumberFormatter.removeSpaces(vo.getAccountNo()) + ")");
        }
        // The lock label and the selected icon are each set on both paths so recycled rows do not
        // keep another account's state.
        if (vo.isLock()) {
            viewHolder.accountStateText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.accountStateText.setVisibility(View.GONE);
        }
        if (vo.isSelected()) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }

        return view;
    }

    class PayAccountViewHolder {
        TextView accountInfoText;
        TextView accountAmountText;
        TextView accountStateText;
        ImageView selectedIcon;
    }
}
