package com.evvinia.tonglianqianbao.band.model;

/** One stored sports slot from the band: its start time (ms), steps and calories. */
public class SportsItem {
	private final long time;
	private final int steps;
	private final float heat;

	public SportsItem(long time, int steps, float heat) {
		this.time = time;
		this.steps = steps;
		this.heat = heat;
	}

	public long getTime() {
		return time;
	}

	public int getSteps() {
		return steps;
	}

	public float getHeat() {
		return heat;
	}
}
