/*
 * Shows a history of nightly sleep records as a line chart, with a detail panel for one chosen
 * night. createPresenter builds the SleepRecordContract presenter through an overridable hook, and
 * the activity implements View2, whose showRecords receives the list. initView starts with zeroed
 * placeholders and the chart hidden. A non-empty list replaces them with the first record, keeps
 * the list in records and draws one point per record. Tapping a point maps its x value back to a
 * list index and refills the panel through showRecord.
 */
package com.evvinia.tonglianqianbao.band.ui.table;

import android.view.View;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.chart.ChartHelper;
import com.evvinia.tonglianqianbao.band.model.SleepRecord;
import com.evvinia.tonglianqianbao.band.util.TimeUtils;
import com.evvinia.tonglianqianbao.band.ui.base.BaseMVPActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠记录
 */

public class SleepRecordActivity extends BaseMVPActivity implements SleepRecordContract.View2 {

    private TextView stateText, startText, endText;
    private LineChart lineChart;
    private TextView noDataText;

    private TextView deepSleepText;
    private TextView lightSleepText;
    private TextView wakeText;
    private TextView gotoSleepText;
    private TextView getUpText;
    private TextView totalSleepText;
    /**
     * Last non-empty list given to showRecords; the chart listener indexes into it by each point's
     * x value, so it must keep the order in which the entries were plotted.
     */
    private List<SleepRecord> records;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_record;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createSleepRecordPresenter();
    }

    /**
     * Protected factory so a subclass can supply another presenter; createPresenter returns
     * whatever this builds.
     */
    protected SleepRecordContract.Presenter createSleepRecordPresenter() {
        return new SleepRecordContract.Presenter(this);
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_sleep_record));
    }

    @Override
    protected void initView() {
        stateText = findView(R.id.sleeprecord_text_state);
        startText = findView(R.id.sleeprecord_text_start);
        endText = findView(R.id.sleeprecord_text_end);
        lineChart = findView(R.id.sleeprecord_chart_line);
        noDataText = findView(R.id.sleeprecord_text_nodata);

        deepSleepText = findView(R.id.sleeprecord_text_deepsleep);
        lightSleepText = findView(R.id.sleeprecord_text_lightsleep);
        wakeText = findView(R.id.sleeprecord_text_weakup);
        gotoSleepText = findView(R.id.sleeprecord_text_gotosleep);
        getUpText = findView(R.id.sleeprecord_text_getup);
        totalSleepText = findView(R.id.sleeprecord_text_totalsleep);

        // An empty or null result from showRecords leaves this zero state in place.
        lineChart.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);

        stateText.setText("0时0分钟");
        startText.setText("00:00");
        endText.setText("00:00");

        deepSleepText.setText(TimeUtils.formatMinutes(0));
        lightSleepText.setText(TimeUtils.formatMinutes(0));
        wakeText.setText(TimeUtils.formatMinutes(0));

        gotoSleepText.setText(TimeUtils.formatMinutes(0));
        getUpText.setText(TimeUtils.formatMinutes(0));
        totalSleepText.setText(TimeUtils.formatMinutes(0));

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The x value was set from the integer index i in showRecords, so the cast
                // recovers the exact position in records.
                int position = (int) e.getX();
                SleepRecord sleepRecord = records.get(position);
                showRecord(sleepRecord);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    @Override
    public void showRecords(List<SleepRecord> recordList) {
        // A null or empty list changes nothing and keeps what the panel and chart showed before.
        if (recordList != null && recordList.size() != 0) {
            noDataText.setVisibility(View.GONE);
            lineChart.setVisibility(View.VISIBLE);

            // The first record fills the panel so the fields are populated before any point is
            // tapped.
            showRecord(recordList.get(0));
            records = recordList;

            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> xValues = new ArrayList<>();
            for (int i = 0; i < recordList.size(); i++) {
                SleepRecord sleepRecord = recordList.get(i);
                // x is the list index i; y is totalSleepTime in minutes, matching the unit label.
                entries.add(new Entry(i, sleepRecord.totalSleepTime));
                // Dates are stored as yyyyMMdd and shown as MM-dd, so each x label holds only
                // month and day.
                xValues.add(TimeUtils.convertDate(sleepRecord.date, "yyyyMMdd", "MM-dd"));
            }

            ChartHelper.initLineChart(lineChart, xValues, entries, "", 9, getResources().getColor(R.color.darkorange),
                    getResources().getDrawable(R.drawable.chart_line_bg));
            lineChart.getDescription().setEnabled(true);


            lineChart.getDescription().setText("单位: 分钟");
        }
    }

    /**
     * Fills every panel field from one record: the two points are formatted as HH:mm and the
     * durations go through formatMinutes. The total counts deep plus light and leaves wakeTime
     * out, e.g. deep 90 and light 300 show as formatMinutes(390).
     */
    private void showRecord(SleepRecord sleepRecord) {
        stateText.setText(TimeUtils.convertDate(sleepRecord.date, "yyyyMMdd", "MM-dd"));
        startText.setText(TimeUtils.formatTime(sleepRecord.gotoSleepPoint, "HH:mm"));
        endText.setText(TimeUtils.formatTime(sleepRecord.getUpPoint, "HH:mm"));

        deepSleepText.setText(TimeUtils.formatMinutes(sleepRecord.deepSleepTime));
        lightSleepText.setText(TimeUtils.formatMinutes(sleepRecord.lightSleepTime));
        wakeText.setText(TimeUtils.formatMinutes(sleepRecord.wakeTime));

        gotoSleepText.setText(TimeUtils.formatTime(sleepRecord.gotoSleepPoint, "HH:mm"));
        getUpText.setText(TimeUtils.formatTime(sleepRecord.getUpPoint, "HH:mm"));
        totalSleepText.setText(TimeUtils.formatMinutes(sleepRecord.deepSleepTime + sleepRecord.lightSleepTime));
    }

}
