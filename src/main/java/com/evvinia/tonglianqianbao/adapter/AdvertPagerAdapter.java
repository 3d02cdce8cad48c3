/*
 * Supplies a pager with one coupon advert fragment per element of the advert list. getItem returns
 * a blank fragment. instantiateItem takes the fragment the superclass returns, whether new or
 * restored from the fragment manager, and hands it the advert at that position, so the advert is
 * bound again each time a page is instantiated.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.evvinia.tonglianqianbao.adapter.bean.CoupAdvertVo;
import com.evvinia.tonglianqianbao.util.view.CouponAdvertFragment;

import java.util.ArrayList;
import java.util.List;

public class AdvertPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private ArrayList<CoupAdvertVo> adverts;
	
	public AdvertPagerAdapter(android.support.v4.app.FragmentManager fm, List<CoupAdvertVo> adverts) {
		super(fm);
		// The cast requires an ArrayList, and any other List implementation throws
		// ClassCastException here.
		this.adverts = (ArrayList<CoupAdvertVo>)adverts;
		
	}

	@Override
	public Fragment getItem(int position) {
		return new CouponAdvertFragment();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {  
        CouponAdvertFragment fragment = (CouponAdvertFragment) super.instantiateItem(container, position);  
        // Positions run from 0 to adverts.size() - 1, matching getCount().
        fragment.setAdvert(adverts.get(position));
        return fragment;
    }
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: the pager recreates every item on refresh
		return -2;
	}

	@Override
	public int getCount() {
		return adverts.size();
	}
}
