package com.evvinia.tonglianqianbao.band.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One night: the day it ended (yyyyMMdd), going to sleep and getting up (ms), the minutes of deep
 * and light sleep, awake and asleep in all, and its phases.
 */
public class SleepRecord {
	public String date = "";
	public long gotoSleepPoint;
	public long getUpPoint;
	public int deepSleepTime;
	public int lightSleepTime;
	public int wakeTime;
	public int totalSleepTime;
	private List<SleepRecordItem> sleepItems = new ArrayList<>();

	public List<SleepRecordItem> getSleepItems() {
		return sleepItems;
	}

	public void setSleepItems(List<SleepRecordItem> sleepItems) {
		this.sleepItems = sleepItems;
	}
}
