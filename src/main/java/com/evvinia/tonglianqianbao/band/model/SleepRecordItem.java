package com.evvinia.tonglianqianbao.band.model;

import com.caltevan.bsbandlib.sleep.SleepSegment;

/** One phase of a night: when it began (ms) and its state. */
public class SleepRecordItem {
	private final long time;
	private final SleepSegment.SleepState status;

	public SleepRecordItem(long time, SleepSegment.SleepState status) {
		this.time = time;
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public SleepSegment.SleepState getStatus() {
		return status;
	}
}
