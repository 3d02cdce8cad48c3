package com.evvinia.tonglianqianbao.adapter;

/**
 * One row of PromptAdapter: a tag, an amount text shown with 元, and an icon.
 */
public class PromptItem {
	public String tag;
	public String data;
	public int imageRes;
}
