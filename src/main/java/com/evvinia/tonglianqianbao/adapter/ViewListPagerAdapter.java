/*
 * Pages a ViewPager through a list of views built ahead of time, using each view itself as its
 * page key so that isViewFromObject is an identity check.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 视图ViewPager
 * 
 */
public class ViewListPagerAdapter extends PagerAdapter {

	/**
	 * Public and read directly on every call, so any change to the list needs notifyDataSetChanged
	 * on the adapter.
	 */
	public List<View> views; // 视图集合

	public ViewListPagerAdapter(List<View> views) {

		this.views = views;
	}

	@Override
	public int getCount() {

		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	/**
	 * The same view object is added and returned, which is what lets isViewFromObject match it.
	 */
	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(views.get(position), 0);

		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	/**
	 * Returning null means the adapter keeps no state for the pager to restore.
	 */
	@Override
	public Parcelable saveState() {

		return null;
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public void startUpdate(View container) {

	}
}
