/*
 * Shows financial products as list rows with a divider between them. When a product's enabled flag
 * is true, only the title view is shown. Otherwise the detail block shows the yield rate, its
 * notes, and the two tags joined by two spaces. The divider is hidden on the last row only.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.FinancialProduct;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;

import java.math.RoundingMode;
import java.util.List;

/**
 * 理财产品列表适配器
 */
public class InvestmentAdapter extends BaseAdapter {

    private Context context;

    private List<FinancialProduct> items;

    public InvestmentAdapter(Context context, List<FinancialProduct> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        InvestmentViewHolder holder = null;
        if (convertView == null) {
            holder = new InvestmentViewHolder();
            ret = LayoutInflater.from(context).inflate(R.layout.item_bflc, null);
            holder.titleView = ret.findViewById(R.id.tv_title);
            holder.tagView = (TextView) ret.findViewById(R.id.tv_ygd_tag);
            holder.qrsyView = (TextView) ret.findViewById(R.id.tv_body_qrsy);
            holder.qrsyPerView = (TextView) ret.findViewById(R.id.tv_qrsy_per);
            holder.qrtsView = (TextView) ret.findViewById(R.id.tv_body_qrts);
            holder.bodyNameView = (TextView) ret.findViewById(R.id.tv_body_name);
            holder.bodyTagView = (TextView) ret.findViewById(R.id.tv_body_tag);
            holder.detailLayout = ret.findViewById(R.id.ll_detail);
            holder.lineView = ret.findViewById(R.id.v_line);
            ret.setTag(holder);
        } else {
            ret = convertView;
            holder = (InvestmentViewHolder) ret.getTag();
        }

        FinancialProduct product = items.get(position);
        // The flag picks which of the two blocks is visible; both branches set both, so a recycled
        // row never shows both at once.
        if (product.enabled) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.detailLayout.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.VISIBLE);

            // The yield is formatted with pattern "0.00", two decimals and half-up rounding, and
            // the percent sign goes in a separate view.
            holder.qrsyView
                .setText(DecimalFormatUtils.formatDecimal(product.yieldRate, "0.00", 2, RoundingMode.HALF_UP));
            holder.qrsyPerView.setText("%");
            holder.qrtsView.setText(product.yieldNote);
            holder.bodyNameView.setText(product.productNote);
            holder.bodyTagView.setText(product.tagOne + "  " + product.tagTwo);
        }

        // Checked against the current list size on every bind; for example, with five items only
        // position 4 hides its divider.
        if (position == (items.size() - 1))
            holder.lineView.setVisibility(View.GONE);
        else
            holder.lineView.setVisibility(View.VISIBLE);

        return ret;
    }

    class InvestmentViewHolder {
        TextView titleView, tagView, qrsyPerView, qrsyView, qrtsView, bodyNameView, bodyTagView;

        LinearLayout detailLayout;

        View lineView;
    }
}
