package com.evvinia.tonglianqianbao.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.evvinia.tonglianqianbao.adapter.bean.CoupAdvertVo;
import com.evvinia.tonglianqianbao.util.view.CouponAdvertFragment;

import java.util.ArrayList;
import java.util.List;

public class AdvertPagerAdapter extends android.support.v4.app.ai {
	private ArrayList<CoupAdvertVo> adverts;
	
	public AdvertPagerAdapter(android.support.v4.app.af fm, List<CoupAdvertVo> adverts) {
		super(fm);
		// The list must be an ArrayList, or this cast throws ClassCastException. The adapter keeps
		// the caller's list itself, not a copy.
		this.adverts = (ArrayList<CoupAdvertVo>)adverts;
		
	}

	@Override
	public Fragment a(int position) {
		return new CouponAdvertFragment();
	}

	@Override
	public Object a(ViewGroup container, int position) {  
        CouponAdvertFragment fragment = (CouponAdvertFragment) super.a(container, position);  
        // Positions run from 0 to adverts.size() - 1, matching b().
        fragment.setAdvert(adverts.get(position));
        return fragment;
    }
	
	@Override
	public int a(Object object) {
		// POSITION_NONE: the pager recreates every item on refresh
		return -2;
	}

	@Override
	public int b() {
		return adverts.size();
	}
}
