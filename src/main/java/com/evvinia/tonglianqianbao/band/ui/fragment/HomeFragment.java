package com.evvinia.tonglianqianbao.band.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.evvinia.bandresourceslibrary.weiget.ProgressLayout;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.model.SleepRecord;
import com.evvinia.tonglianqianbao.band.model.SportsRecord;
import com.evvinia.tonglianqianbao.band.ui.base.BaseFragment;
import com.evvinia.tonglianqianbao.band.ui.table.SleepDetailActivity;
import com.evvinia.tonglianqianbao.band.ui.table.SportsDetailActivity;
import com.evvinia.tonglianqianbao.band.util.DataManager;
import com.evvinia.tonglianqianbao.band.util.TimeUtils;

/**
 * The sports tab: today's steps, distance and calories, and last night's sleep, from what was
 * read from the band; each opens its detail screen.
 */
public class HomeFragment extends BaseFragment {

	/** Steps the ring counts as a full day. */
	private static final int STEP_GOAL = 10000;

	private ProgressLayout sportsProgress;
	private ProgressLayout sleepProgress;

	private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.band_fragment_home;
	}

	@Override
	protected void initView(View root) {
		sportsProgress = root.findViewById(R.id.band_home_progress_sports);
		sleepProgress = root.findViewById(R.id.band_home_progress_sleep);
		sportsProgress.setMax(STEP_GOAL);
		sportsProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SportsDetailActivity.class));
			}
		});
		sleepProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SleepDetailActivity.class));
			}
		});
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, new IntentFilter("band_data_updated"));
		refresh();
	}

	private void refresh() {
		SportsRecord today = DataManager.getInstance().getSportsRecord(getActivity());
		if (today != null) {
			sportsProgress.setCenter(String.valueOf(today.mainSummary.steps));
			sportsProgress.setFootLeftText(today.mainSummary.distance + "米");
			sportsProgress.setFootRightText(today.mainSummary.heat + "千卡");
			sportsProgress.setProgress(Math.min(today.mainSummary.steps, STEP_GOAL));
		}
		SleepRecord night = DataManager.getInstance().getSleepData(getActivity());
		if (night.getUpPoint > 0) {
			sleepProgress.setHoursAndMinutes(TimeUtils.formatTime(night.gotoSleepPoint, "HH:mm"),
					TimeUtils.formatTime(night.getUpPoint, "HH:mm"));
			sleepProgress.setFootLeftText(TimeUtils.formatMinutes(night.deepSleepTime + night.lightSleepTime));
		}
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
		super.onDestroyView();
	}
}
