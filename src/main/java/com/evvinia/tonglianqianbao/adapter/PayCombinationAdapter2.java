/*
 * Renders one flat list of AccountsInfoVo items as two kinds of row, group header rows and coupon
 * card rows, picking the kind per item from its vType. getView reuses row views through a holder
 * kept in the view tag, so a view property that a branch leaves untouched keeps whatever the
 * previous row bound to that view set. Header rows show the label and color their two divider
 * lines by availability. Coupon rows show optional title, description and expiry, then value and
 * condition text chosen by the coupon kind code, and take their background, icon and text colors
 * from the selected flag.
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
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

/**
 * 组合支付参数所用的Adepter(可用 不可用分行展示)
 */
public class PayCombinationAdapter2 extends BaseAdapter {

    /**
     * Used both to inflate rows and to resolve color resources while binding.
     */
    private Context context;
    /**
     * Held by reference, so getCount and getView read the caller's list directly; edits to it show
     * only after notifyDataSetChanged.
     */
    private List<AccountsInfoVo> accounts;

    public PayCombinationAdapter2(Context context, List<AccountsInfoVo> accounts) {
        this.context = context;
        this.accounts = accounts;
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
        // Position doubles as the id, so ids are not stable once the list is reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PayCombinationViewHolder viewHolder;
        // A null view means no recycled row is available, so the layout is inflated and every
        // child is looked up once; with a null root the layout's own root layout_ attributes are
        // not applied by a parent.
        if (view == null) {
            viewHolder = new PayCombinationViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.popu_item_pay_combination, null);
            viewHolder.groupLayout = view.findViewById(R.id.ll_group);
            viewHolder.leftLine = view.findViewById(R.id.v_left_line);
            viewHolder.rightLine = view.findViewById(R.id.v_right_line);
            viewHolder.groupName = view.findViewById(R.id.tv_group_name);
            viewHolder.couponInfoLayout = view.findViewById(R.id.ll_coupon_info);
            viewHolder.valueText = view.findViewById(R.id.tv_value);
            viewHolder.conditionText = view.findViewById(R.id.tv_condition);
            viewHolder.nameText = view.findViewById(R.id.tv_name);
            viewHolder.infoText = view.findViewById(R.id.tv_info);
            viewHolder.timeText = view.findViewById(R.id.tv_time);
            viewHolder.lineVerticalImage = view.findViewById(R.id.iv_line_vertical);
            viewHolder.statusImage = view.findViewById(R.id.iv_status);
            // The holder rides on the view so later binds of this recycled view skip findViewById.
            view.setTag(viewHolder);
        } else {
            viewHolder = (PayCombinationViewHolder) view.getTag();
        }

        // The item is read fresh on every bind, so the row always reflects the list's current
        // contents at this position.
        AccountsInfoVo vo = accounts.get(position);

