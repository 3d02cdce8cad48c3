/*
 * Shows the day's activity: a header with time, steps and heat, a bar chart of step counts per
 * item, and a list of three summary rows. initView wires the statistic button to
 * SportsRecordActivity and sets the chart selection listener. It then calls loadSportsData, which
 * reads items and the record from DataManager, fills the header, draws the chart when there are
 * items and rebuilds the summary list. initData must run before initView, because loadSportsData
 * clears the summaryList created there. Selecting a bar looks up sportsItems by the bar's x value
 * and rewrites the header for that item.
 */
package com.evvinia.tonglianqianbao.band.ui.table;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.adapter.RecordAdapter;
import com.evvinia.tonglianqianbao.band.chart.ChartHelper;
import com.evvinia.tonglianqianbao.band.model.SportsItem;
import com.evvinia.tonglianqianbao.band.model.SportsRecord;
import com.evvinia.tonglianqianbao.band.util.DataManager;
import com.evvinia.tonglianqianbao.band.util.TimeUtils;
import com.evvinia.tonglianqianbao.band.ui.base.BaseActivity;
import com.evvinia.tonglianqianbao.band.ui.base.widget.decoration.DividerDecoration;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动详情
 */

public class SportsDetailActivity extends BaseActivity {

    private BarChart barChart;
    private TextView noDataText;
    private TextView timeText;
    private TextView stepText;
    private TextView heatText;
    private RecyclerView recyclerView;
    private Button statisticButton;
    /**
     * Rows for the RecyclerView; cleared and refilled with three summaries on each loadSportsData
     * call.
     */
    private ArrayList<SportsRecord.SportsSummary> summaryList;
    private SportsRecord sportsRecord;
    /**
     * Items last read in loadSportsData; the bar listener indexes into this list, so its order
     * must match the chart's.
     */
    private List<SportsItem> sportsItems;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sports_detial;
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_sports_detail));
        summaryList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        stepText = findView(R.id.sportsdetail_text_step);
        timeText = findView(R.id.sportsdetail_text_time);
        heatText = findView(R.id.sportsdetail_text_heat);
        noDataText = findView(R.id.sportsdetail_text_nodata);
        barChart = findView(R.id.sportsdetail_chat_bar);
        recyclerView = findView(R.id.sportsdetail_recycler_detail);
        statisticButton = findView(R.id.sportsdetail_btn_statistic);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider_darkgray_1px));

        statisticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(SportsRecordActivity.class);
            }
        });

        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry's x is truncated to an index into sportsItems; an index past the end
                // is caught and only logged, leaving the header as it was.
                int position = (int) e.getX();
                try {
                    SportsItem item = sportsItems.get(position);
                    timeText.setText(TimeUtils.formatTime(item.getTime(), "HH:mm"));
                    stepText.setText(item.getSteps() + getString(R.string.unit_setp_bu));
                    // Heat is cast to int, so 12.7 shows as 12, while loadSportsData prints
                    // mainSummary.heat as it stands.
                    heatText.setText((int) item.getHeat() + getString(R.string.unit_heat_kc));
                } catch (IndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        loadSportsData();
    }

    private void showBarChart(List<SportsItem> sportsItems) {
        noDataText.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);

        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> values = new ArrayList<>();

        // Each position i pairs one label with one step count, so xVals, values and sportsItems
        // share the same order.
        for (int i = 0; i < sportsItems.size(); i++) {
            String label = TimeUtils.formatTime(sportsItems.get(i).getTime(), "HH:mm");
            yVals.add(new BarEntry(sportsItems.get(i).getSteps(), i, label));
            xVals.add(label);
            values.add(sportsItems.get(i).getSteps());
        }

        ChartHelper.initBarChart(barChart, xVals, values, "", 10,
                getResources().getColor(R.color.darkorange));

    }

    private void showSummary() {
        RecordAdapter adapter = new RecordAdapter(this, summaryList);
        recyclerView.setAdapter(adapter);
    }

    public void loadSportsData() {
        // Clearing first keeps repeated calls from stacking new summaries onto the previous rows.
        summaryList.clear();
        sportsItems = DataManager.getInstance().getSportsItems(this);
        sportsRecord = DataManager.getInstance().getSportsRecord(this);
        // A null record (nothing read today, or the day turned between the two reads) is replaced
        // by a default one first, so the header and the summary rows below can still be filled.
        if (sportsRecord == null) {
            sportsRecord = new SportsRecord();
        }
        //获取记录
        if (sportsItems != null && sportsItems.size() > 0) {
            // The header takes the first item's time but shows the whole record's main totals, not
            // that item's own steps.
            timeText.setText(TimeUtils.formatTime(sportsItems.get(0).getTime(), "HH:mm"));
            stepText.setText(sportsRecord.mainSummary.steps + getString(R.string.unit_setp_bu));
            heatText.setText(sportsRecord.mainSummary.heat + getString(R.string.unit_heat_kc));
            showBarChart(sportsItems);
        } else {
            // With no items the chart is neither made visible nor given data, and the header falls
            // back to zeros.
            timeText.setText("00:00");
            stepText.setText("0" + getString(R.string.unit_setp_bu));
            heatText.setText("0" + getString(R.string.unit_heat_kc));
        }
        //汇总
        summaryList.add(sportsRecord.mainSummary);
        summaryList.add(sportsRecord.secondSummary);
        summaryList.add(sportsRecord.thirdSummary);
        // A new adapter is built on each call, so the list reflects the current summaryList.
        showSummary();
    }
}
