/*
 * Holds in memory the band's raw sports slots keyed by timestamp and its nights keyed by sleep
 * time. update fills them and the sports and sleep screens read them. Keying makes a repeated read
 * replace an entry rather than add one. Day totals are rebuilt on each getSportsRecords call by
 * grouping slots under their yyyyMMdd date. Every public method is synchronized on the single
 * instance.
 */
package com.evvinia.tonglianqianbao.band.util;

import android.content.Context;

import com.caltevan.bsbandlib.sleep.SleepSegment;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.evvinia.tonglianqianbao.band.model.SleepRecord;
import com.evvinia.tonglianqianbao.band.model.SleepRecordItem;
import com.evvinia.tonglianqianbao.band.model.SportsItem;
import com.evvinia.tonglianqianbao.band.model.SportsRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The sports and sleep records read from the band, kept for the record screens. A record read
 * twice is kept once; the last night's sleep also goes to BandPreferences for the detail screen.
 */
public class DataManager {

	private static final DataManager instance = new DataManager();

	private final TreeMap<Long, com.caltevan.bsbandlib.sdk.SportsRecord> sports = new TreeMap<>();
	private final TreeMap<Long, SleepRecord> sleeps = new TreeMap<>();

	public static DataManager getInstance() {
		return instance;
	}

	/** Takes in one read of the band's stored sports slots and its last night. */
	public synchronized void update(Context context, List<com.caltevan.bsbandlib.sdk.SportsRecord> sportData, SleepSummary sleepData) {
		// A null list is skipped; a slot whose timestamp is already held replaces the earlier one.
		if (sportData != null) {
			for (com.caltevan.bsbandlib.sdk.SportsRecord r : sportData) {
				sports.put(r.getTimestamp(), r);
			}
		}
		// A wake time of zero or less counts as no night read, and nothing is stored or written to
		// preferences for it.
		if (sleepData != null && sleepData.getWakeTime() > 0) {
			SleepRecord night = new SleepRecord();
			night.date = TimeUtils.formatTime(sleepData.getWakeTime(), "yyyyMMdd");
			night.gotoSleepPoint = sleepData.getSleepTime();
			night.getUpPoint = sleepData.getWakeTime();
			// Durations arrive in milliseconds and are kept as whole minutes, truncated: 5,430,000
			// ms gives 90.
			night.deepSleepTime = (int) (sleepData.getDeepSleepDuration() / 60000);
			night.lightSleepTime = (int) (sleepData.getLightSleepDuration() / 60000);
			night.wakeTime = (int) (sleepData.getNightWakeDuration() / 60000);
			// This total includes time awake in the night, unlike the home ring's deep-plus-light
			// figure.
			night.totalSleepTime = night.deepSleepTime + night.lightSleepTime + night.wakeTime;
			List<SleepRecordItem> items = new ArrayList<>();
			if (sleepData.getSegments() != null) {
				for (SleepSegment s : sleepData.getSegments()) {
					items.add(new SleepRecordItem(s.getTime(), s.getState()));
				}
			}
			night.setSleepItems(items);
			// Keyed by sleep time, so getSleepData returns the night with the latest sleep time.
			sleeps.put(night.gotoSleepPoint, night);

			BandPreferences prefs = BandPreferences.getInstance(context);
			// These keys keep raw milliseconds, not the minutes held in the record above.
			prefs.putString("ssleep_data_sync_date", TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
			prefs.putLong("deep_sleep_time", sleepData.getDeepSleepDuration());
			prefs.putLong("light_sleep_time", sleepData.getLightSleepDuration());
			prefs.putLong("weka_sleep_time", sleepData.getNightWakeDuration());
			prefs.putLong("goto_sleep_point", sleepData.getSleepTime());
			prefs.putLong("get_up_point", sleepData.getWakeTime());
		}
	}

	/** Today's sports slots, in time order. */
	public synchronized List<SportsItem> getSportsItems(Context context) {
		// Both dates are formatted in the device's default time zone, so a slot counts as today
		// when the two strings match.
		String today = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
		List<SportsItem> items = new ArrayList<>();
		for (com.caltevan.bsbandlib.sdk.SportsRecord r : sports.values()) {
			if (today.equals(TimeUtils.formatTime(r.getTimestamp(), "yyyyMMdd"))) {
				items.add(new SportsItem(r.getTimestamp(), r.getQuantity(), r.getCalories()));
			}
		}
		return items;
	}

	/** Today's totals; null before anything was read today. */
	public synchronized SportsRecord getSportsRecord(Context context) {
		String today = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
		for (SportsRecord day : getSportsRecords()) {
			if (today.equals(day.date)) {
				return day;
			}
		}
		return null;
	}

	/** One record a day, the latest day first. */
	public synchronized ArrayList<SportsRecord> getSportsRecords() {
		// Reverse order puts the latest day first; yyyyMMdd strings sort the same way as their
		// dates.
		TreeMap<String, SportsRecord> days = new TreeMap<>(Collections.<String>reverseOrder());
		for (com.caltevan.bsbandlib.sdk.SportsRecord r : sports.values()) {
			String date = TimeUtils.formatTime(r.getTimestamp(), "yyyyMMdd");
			SportsRecord day = days.get(date);
			if (day == null) {
				day = new SportsRecord();
				day.date = date;
				days.put(date, day);
			}
			// Every slot adds to the main summary. Walk slots also add to the second and run slots
			// to the third; other types add to neither.
			add(day.mainSummary, r);
			if (r.getType() == com.caltevan.bsbandlib.sdk.SportsRecord.SportsType.SPORTS_TYPE_WALK) {
				add(day.secondSummary, r);
			} else if (r.getType() == com.caltevan.bsbandlib.sdk.SportsRecord.SportsType.SPORTS_TYPE_RUN) {
				add(day.thirdSummary, r);
			}
		}
		return new ArrayList<>(days.values());
	}

	private static void add(SportsRecord.SportsSummary summary, com.caltevan.bsbandlib.sdk.SportsRecord r) {
		summary.steps += r.getQuantity();
		// Calories are rounded per slot before summing: two slots of 2.4 add to 4, not 5.
		summary.heat += Math.round(r.getCalories());
		summary.distance += r.getDistance();
		summary.duration += r.getDuration();
	}

	/** The last night read (an empty record before any). */
	public synchronized SleepRecord getSleepData(Context context) {
		// An empty record rather than null, so callers can read its fields without a null check.
		return sleeps.isEmpty() ? new SleepRecord() : sleeps.lastEntry().getValue();
	}

	/** One record a night, the latest first. */
	public synchronized List<SleepRecord> getSleepRecords() {
		return new ArrayList<>(sleeps.descendingMap().values());
	}
}