        // Only vType 1 is a header; any other value, including 0, is drawn as a coupon card.
        if (1 == vo.getvType()) {
            viewHolder.groupLayout.setVisibility(View.VISIBLE);
            viewHolder.couponInfoLayout.setVisibility(View.GONE);
            viewHolder.groupName.setText(vo.getLable());
            // Available groups use ime_text_color0 for both lines and the name, unavailable groups
            // use ime_text_color.
            if (vo.isAvailableState()) {
                viewHolder.leftLine.setBackgroundResource(R.color.ime_text_color0);
                viewHolder.rightLine.setBackgroundResource(R.color.ime_text_color0);
                viewHolder.groupName.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
            } else {
                viewHolder.leftLine.setBackgroundResource(R.color.ime_text_color);
                viewHolder.rightLine.setBackgroundResource(R.color.ime_text_color);
                viewHolder.groupName.setTextColor(context.getResources().getColor(R.color.ime_text_color));
            }
        } else {
            viewHolder.groupLayout.setVisibility(View.GONE);
            viewHolder.couponInfoLayout.setVisibility(View.VISIBLE);
            // Each optional text is hidden when empty and shown again otherwise; the explicit
            // VISIBLE matters because a recycled row may have hidden it.
            if (ObjectUtils.isEmpty(vo.getYHBT())) {
                viewHolder.nameText.setVisibility(View.GONE);
            } else {
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(vo.getYHBT());
            }
            if (ObjectUtils.isEmpty(vo.getYHFB())) {
                viewHolder.infoText.setVisibility(View.GONE);
            } else {
                viewHolder.infoText.setVisibility(View.VISIBLE);
                viewHolder.infoText.setText(vo.getYHFB());
            }
            if (ObjectUtils.isEmpty(vo.getGJSJ())) {
                viewHolder.timeText.setVisibility(View.GONE);
            } else {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                // GJSJ is converted from the compact date-time pattern to the dotted date pattern
                // before being shown after the expiry prefix.
                viewHolder.timeText.setText("有效期至：" +
                        DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
                                DateTimeUtils.DOT_DATE_PATTERN,
                                vo.getGJSJ()));
            }
            // Kind "01" shows ZDED as a trimmed amount with the false flag plus 元; kind "02" below
            // passes ZDED multiplied by 100 in long arithmetic with the true flag plus 折.
            if ("01".equals(vo.getYHLX())) {
                // 满减
                viewHolder.valueText.setText(MoneyFormat.centsToTrimmedAmount(
                        vo.getZDED() + "", false)
                        + "元");
                // A ZDXF of 0 means no spending threshold, so the condition line is hidden
                // entirely.
                if (0 == vo.getZDXF()) {
                    viewHolder.conditionText.setVisibility(View.GONE);
                } else {
                    viewHolder.conditionText.setVisibility(View.VISIBLE);
                    viewHolder.conditionText.setText("满"
                            + MoneyFormat.fenToYuan(vo.getZDXF() + "")
                            + "元可用");
                }
            } else if ("02".equals(vo.getYHLX())) {
                // 折扣
                viewHolder.valueText.setText(MoneyFormat.centsToTrimmedAmount(
                        (vo.getZDED() * 100L) + "", true)
                        + "折");
                // zd drops a trailing zero from ZDED for the 折 wording: ZDED 80 gives 80 % 10 == 0
                // so zd = 8, while ZDED 85 leaves zd = 85.
                long zd = vo.getZDED() % 10 == 0 ? vo.getZDED() / 10 : vo.getZDED();
                viewHolder.conditionText.setVisibility(View.VISIBLE);
                // With no cap (ZDYH 0) the text reads threshold plus discount using zd; otherwise
                // it shows the threshold on one line and the cap ending in 元封顶 on the next.
                if (0 == vo.getZDYH()) {
                    viewHolder.conditionText.setText("满"
                            + MoneyFormat.fenToYuan(vo.getZDXF()
                            + "") + "元打" + zd + "折");
                } else {
                    viewHolder.conditionText.setText("满"
                            + MoneyFormat.fenToYuan(vo.getZDXF()
                            + "")
                            + "元可用\n"
                            + MoneyFormat.fenToYuan(vo.getZDYH()
                            + "")
                            + "元封顶");
                }
            }

            // The status icon appears only on available coupons; unavailable ones hide it.
            if (vo.isAvailableState()) {
                viewHolder.statusImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusImage.setVisibility(View.GONE);
            }
            // Background, icon and all five text colors are set on every bind in both branches, so
            // a recycled card never keeps the previous item's selected look.
            if (vo.isSelected()) {
                viewHolder.couponInfoLayout.setBackgroundResource(R.drawable.blue_block);
                viewHolder.statusImage.setImageResource(R.drawable.compay_icon_click);
                viewHolder.valueText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
                viewHolder.conditionText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
                viewHolder.infoText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
            } else {
                viewHolder.couponInfoLayout.setBackgroundResource(R.drawable.gray_block);
                viewHolder.statusImage.setImageResource(R.drawable.compay_icon_nor);
                viewHolder.valueText.setTextColor(context.getResources().getColor(R.color.ime_text_color));
                viewHolder.conditionText.setTextColor(context.getResources().getColor(R.color.ime_text_color));
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.ime_text_color));
                viewHolder.infoText.setTextColor(context.getResources().getColor(R.color.ime_text_color));
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.ime_text_color));
            }
        }

        return view;
    }

    /**
     * Caches the row's child views; it is an inner class, so each instance also refers to its
     * adapter.
     */
    class PayCombinationViewHolder {
        LinearLayout groupLayout;
        View leftLine;
        View rightLine;
        TextView groupName;
        LinearLayout couponInfoLayout;
        TextView valueText;
        TextView conditionText;
        TextView nameText;
        TextView infoText;
        TextView timeText;
        ImageView lineVerticalImage;
        ImageView statusImage;
    }
}
