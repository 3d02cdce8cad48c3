/*
 * Product detail screen that reads a string array, a title, an origin tag and a product JSON
 * string from its intent, shows two amounts and builds two chart series. One series holds the
 * yields and the other the net values, each with its own date labels and padded y-range. Two tab
 * buttons redraw the shared LineChart with one series or the other. Tapping a plotted point shows
 * a popup with that point's label and value. start() packs the extras that setUpViews reads, and
 * the origin tag decides whether the income label is blanked or made clickable.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.chart.LineChart;
import com.evvinia.tonglianqianbao.chart.data.Entry;
import com.evvinia.tonglianqianbao.chart.data.LineData;
import com.evvinia.tonglianqianbao.chart.data.LineDataSet;
import com.evvinia.tonglianqianbao.chart.inteface.OnChartValueSelectedListener;
import com.evvinia.tonglianqianbao.chart.utils.XLabels;
import com.evvinia.tonglianqianbao.chart.utils.YLabels;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * 产品详情
 */
public class XLBProductInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView totalAmountText;// 总金额
    private TextView yesterdayIncomeText;// 昨日收益
    private TextView yesterdayIncomeLabel;// 昨日收益
    private LineChart lineChart;// 折线图


    TextView hintTimeText;// 折线图气泡中的日时
    TextView hintRateText;// 折线图气泡中的收益率/金额
    private Button yieldTabButton;
    private Button netValueTabButton;
    private View leftTabLine;
    private View rightTabLine;

    // 折线图数据
    private float yieldMin = 10f, yieldMax = 0f;
    /**
     * Date labels indexed by point position, with seven slots per series.
     */
    private String[] yieldLabels = new String[7];
    private ArrayList<Entry> yieldEntries = new ArrayList<Entry>();
    /**
     * The seeds take part in the min and max search. For example, net values 1.2 and 1.4 give min
     * 1.2 (below the seed 3) and max 1.4.
     */
    private float netValueMin = 3f, netValueMax = 0f;
    private String[] netValueLabels = new String[7];
    private ArrayList<Entry> netValueEntries = new ArrayList<Entry>();

    /**
     * Replaced by the "from" extra, which may be null; it is only compared with class names.
     */
    private String from = "";
    private String productCode;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xzb_product_info, 3);
    }

    @Override
    public void setUpViews() {
        totalAmountText = findViewById(R.id.tv_zje);
        yesterdayIncomeText = findViewById(R.id.tv_zrsy);
        yesterdayIncomeLabel = findViewById(R.id.tv_zrsy_text);
        yieldTabButton = findViewById(R.id.btn_qr);
        netValueTabButton = findViewById(R.id.btn_wf);
        leftTabLine = findViewById(R.id.v_left_line);
        rightTabLine = findViewById(R.id.v_right_line);

        lineChart = findViewById(R.id.lc_data_chart);

        yieldTabButton.setOnClickListener(this);
        netValueTabButton.setOnClickListener(this);

        // With no extras the screen closes before reading anything.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        String title=getIntent().getStringExtra("title");
        getTitlebarView().setTitle(title);
        from = getIntent().getStringExtra("from");

        // Opened from LCBFinanceInfoActivity or BYBProductDetailActivity, the income label text is
        // cleared and no click listeners are attached. From anywhere else, both income views open
        // the yesterday-income screen.
        if (LCBFinanceInfoActivity.class.getSimpleName().equals(from)
                || BYBProductDetailActivity.class.getSimpleName().equals(from)) {
            yesterdayIncomeLabel.setText("");
        } else {
            yesterdayIncomeText.setOnClickListener(this);
            yesterdayIncomeLabel.setOnClickListener(this);
        }

        // start() puts both amounts under one blanked key, so they travel together in put order:
        // the total first, then yesterday's income (bindProductData shows them in that order).
        String[] amounts = getIntent().getStringArrayExtra("");
        productCode = amounts[1];

        String totalAmount = amounts[0];
        String jsonStr = getIntent().getStringExtra("product");
        bindProductData(totalAmount, productCode, jsonStr);
        // The popup is created after the first draw. This works because the chart listener only
        // touches it when a point is selected.
        initHintPopup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zrsy_text:
            case R.id.tv_zrsy:// 昨日收益
                XLBYesterdayIncomeActivity.start(activity);
                break;

            // Each tab dismisses any open bubble, whose position belongs to the old series, swaps
            // the tab colors and redraws with its own series and range. Because hintPopup is used
            // here, initHintPopup must already have run.
            case R.id.btn_qr:
                hintPopup.dismiss();
                yieldTabButton.setTextColor(getResources().getColor(R.color.ime_text_color0));
                netValueTabButton.setTextColor(getResources().getColor(R.color.alert_line_color));
                leftTabLine.setBackgroundResource(R.color.global_title_bg);
                rightTabLine.setBackgroundResource(R.color.bill_icon_nodata_bg);
                drawLineChart(yieldLabels, yieldEntries, yieldMin, yieldMax);
                break;

            case R.id.btn_wf:
                hintPopup.dismiss();
                yieldTabButton.setTextColor(getResources().getColor(R.color.alert_line_color));
                netValueTabButton.setTextColor(getResources().getColor(R.color.ime_text_color0));
                leftTabLine.setBackgroundResource(R.color.bill_icon_nodata_bg);
                rightTabLine.setBackgroundResource(R.color.global_title_bg);
                drawLineChart(netValueLabels, netValueEntries, netValueMin, netValueMax);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定产品
     *
     * @param totalAmount    总投资
     * @param yesterdayIncom 昨日收益
     * @param result         产品信息
     */
    private void bindProductData(String totalAmount, String yesterdayIncom, String result) {
        // Amounts are formatted before the JSON is parsed, so they still show when parsing fails
        // and the method returns early.
        totalAmountText.setText(MoneyFormat.fenToYuan(totalAmount));
        yesterdayIncomeText.setText(MoneyFormat.fenToYuan(yesterdayIncom));
        if (!ObjectUtils.isEmpty(result)) {
            JsonObject json;
            try {
                json = new JsonObject(result);
            } catch (Exception e) {
                return;
            }

            JsonArray jainjingzhi = json.getJsonArray("");
            JsonArray qihaoshouyi_api = json.getJsonArray("");

            // 计算最大最小值
            if (!ObjectUtils.isEmpty(jainjingzhi) && jainjingzhi.length() > 0) {
                // The last element supplies the net-value tab caption, divided by 100 and rounded
                // HALF_UP to four decimals; 10234 becomes 102.3400.
                JsonObject dayincome = jainjingzhi.getJsonObject(jainjingzhi.length() - 1);
                if (!ObjectUtils.isEmpty(dayincome)) {
                    netValueTabButton.setText("" + DecimalFormatUtils.formatDecimal(
                            dayincome.optDouble("", 0d) / 100d, "0.0000", 4, RoundingMode.HALF_UP));
                }

                for (int i = 0; i < jainjingzhi.length(); i++) {
                    JsonObject jobj = jainjingzhi.getJsonObject(i);

                    String dateValue = jobj.getString("");
                    // An eight-character value keeps characters 4–5 and 6–7 joined by a dash; any
                    // other value is used as the label unchanged.
                    if (!ObjectUtils.isEmpty(dateValue) && dateValue.length() == 8) {
                        dateValue = dateValue.substring(4, 6) + "-" + dateValue.substring(6, 8);
                    }
                    netValueLabels[i] = dateValue;
                    // The same field goes through centsToAmountText and parseAmount for the point,
                    // the minimum and the maximum.
                    float val = parseAmount(MoneyFormat.centsToAmountText(jobj.getString("") + ""));
                    netValueEntries.add(new Entry(val, i));
                    netValueMin = Math.min(netValueMin,
                            parseAmount(MoneyFormat.centsToAmountText(jobj.getString("") + "")));
                    netValueMax = Math.max(netValueMax,
                            parseAmount(MoneyFormat.centsToAmountText(jobj.getString("") + "")));
                }
                // The range is padded by a fifth of the spread on each side. For example, min 1.0
                // and max 1.5 give grid 0.1 and a range of 0.9 to 1.6. A flat series has zero
                // spread and uses 0.3 instead.
                float grid = (netValueMax - netValueMin) / 5.0f;
                if (0f == grid) {// 净值都相同时给一个默认间隔
                    grid = 0.3f;
                }
                netValueMin = netValueMin - grid;
                netValueMax = netValueMax + grid;
            }

            if (!ObjectUtils.isEmpty(qihaoshouyi_api) && qihaoshouyi_api.length() > 0) {
                JsonObject dayincome = qihaoshouyi_api.getJsonObject(qihaoshouyi_api.length() - 1);
                if (!ObjectUtils.isEmpty(dayincome)) {
                    // The last yield is multiplied by 100 and shown with three decimals, so
                    // 0.02345 is shown as 2.345%.
                    yieldTabButton.setText("近7日年化收益\n" + DecimalFormatUtils.formatDecimal(dayincome.optDouble("", 0d) * 100d, "0.000", 3,
                            RoundingMode.HALF_UP)
                            + "%");
                }

                for (int i = 0; i < qihaoshouyi_api.length(); i++) {

                    JsonObject yieldPoint = qihaoshouyi_api.getJsonObject(i);
                    String value = yieldPoint.getString("");
                    if (!ObjectUtils.isEmpty(value) && value.length() == 8) {
                        value = value.substring(4, 6) + "-" + value.substring(6, 8);
                    }
                    yieldLabels[i] = value;

                    // Points are stored as percent values, so the yield bubble text needs no
                    // further scaling.
                    float val = parseAmount(yieldPoint.getString("")) * 100;
                    yieldEntries.add(new Entry(val, i));
                    yieldMin = Math.min(yieldMin, val);
                    yieldMax = Math.max(yieldMax, val);
                }

                // With the seed 10, yields of 12 and 12 give min 10, max 12, grid 0.4 and a range
                // of 9.6 to 12.4. Only when min equals max does grid fall back to 0.5.
                float grid = (yieldMax - yieldMin) / 5.0f;
                if (0f == grid) {// 收益都相同的情况
                    grid = 0.5f;
                }
                yieldMin = yieldMin - grid;
                yieldMax = yieldMax + grid;

                // The yield series is drawn on entry; the net-value series is drawn only when its
                // tab is clicked.
                drawLineChart(yieldLabels, yieldEntries, yieldMin, yieldMax);
            }
        }
    }

    /**
     * An empty or null string gives 0; non-numeric text makes Float.parseFloat throw
     * NumberFormatException.
     */
    private float parseAmount(String amount) {
        float val = 0f;
        if (!ObjectUtils.isEmpty(amount)) {
            val = Float.parseFloat(amount);
        }
        return val;
    }

    /**
     * 绘制折线图
     */
    private void drawLineChart(final String[] labels, final ArrayList<Entry> entries, float min, float max) {
        // The chart is cleared before the checks, so an empty series leaves a blank chart rather
        // than the previous one.
        lineChart.clear();

        if (ObjectUtils.isEmpty(labels) || labels.length <= 0) {
            return;
        }

        if (ObjectUtils.isEmpty(entries) || entries.size() <= 0) {
            return;
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setLineWidth(CommonUtils.scaleDimension(activity, 1.0f));
        dataSet.setColor(getResources().getColor(R.color.global_title_bg));
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(getResources().getColor(R.color.xzb_line_char_fill_blue));
        dataSet.setFillAlpha(128);
        dataSet.setCircleColor(getResources().getColor(R.color.global_title_bg));
        dataSet.setCircleSize(3.6f);// 圆点大小
        dataSet.setFullCircles(true);// 是否使用实心点
        LineData data = new LineData(labels, dataSet);

        lineChart.setDescription("");
        lineChart.setBorderColor(getResources().getColor(R.color.text_color_hint));// 图的边框颜色
        lineChart.setDragEnabled(false);// 是否可以拖拽
        lineChart.setDoubleTapToZoomEnabled(false);// 双击不放大
        lineChart.setDrawYValues(false);
        lineChart.setDrawLegend(false);
        lineChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
        lineChart.getXLabels().setTextColor(getResources().getColor(R.color.text_color_hint));
        lineChart.setDrawYLabels(true);
        lineChart.getYLabels().setTextColor(getResources().getColor(R.color.text_color_hint));
        lineChart.getYLabels().setPosition(YLabels.YLabelPosition.LEFT);
        // The padded min and max computed in bindProductData set the y-axis span, which is split
        // into four segments.
        lineChart.setYRange(min, max, true);
        lineChart.getYLabels().setLableSpaceLine(CommonUtils.scaleDimension(activity, 1.5f));
        lineChart.getYLabels().setLabelCount(4);// 分4段（5个坐标点）
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightEnabled(false);// 点高亮
        lineChart.setDrawVerticalGrid(false);// 是否绘制纵向网格
        lineChart.setDrawHorizontalGrid(true);// 是否绘制横向网格
        lineChart.setNoDataText("");

        lineChart.setData(data);

        // The listener captures this draw's labels and entries; each redraw installs a new one.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {
                if (e != null) {
                    hintTimeText.setText(labels[e.getXIndex()]);
                    // The list passed in decides the format: the yield series gets three decimals
                    // with %, the net-value series four decimals.
                    if (entries.equals(yieldEntries)) {
                        hintRateText.setText(
                                DecimalFormatUtils.formatDecimal(e.getVal(), "0.000", 3, RoundingMode.HALF_UP) + "%");
                    } else {
                        hintRateText.setText(DecimalFormatUtils.formatDecimal(e.getVal(), "0.0000", 4, RoundingMode.HALF_UP));
                    }
                    if (hintPopup.isShowing()) {
                        hintPopup.dismiss();
                    }

                    // The chart's screen rectangle is read once, while its top is still 0, and
                    // then reused. The bubble is placed 15.5 scaled units left of the point and 30
                    // scaled units above it.
                    if (chartScreenRect.top <= 0) {
                        lineChart.getGlobalVisibleRect(chartScreenRect);
                    }
                    hintPopup.showAtLocation(lineChart, Gravity.LEFT | Gravity.TOP,
                            (int) e.getPointX() - CommonUtils.scaleDimension(activity, 15.5f),
                            chartScreenRect.top + (int) e.getPointY() - CommonUtils.scaleDimension(activity, 30.0f));
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Created once by initHintPopup and shared by the tab handlers and the chart listener.
     */
    private PopupWindow hintPopup = null;
    private Rect chartScreenRect = new Rect();

    private void initHintPopup() {
        if (null == hintPopup) {
            View v = LayoutInflater.from(activity).inflate(R.layout.popu_line_chart_point_hint, null);

            hintTimeText = v.findViewById(R.id.tv_time);
            hintRateText = v.findViewById(R.id.tv_syl);

            hintPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The popup neither takes focus nor reacts to outside touches.
            hintPopup.setOutsideTouchable(false);
            hintPopup.setFocusable(false);

            hintPopup.update();
        }
    }

    /**
     * productCode and totalAmount travel in one string array in that order; the other values are
     * separate extras.
     */
    public static void start(Activity activity, String from, String title, String productCode, String totalAmount,
                             String product) {
        Intent intent = new Intent(activity, XLBProductInfoActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("title", title);
        intent.putExtra("", new String[]{productCode, totalAmount});
        intent.putExtra("product", product);
        activity.startActivity(intent);
    }

}
