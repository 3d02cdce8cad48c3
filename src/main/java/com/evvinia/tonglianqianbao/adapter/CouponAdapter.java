/*
 * Renders coupon records as list rows, formatting face value and usage condition by coupon type,
 * then styling the row by a status field shared by every instance. Type "01" shows an amount with
 * an optional minimum-spend line; type "02" shows a discount with either a spend-and-discount line
 * or a spend-and-cap line. The static status decides between two looks. One is a coloured
 * background with a use button that opens the coupon's function through FunctionJumper. The other
 * is a gray background with a used or expired stamp. Because every row reads status at bind time,
 * it must be set before getView runs.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.bean.PromotionRule;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

/**
 * 优惠券列表适配器
 */
public class CouponAdapter extends BaseAdapter {

	/**
	 * 有效
	 */
	public static final int STATUS_AVAILABLE = 1;

	/**
	 * 已使用
	 */
	public static final int STATUS_USED = 2;

	/**
	 * 已过期
	 */
	public static final int STATUS_EXPIRED = 3;

	/**
	 * 优惠券状态
	 */
	public static int status = STATUS_AVAILABLE;

	/**
	 * Activity
	 */
	private BaseActivity activity;

	/**
	 * Application
	 */
	private AipApplication app;

	/**
	 * 优惠券列表数据
	 */
	private List<PromotionRule> coupons;

	/**
	 * The activity is kept for inflation and for FunctionJumper; its application is cast to
	 * AipApplication, so the activity must run under that application class.
	 */
	public CouponAdapter(BaseActivity activity, List<PromotionRule> coupons) {
		this.activity = activity;
		this.coupons = coupons;

		app = (AipApplication) this.activity.getApplication();
	}

	// 将形如 "1.5E3" 的字符串展开，并乘以1000取整
	public String expandScientific(String str) {
		// The input must hold one "E" followed by an integer exponent, as in "1.5E3"; otherwise
		// indexing parts[1] or parsing throws.
		String[] parts = str.split("E");
		double base = Double.valueOf(parts[0]);
		int exponent = Integer.valueOf(parts[1]);
		// The multiplier becomes 10 to the exponent; a zero exponent skips both loops
		// and leaves it at 1.
		double jishu = 1;
		for (int i = 0; i < exponent; i++) {
			jishu = jishu * 10;
		}
		for (int i = 0; i > exponent; i--) {
			jishu = jishu / 10;
		}
		// Traced: "1.5E3" gives base 1.5 and multiplier 1000, so 1.5 × 1000 × 1000 returns
		// "1500000"; "2.5E-1" gives multiplier 0.1 and returns "250". The long cast drops any
		// fraction instead of rounding.
		return (long) (base * jishu * 1000) + "";
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 列表显示
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 列表容器
		CouponViewHolder holder;

		// 列表为空则新建，否则复用
		if (null == convertView) {
			// Child views are inflated and cached once per row; recycled rows bring their holder
			// back in the tag.
			holder = new CouponViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_evvinia_coupon, null);

			holder.conditionView = convertView.findViewById(R.id.tv_condition);
			holder.infoView = convertView.findViewById(R.id.tv_info);
			holder.nameView = convertView.findViewById(R.id.tv_name);
			holder.timeView = convertView.findViewById(R.id.tv_time);
			holder.useView = convertView.findViewById(R.id.tv_use);
			holder.valueView = convertView.findViewById(R.id.tv_value);
			holder.unitView = convertView.findViewById(R.id.tv_unit);
			holder.lineView = convertView.findViewById(R.id.v_horizontal_line);
			holder.statusView = convertView.findViewById(R.id.iv_status);

			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}

		// 优惠券信息
		final PromotionRule coupon = coupons.get(position);

		// 名称
		if (ObjectUtils.isEmpty(coupon.getTitle())) {
			// Each optional text is hidden when empty and shown again otherwise, since a recycled
			// row may carry the previous coupon's visibility.
			holder.nameView.setVisibility(View.GONE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(coupon.getTitle());
		}

		// 优惠券信息
		if (ObjectUtils.isEmpty(coupon.getIssuer())) {
			holder.infoView.setVisibility(View.GONE);
		} else {
			holder.infoView.setVisibility(View.VISIBLE);
			holder.infoView.setText(coupon.getIssuer());
		}

		// 截止日期
		if (ObjectUtils.isEmpty(coupon.getEndTime())) {
			holder.timeView.setVisibility(View.GONE);
		} else {
			holder.timeView.setVisibility(View.VISIBLE);
			// The end time is converted from the compact date-time pattern to the dotted date
			// pattern.
			holder.timeView.setText("有效期至："
					+ DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
							DateTimeUtils.DOT_DATE_PATTERN, coupon.getEndTime()));
		}

