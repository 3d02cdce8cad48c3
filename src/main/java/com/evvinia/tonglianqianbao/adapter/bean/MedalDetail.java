package com.evvinia.tonglianqianbao.adapter.bean;

import java.util.List;

/**
 * One row of a medal's privilege list: 1 title, 2 a row of three benefits (items), 3 the
 * next-level heading, 4 its requirement text.
 */
public class MedalDetail {

	public int type;
	public String text;
	public List<MedalBenefit> items;

	public MedalDetail(int type, String text, List<MedalBenefit> items) {
		this.type = type;
		this.text = text;
		this.items = items;
	}

	/** One benefit: its icon (a drawable id) and name. */
	public static class MedalBenefit {
		public int icon;
		public String name;

		public MedalBenefit(int icon, String name) {
			this.icon = icon;
			this.name = name;
		}
	}
}
