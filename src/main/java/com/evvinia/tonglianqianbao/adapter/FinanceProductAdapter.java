/*
 * Binds financial products to list rows through the holder supplied by BaseListAdapter, which owns
 * the layout id, the data list and the context. The product status string CPZT decides the colors
 * and which state badge or remaining-quota bar is shown. Each bind first hides every optional view
 * and then re-enables only what the current status needs, so recycled rows never keep another
 * product's state.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;

import java.math.RoundingMode;
import java.util.List;

/**
 * <p>
 * 类描述：优选理财Adapter
 * 类功能说明：优选理财Adapter
 * </p>
 */

public class FinanceProductAdapter extends BaseListAdapter<FinanceProductVo> {

    /**
     * resId is the row layout the base adapter inflates; it must contain every view id looked up
     * in bindViewHolder.
     */
    public FinanceProductAdapter(Context context,
                                 List<FinanceProductVo> objects, int resId) {
        super(context, objects, resId);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, FinanceProductVo item, int position) {
        TextView title_name = (TextView) holder.findView(R.id.tv_title_name);
        TextView body_qrsy = (TextView) holder.findView(R.id.tv_body_qrsy);
        TextView qrsy_per = (TextView) holder.findView(R.id.tv_qrsy_per);
        TextView body_qrts = (TextView) holder.findView(R.id.tv_body_qrts);
        TextView body_name = (TextView) holder.findView(R.id.tv_body_name);
        TextView body_tag_view = (TextView) holder.findView(R.id.tv_body_tag);
        ImageView state = (ImageView) holder.findView(R.id.iv_state);
        TextView state_view = (TextView) holder.findView(R.id.tv_state);
        LinearLayout ll_surplus_fund = (LinearLayout) holder.findView(R.id.ll_surplus_fund);
        ProgressBar pb_surplus_fund = (ProgressBar) holder.findView(R.id.pb_surplus_fund);
        TextView tv_surplus_fund = (TextView) holder.findView(R.id.tv_surplus_fund);

        // These resets must come first, because the status branches below only switch views on.
        ll_surplus_fund.setVisibility(View.GONE);
        state.setVisibility(View.GONE);
        state_view.setVisibility(View.GONE);
        // Statuses other than 1 and 2 draw every text in the hint color, so ended or sold-out
        // products look greyed. Statuses 1 and 2 use normal text with the yield in red.
        if (!"1".equals(item.getCPZT()) && !"2".equals(item.getCPZT())) {
            //控制产品显示颜色
            title_name
                    .setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
            body_qrsy
                    .setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
            qrsy_per
                    .setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
            body_name
                    .setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
            body_tag_view
                    .setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
            state_view
                    .setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
        } else {
            //控制产品显示颜色
            title_name
                    .setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
            body_qrsy
                    .setTextColor(ContextCompat.getColor(context, R.color.red));
            qrsy_per
                    .setTextColor(ContextCompat.getColor(context, R.color.red));
            body_name
                    .setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
            body_tag_view
                    .setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
            state_view
                    .setTextColor(ContextCompat.getColor(context, R.color.ime_text_color0));
        }
        // For status 1 the quota bar appears only when the total ZED is positive and not below the
        // remainder SYED, which also keeps the division from using zero. The bar's maximum is the
        // total and its progress is the sold part: ZED 1000 and SYED 250 give progress 750 of 1000
        // and a remaining share of 25 percent.
        if ("1".equals(item.getCPZT())) {
            //判断额度信息
            if (item.getZED() > 0 && item.getZED() >= item.getSYED()) {
                ll_surplus_fund.setVisibility(View.VISIBLE);
                pb_surplus_fund.setMax((int) item.getZED());
                pb_surplus_fund.setProgress((int) (item.getZED() - item.getSYED()));
                tv_surplus_fund.setText("剩余" + item.getSYED() * 100 / item.getZED() + "%");
            }
        } else if ("2".equals(item.getCPZT())) {
            // CPZT为2的为敬请期待状态
            state.setVisibility(View.VISIBLE);
            state_view.setVisibility(View.VISIBLE);
            state.setImageResource(R.drawable.hlc_pic_blue);
            // 判断敬请期待的时间显示，如果时间为空显示 --开售，不为空显示 09.10开售
            if (com.dratania.ofa.utils.ObjectUtils.isEmpty(item.getMJKS())) {
                state_view.setText("--开售");
            } else if (item.getMJKS().length() == 8) {
                // An 8-character MJKS is read with the compact date pattern and a 14-character one
                // with the compact date-time pattern; both are shown as month.day. Any other
                // length falls back to the placeholder text.
                state_view.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN, "MM.dd", item.getMJKS()) + "开售");
            } else if (item.getMJKS().length() == 14) {
                state_view.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, "MM.dd", item.getMJKS()) + "开售");
            } else {
                state_view.setText("--开售");
            }
        } else if ("3".equals(item.getCPZT())) {
            //CPZT为3的为已售罄状态
            state.setVisibility(View.VISIBLE);
            state_view.setVisibility(View.VISIBLE);
            state.setImageResource(R.drawable.hlc_pic_gray);
            state_view.setText("已  售  罄");
        } else if ("4".equals(item.getCPZT())) {
            //CPZT为4的为募集已结束
            state.setVisibility(View.VISIBLE);
            state_view.setVisibility(View.VISIBLE);
            state.setImageResource(R.drawable.hlc_pic_gray);
            state_view.setText("募集已结束");
        } else {
            // Statuses outside 1 to 4 show no badge; the badge and its text were already hidden by
            // the resets at the top.
            state.setVisibility(View.GONE);

        }
        title_name.setText(item.getCPMC());
        // The yield is passed with the pattern 0.00, a scale of 2 and half-up rounding, so it
        // shows with two decimals.
        body_qrsy.setText(DecimalFormatUtils.formatDecimal(item.getSYLL(), "0.00", 2, RoundingMode.HALF_UP));
        body_qrts.setText(item.getSYWA());
        body_name.setText(item.getCPWA());
        // The two product tags are joined by two spaces; a missing tag shows however the getter's
        // value concatenates.
        body_tag_view.setText(item.getCPBQ1() + "  " + item.getCPBQ2());
    }
}
