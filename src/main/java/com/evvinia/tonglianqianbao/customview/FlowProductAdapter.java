/*
 * Renders each AccountInfo in the shared list as one row of the dialog_phone_pay_item layout. Rows
 * are recycled through a ViewHolder kept in the view's tag. Each bind rewrites the price text, the
 * selection mark and the text colour, so a reused row keeps nothing from its last product.
 * KIND_FIRST products show a whole-yuan face value and a sale price. Other products show their
 * label and the parsed amount. A product that is off the shelf is drawn greyed and marked sold
 * out, whatever its selection.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.AccountInfo;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

class FlowProductAdapter extends BaseAdapter {
    /**
     * Kept as the caller's list, not a copy, and read on every getCount and getView call, so it
     * must not be null.
     */
    private List<AccountInfo> products;

    private Context context;

    public FlowProductAdapter(Context context, List<AccountInfo> products) {
        this.products = products;
        this.context = context;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the boxed position, not the AccountInfo; the product is reached only through the
        // list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated once and its child views are cached in a ViewHolder stored as the
        // tag, so a recycled convertView skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_phone_pay_item, null);
            holder.title = convertView.findViewById(R.id.ItemTitle);
            holder.text = convertView.findViewById(R.id.ItemText);
            holder.flowInfo = convertView.findViewById(R.id.tv_flow_info);
            holder.soldOut = convertView.findViewById(R.id.tv_sold_out);
            holder.selected = convertView.findViewById( R.id.iv_flow_selected );
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AccountInfo product = products.get(position);
        if (AccountInfo.KIND_FIRST == product.getKind()) {
            String amount = MoneyFormat.fenToYuan(product.getAmount() + "");
            // The face value keeps only the text before the first dot of the formatted amount, so
            // a result such as 10.00 shows as 10, while the sale price keeps its decimals.
            holder.flowInfo.setText(amount.split("\\.")[0] + "元  售价" + MoneyFormat.fenToYuan(product.getExpectedAmount() + "") + "元");
            if(product.isSelected()){
                holder.selected.setVisibility( View.VISIBLE );
            }else{
                holder.selected.setVisibility( View.GONE );
            }

        } else {
            holder.flowInfo.setText(product.getProductLabel() + "  售价" + MoneyFormat.fenToYuan(product.getParsedAmount() + "") + "元");
            if(product.isSelected()){
                holder.selected.setVisibility( View.VISIBLE );
            }else{
                holder.selected.setVisibility( View.GONE );
            }
        }
        // Runs after the kind branch on purpose: an off-shelf product hides the selection mark
        // even when isSelected is true. Both branches set the colour because a recycled row may
        // carry the other state.
        if (!product.isShelfFlag()) {
            holder.soldOut.setVisibility(View.VISIBLE);
            holder.selected.setVisibility( View.GONE );
            holder.flowInfo.setTextColor(context.getResources().getColor(R.color.text_color_hint));
        } else {
            holder.soldOut.setVisibility(View.GONE);
            holder.flowInfo.setTextColor(context.getResources().getColor(R.color.ime_text_color));
        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView text;
        TextView flowInfo;
        TextView soldOut;
        ImageView selected;
    }

}
