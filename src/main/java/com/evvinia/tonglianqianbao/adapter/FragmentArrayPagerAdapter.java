/*
 * Pages a ViewPager through an array of fragments passed in at construction, serving each position
 * from the same index of that array.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dratania.ofa.base.BaseFragment;

public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {

	private BaseFragment[] fragments;

	public FragmentArrayPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {

		super(fm);

		// The array is kept by reference, not copied.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {

		return fragments[position];
	}

	@Override
	public int getCount() {

		return fragments.length;
	}

}
