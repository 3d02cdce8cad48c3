/*
 * Shows one transaction record, passed as the serializable "data" extra. setUpViews fills the
 * amount, type, order number, time and remark. It reformats the time from the compact date-time
 * pattern to the display pattern. If the record has timeline steps, it also builds a two-column
 * progress trace. The dot and line views go into ll_axis, and one text label per step goes into
 * ll_axis_info.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.LCBTransListVo;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

/**
 * 明细详情
 * 
 */
public class LCBTransDetailActivity extends BaseActivity {

	private LCBTransListVo transData;

	@Override
	public void initContentView() {
		setContentLayout(R.layout.activity_lcb_trans_detail,
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void setUpViews() {
		getTitleBar().setTitle("详情");
		if (getIntent().getExtras() != null
				|| getIntent().getSerializableExtra("data") instanceof LCBTransListVo) {

			transData = (LCBTransListVo) getIntent().getSerializableExtra(
					"data");

			((TextView) findViewById(R.id.tv_trans_money)).setText(MoneyFormat
					.fenToYuan(transData.getJYJE()));
			((TextView) findViewById(R.id.tv_trans_type)).setText(transData
					.getTransTypeName(transData.getJYLX()));
			((TextView) findViewById(R.id.tv_order_no)).setText(transData
					.getDDBH());
			((TextView)findViewById(R.id.tv_trans_time)).setText(DateTimeUtils.reformatDate
					(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, DateTimeUtils.DATE_TIME_PATTERN,
							transData.getJYSJ()));
			((TextView) findViewById(R.id.tv_remarks)).setText(transData
					.getJEBZ());

			// When there are no timeline steps, the text fields are filled and the two timeline
			// columns stay empty.
			if (transData.getTimeAxis() == null
					|| transData.getTimeAxis().isEmpty()) {
				return;
			}
			LinearLayout llAxis = findViewById(R.id.ll_axis);
			LinearLayout llAxisInfo = findViewById(R.id.ll_axis_info);
			// For each step, SFWC picks the dot icon, and the label shows the title SJBT and the
			// content SJNR on two lines.
			for (int i = 0; i < transData.getTimeAxis().size(); i++) {
				LCBTransListVo.TimeAxis timeAxis = (LCBTransListVo.TimeAxis) transData.getTimeAxis().get(
						i);
				if (i == 0) {
					llAxis.addView(createAxisDot(timeAxis.SFWC));
					llAxisInfo.addView(createAxisText(true, timeAxis.SFWC,
							timeAxis.SJBT + "\n" + timeAxis.SJNR));
				} else {
					// The connecting line goes before every dot except the first.
					llAxis.addView(createAxisLine());
					llAxis.addView(createAxisDot(timeAxis.SFWC));
					llAxisInfo.addView(createAxisText(false, timeAxis.SFWC,
							timeAxis.SJBT + "\n" + timeAxis.SJNR));
				}

			}
		}
	}

	/**
	 * create time axis dot
	 * 
	 * @param isCompleted
	 *            决定图标颜色
	 */
	private ImageView createAxisDot(boolean isCompleted) {
		// Each dot is a square, 30 before scaling. FIT_CENTER keeps the icon's proportions inside
		// it.
		ImageView dot = new ImageView(activity);
		int dotSize = CommonUtils.scaleDimension(activity, 30);
		dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
		dot.setAdjustViewBounds(true);
		dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (isCompleted) {
			dot.setImageResource(R.drawable.hlc_icon_tracecomplete);
		} else {
			dot.setImageResource(R.drawable.hlc_icon_tracing);
		}
		return dot;
	}

	/**
	 * create time axis line
	 */
	private View createAxisLine() {
		View line = new View(activity);
		int lineWidth = CommonUtils.scaleDimension(activity, 1.5f);
		// The two columns are laid out independently: every step after the first adds a 40-tall
		// line and a 30 dot on the left and a 33 top margin on its label. Their vertical alignment
		// rests only on these sizes, so change them together.
		int lineHeight = CommonUtils.scaleDimension(activity, 40);
		line.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, lineHeight));
		line.setBackgroundResource(R.color.ime_text_color_transparent);
		return line;
	}

	/**
	 * create axis text
	 * 
	 * @param isFirst
	 *            第一项不加上边距
	 */
	private TextView createAxisText(boolean isFirst, boolean isCompleted,
			String str) {
		TextView text = new TextView(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only labels after the first get the top margin, which spaces them to follow their dots.
		if (!isFirst) {
			layoutParams.setMargins(0,
					CommonUtils.scaleDimension(activity, 33), 0, 0);
		}
		text.setLayoutParams(layoutParams);
		// Two lines fit the title and content that setUpViews joins with a newline.
		text.setMaxLines(2);
		text.setTextColor(ContextCompat.getColor(activity,
				R.color.ime_text_color));
		text.setTextSize(14);
		text.setText(str);
		return text;

	}

	/**
	 * setUpViews reads the record back under the "data" key.
	 */
	public static void start(Activity activity, LCBTransListVo transData) {
		Intent intent = new Intent(activity, LCBTransDetailActivity.class);
		intent.putExtra("data", transData);
		activity.startActivity(intent);
	}

}