		if ("01".equals(coupon.getType())) {
			// Amounts reach the formatter as strings built from the numeric fields.
			holder.valueView.setText(MoneyFormat.centsToTrimmedAmount("" + coupon.getMinAmount(), false));
			holder.unitView.setText("元");

			// A zero minimum spend means no condition line is shown.
			if (0 == coupon.getMinConsume()) {
				holder.conditionView.setVisibility(View.GONE);
			} else {
				holder.conditionView.setVisibility(View.VISIBLE);
				holder.conditionView.setText("满" + MoneyFormat
						.centsToTrimmedAmount("" + coupon.getMinConsume(), false) + "元可用");
			}
		} else if ("02".equals(coupon.getType())) {
			// The discount value is multiplied by 100 before formatting, and the formatter's flag
			// is true here, unlike the amount path.
			holder.valueView.setText(MoneyFormat.centsToTrimmedAmount("" + (coupon.getMinAmount() * 100), true));
			holder.unitView.setText("折");

			// 折扣值
			long realDiscount = coupon.getMinAmount();
			// Worked: a stored 80 becomes 8 and reads as 打8折, while 85 is not a multiple of ten
			// and stays 85.
			if (coupon.getMinAmount() % 10 == 0) {
				realDiscount = coupon.getMinAmount() / 10;
			}

			holder.conditionView.setVisibility(View.VISIBLE);
			// A zero cap shows the spend-and-discount line; a non-zero cap shows the minimum spend
			// and the cap on two lines instead.
			if (0 == coupon.getMinDiscount()) {
				holder.conditionView.setText("满"
						+ MoneyFormat.centsToTrimmedAmount("" + coupon.getMinConsume(), false) + "元"
						+ "打" + (realDiscount) + "折");
			} else {
				holder.conditionView.setText("满"
						+ MoneyFormat.centsToTrimmedAmount("" + coupon.getMinConsume(), false) + "元可用\n"
						+ MoneyFormat.centsToTrimmedAmount("" + coupon.getMinDiscount(), false) + "元封顶");
			}

		}

		// 设置显示数据
		switch (status) {

		// 有效
		case STATUS_AVAILABLE:

			if ("01".equals(coupon.getType())) {
				// Usable only when status is "1" and a function code exists; otherwise the row
				// gets the inactive background and no use button or divider.
				if ("1".equals(coupon.getStatus()) && !ObjectUtils.isEmpty(coupon.getFunctionCode())) {
					convertView.setBackgroundResource(R.drawable.me_pic_coupon02);
					holder.useView.setVisibility(View.VISIBLE);
					holder.lineView.setVisibility(View.VISIBLE);

					// The listener is set again on each bind because it captures this row's
					// coupon; without that, a recycled row would jump with the previous coupon's
					// codes.
					holder.useView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							new FunctionJumper(activity).queryFunctionMapping(coupon.getFunctionCode(),
									coupon.getParentFunctionCode());
						}
					});
				} else {
					convertView.setBackgroundResource(R.drawable.me_pic_coupon04);
					holder.useView.setVisibility(View.GONE);
					holder.lineView.setVisibility(View.GONE);
				}
			} else if ("02".equals(coupon.getType())) {
				if ("1".equals(coupon.getStatus()) && !ObjectUtils.isEmpty(coupon.getFunctionCode())) {
					convertView.setBackgroundResource(R.drawable.me_pic_coupon01);
					holder.useView.setVisibility(View.VISIBLE);
					holder.lineView.setVisibility(View.VISIBLE);

					holder.useView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							new FunctionJumper(activity).queryFunctionMapping(coupon.getFunctionCode(),
									coupon.getParentFunctionCode());
						}
					});
				} else {
					convertView.setBackgroundResource(R.drawable.me_pic_coupon03);
					holder.useView.setVisibility(View.GONE);
					holder.lineView.setVisibility(View.GONE);
				}
			}

			// The stamp is hidden so a row recycled from the used or expired state does not keep
			// it.
			holder.statusView.setVisibility(View.GONE);
			break;

		// 已使用
		case STATUS_USED:
			// Used and expired rows differ only in the stamp image; both hide the use button and
			// divider.
			convertView.setBackgroundResource(R.drawable.me_pic_coupongray);
			holder.useView.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.GONE);

			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setImageResource(R.drawable.me_stamp_used);
			break;

		// 已过期
		case STATUS_EXPIRED:
			convertView.setBackgroundResource(R.drawable.me_pic_coupongray);
			holder.useView.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.GONE);

			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setImageResource(R.drawable.me_stamp_expired);
			break;

		// Any other status value leaves the row's background, button and stamp as they were.
		default:
			break;
		}

		return convertView;
	}

	/**
	 * 列表容器
	 */
	class CouponViewHolder {

		/**
		 * 面值
		 */
		TextView valueView;

		/**
		 * 面值单位
		 */
		TextView unitView;

		/**
		 * 优惠内容
		 */
		TextView conditionView;

		/**
		 * 名称
		 */
		TextView nameView;

		/**
		 * 优惠券信息
		 */
		TextView infoView;

		/**
		 * 截止日期
		 */
		TextView timeView;

		/**
		 * 使用按钮
		 */
		TextView useView;

		/**
		 * 状态图标
		 */
		ImageView statusView;

		/**
		 * 横线
		 */
		View lineView;
	}
}
