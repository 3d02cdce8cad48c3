package com.evvinia.tonglianqianbao.band.model;

import com.evvinia.tonglianqianbao.band.adapter.RecordAdapter;

/**
 * One day's sports: the day (yyyyMMdd) and its totals, all sports together (main), walking
 * (second) and running (third).
 */
public class SportsRecord {

	public String date = "";
	public SportsSummary mainSummary = new SportsSummary("运动");
	public SportsSummary secondSummary = new SportsSummary("步行");
	public SportsSummary thirdSummary = new SportsSummary("跑步");

	public static class SportsSummary implements RecordAdapter.Record {
		public final String name;
		public int steps;
		public int heat;
		public int distance;
		public int duration;

		public SportsSummary(String name) {
			this.name = name;
		}

		@Override
		public String getTitle() {
			return name;
		}

		@Override
		public String getDetail() {
			return distance + "米  " + duration / 60000 + "分钟";
		}

		@Override
		public String getValue() {
			return steps + "步  " + heat + "千卡";
		}
	}
}
