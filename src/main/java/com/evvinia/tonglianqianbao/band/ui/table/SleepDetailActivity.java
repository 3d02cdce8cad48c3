/*
 * Shows one night's sleep summary and a colored timeline of sleep states. initData fetches the
 * preference store, and initView reads that store through refreshSleepView, so initData has to run
 * first. refreshSleepView compares the saved sync date with today's date to choose between stored
 * values and a zeroed no-data view. Only the stored branch calls loadSleepChart, which turns
 * DataManager's item list into colored segments and hour labels for the RectProgressBar. The
 * statistic button opens SleepRecordActivity.
 */
package com.evvinia.tonglianqianbao.band.ui.table;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvinia.bandresourceslibrary.weiget.RectProgressBar;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.model.SleepRecordItem;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;
import com.evvinia.tonglianqianbao.band.util.DataManager;
import com.evvinia.tonglianqianbao.band.util.TimeUtils;
import com.evvinia.tonglianqianbao.band.ui.base.BaseActivity;
import com.caltevan.bsbandlib.sleep.SleepSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠详情
 */

public class SleepDetailActivity extends BaseActivity {

    private TextView stateText, startText, endText;
    private TextView noDataText;
    private TextView deepSleepText;
    private TextView lightSleepText;
    private TextView wakeText;
    private TextView gotoSleepText;
    private TextView getUpText;
    private TextView totalSleepText;
    private RectProgressBar progressBar;
    private Button statisticButton;
    /**
     * Source of the durations, the bedtime and wake-up points and the sync date read by
     * refreshSleepView and loadSleepChart; assigned in initData.
     */
    private BandPreferences sleepPrefs;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_detail;
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_sleep_detail));
        sleepPrefs = BandPreferences.getInstance(this);
    }

    @Override
    protected void initView() {
        stateText = findView(R.id.sleepdetail_text_state);
        startText = findView(R.id.sleepdetail_text_start);
        endText = findView(R.id.sleepdetail_text_end);
        noDataText = findView(R.id.sleepdetail_text_nodata);

        deepSleepText = findView(R.id.sleepdetail_text_deepsleep);
        lightSleepText = findView(R.id.sleepdetail_text_lightsleep);
        wakeText = findView(R.id.sleepdetail_text_weakup);
        gotoSleepText = findView(R.id.sleepdetail_text_gotosleep);
        getUpText = findView(R.id.sleepdetail_text_getup);
        totalSleepText = findView(R.id.sleepdetail_text_totalsleep);

        statisticButton = findView(R.id.sleepdetail_btn_statistic);
        progressBar = findView(R.id.sleepdetail_rect_progress);
        refreshSleepView();
        statisticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(SleepRecordActivity.class);
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshSleepView() {
        // The stored string must equal today's date formatted as yyyy-MM-dd; a missing value or
        // one saved on an earlier day takes the else branch, so an earlier day's figures are not
        // shown as today's.
        String sleepDate = sleepPrefs.getString("ssleep_data_sync_date");
        String syncDate = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        if (TextUtils.equals(sleepDate, syncDate)) {

            // Every read defaults to 0 when its key is absent, so a matching date alone is enough
            // to reach this branch.
            long deepSleepTime = sleepPrefs.getLong("deep_sleep_time", 0L);
            long lightSleepTime = sleepPrefs.getLong("light_sleep_time", 0L);
            long weakSleepTime = sleepPrefs.getLong("weka_sleep_time", 0L);
            long gotoSleepPoint = sleepPrefs.getLong("goto_sleep_point", 0L);
            long getUpPoint = sleepPrefs.getLong("get_up_point", 0L);

            progressBar.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);

            // Sleep time counts deep plus light only and leaves wake out, e.g. stored deep 3 and
            // light 5 pass 8 to formatDuration here and on the total line.
            stateText.setText(TimeUtils.formatDuration(deepSleepTime + lightSleepTime));
            startText.setText(TimeUtils.formatTime(gotoSleepPoint, "HH:mm"));
            endText.setText(TimeUtils.formatTime(getUpPoint, "HH:mm"));

            deepSleepText.setText(TimeUtils.formatDuration(deepSleepTime));
            lightSleepText.setText(TimeUtils.formatDuration(lightSleepTime));
            wakeText.setText(TimeUtils.formatDuration(weakSleepTime));

            gotoSleepText.setText(TimeUtils.formatTime(gotoSleepPoint, "HH:mm"));
            getUpText.setText(TimeUtils.formatTime(getUpPoint, "HH:mm"));
            totalSleepText.setText(TimeUtils.formatDuration(deepSleepTime + lightSleepTime));
            loadSleepChart();

        } else {
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);

            stateText.setText("0时0分钟");
            startText.setText("00:00");
            endText.setText("00:00");

            // Durations and both clock fields get formatMinutes(0) on this path, unlike the HH:mm
            // strings used in the data branch.
            deepSleepText.setText(TimeUtils.formatMinutes(0));
            lightSleepText.setText(TimeUtils.formatMinutes(0));
            wakeText.setText(TimeUtils.formatMinutes(0));

            gotoSleepText.setText(TimeUtils.formatMinutes(0));
            getUpText.setText(TimeUtils.formatMinutes(0));
            totalSleepText.setText(TimeUtils.formatMinutes(0));

        }
    }

    /**
     * Hands RectProgressBar one segment per item, a usually shorter list of hour labels, and the
     * bedtime and wake-up strings from the same preferences refreshSleepView read. A null item
     * list leaves the bar untouched.
     */
    public void loadSleepChart() {
        List<SleepRecordItem> sleepRecord = DataManager.getInstance().getSleepData(this).getSleepItems();
        List<RectProgressBar.Segment> datas = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        if (sleepRecord != null) {
            for (int i = 0; i < sleepRecord.size(); i++) {
                SleepRecordItem item = sleepRecord.get(i);
                // A status that is none of the three states keeps 0, which Android reads as fully
                // transparent.
                int color = 0;
                if (item.getStatus() == SleepSegment.SleepState.BSSleepStateDeepSleep) {
                    color = Color.parseColor("#FE748D");
                } else if (item.getStatus() == SleepSegment.SleepState.BSSleepStateLightSleep) {
                    color = Color.parseColor("#FFD064");
                } else if (item.getStatus() == SleepSegment.SleepState.BSSleepStateWakeup) {
                    color = Color.parseColor("#AAEBFF");
                }
                // Every item gets the same first argument 1, so segments are built alike and
                // differ only in color.
                RectProgressBar.Segment segment = new RectProgressBar.Segment(1, color);
                datas.add(segment);
                // A label is added for the first item and for each later item whose HH:mm differs
                // from the previous item's; the label itself is only the hour, so items at 23:00,
                // 23:00 and 23:10 give the labels 23 and 23.
                if (i == 0) {
                    texts.add(TimeUtils.formatTime(item.getTime(), "HH"));
                } else {
                    String time = TimeUtils.formatTime(item.getTime(), "HH:mm");
                    String previousTime = TimeUtils.formatTime((sleepRecord.get(i - 1)).getTime(), "HH:mm");
                    if (!TextUtils.equals(time, previousTime)) {
                        texts.add(TimeUtils.formatTime(item.getTime(), "HH"));
                    }
                }
            }
            String gotoStr = TimeUtils.formatTime(sleepPrefs.getLong("goto_sleep_point", 0L), "HH:mm");
            String getupStr = TimeUtils.formatTime(sleepPrefs.getLong("get_up_point", 0L), "HH:mm");
            progressBar.setData(datas, gotoStr, getupStr, texts);
            // Matches the segment color used for BSSleepStateWakeup above.
            progressBar.setWeakColor(Color.parseColor("#AAEBFF"));
        }
    }
}
