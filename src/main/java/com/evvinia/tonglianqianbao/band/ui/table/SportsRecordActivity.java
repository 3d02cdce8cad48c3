/*
 * Shows the daily step history. The presenter delivers a list of SportsRecord through showRecords,
 * and the line chart plots one point per day from each main summary's step count. The header shows
 * the date, steps and heat of the selected day, and the list shows that day's three summaries.
 * initView fills the list from a default SportsRecord before any data arrives. Tapping a chart
 * point selects the record at the entry's x index.
 */
package com.evvinia.tonglianqianbao.band.ui.table;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.adapter.RecordAdapter;
import com.evvinia.tonglianqianbao.band.chart.ChartHelper;
import com.evvinia.tonglianqianbao.band.model.SportsRecord;
import com.evvinia.tonglianqianbao.band.util.TimeUtils;
import com.evvinia.tonglianqianbao.band.ui.base.BaseMVPActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.evvinia.tonglianqianbao.band.ui.base.widget.decoration.DividerDecoration;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

/**
 * 运动记录
 */

public class SportsRecordActivity extends BaseMVPActivity implements SportsRecordContract.View2 {

    private LineChart lineChart;
    private TextView timeText, stepText, heatText;
    private RecyclerView recyclerView;
    /**
     * Assigned on every showRecords call, even when the list is empty; it is null before the first
     * call and is read by the chart listener.
     */
    private ArrayList<SportsRecord> records;
    private TextView noDataText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sports_record;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createSportsRecordPresenter();
    }

    /**
     * Protected factory that a subclass can override; createPresenter only delegates to it.
     */
    protected SportsRecordContract.Presenter createSportsRecordPresenter() {
        return new SportsRecordContract.Presenter(this);
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_sports_record));
    }

    @Override
    protected void initView() {
        stepText = findView(R.id.sportsrecord_text_step);
        timeText = findView(R.id.sportsrecord_text_time);
        heatText = findView(R.id.sportsrecord_text_heat);
        lineChart = findView(R.id.sportsrecord_chat_record);

        noDataText = findView(R.id.sportsrecord_text_nodata);

        recyclerView = findView(R.id.sportsrecord_recycler_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider_darkgray_1px));

        // Summary rows from a default record are shown until the presenter delivers data; their
        // content is whatever SportsRecord's constructor sets.
        showRecord(new SportsRecord());

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entry x is the record's index, as set in showChart, so truncating it to int
                // selects the matching element of records.
                int position = (int) e.getX();
                SportsRecord record = records.get(position);
                // Here the time field shows the record's date as MM-dd, while the detail screen
                // shows an HH:mm clock time in the same kind of field.
                timeText.setText(TimeUtils.convertDate(record.date, "yyyyMMdd", "MM-dd"));
                stepText.setText(record.mainSummary.steps + getString(R.string.unit_setp_bu));
                heatText.setText(record.mainSummary.heat + getString(R.string.unit_heat_kc));
                showRecord(record);
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }


    private void showChart(ArrayList<SportsRecord> records) {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            SportsRecord record = records.get(i);
            // x is the list index and y is the main summary's steps; for example, a third record
            // with 6400 steps becomes the point (2, 6400).
            entries.add(new Entry((float) i, (float) record.mainSummary.steps));
            xValues.add(TimeUtils.convertDate(record.date, "yyyyMMdd", "MM-dd"));
        }

        ChartHelper.initLineChart(lineChart, xValues, entries, "", 9, getResources().getColor(R.color.darkorange),
                getResources().getDrawable(R.drawable.chart_line_bg));
    }

    /**
     * Builds a fresh three-row adapter for one record, with rows in the order main, second, third,
     * and replaces the previous adapter.
     */
    private void showRecord(SportsRecord record) {
        ArrayList<SportsRecord.SportsSummary> summaryList = new ArrayList<>();
        summaryList.add(record.mainSummary);
        summaryList.add(record.secondSummary);
        summaryList.add(record.thirdSummary);
        RecordAdapter adapter = new RecordAdapter(this, summaryList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showRecords(ArrayList<SportsRecord> records) {
        this.records = records;
        // The first record fills the header and the list before the chart is built, and the chart
        // only becomes visible once it holds data.
        if (records.size() > 0) {
            SportsRecord record = records.get(0);
            timeText.setText(TimeUtils.convertDate(record.date, "yyyyMMdd", "MM-dd"));
            stepText.setText(record.mainSummary.steps + getString(R.string.unit_setp_bu));
            heatText.setText(record.mainSummary.heat + getString(R.string.unit_heat_kc));
            showRecord(record);
            showChart(records);

            noDataText.setVisibility(View.GONE);
            lineChart.setVisibility(View.VISIBLE);

        } else {
            // In the empty case the time field gets the "00:00" placeholder, although it normally
            // shows a date.
            SportsRecord record = new SportsRecord();
            timeText.setText("00:00");
            stepText.setText("0" + getString(R.string.unit_setp_bu));
            heatText.setText("0" + getString(R.string.unit_heat_kc));
            showRecord(record);

            noDataText.setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.GONE);
        }

    }

    /**
     * Resets the header and summary rows the same way as the empty branch of showRecords, but
     * leaves the chart and no-data visibility and the records field unchanged.
     */
    @Override
    public void showEmpty() {
        SportsRecord record = new SportsRecord();
        timeText.setText("00:00");
        stepText.setText("0" + getString(R.string.unit_setp_bu));
        heatText.setText("0" + getString(R.string.unit_heat_kc));
        showRecord(record);
    }
}
