/*
 * Pages a list of module groups, one ModuleGridFragment per page. Four string arguments are stored
 * and handed to every page together with that page's modules. Data is pushed into the fragment
 * each time ViewPager instantiates a page, not when the fragment is created. Because
 * getItemPosition returns POSITION_NONE, calling notifyDataSetChanged after updateArgs makes every
 * page be instantiated again with the new values.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.evvinia.tonglianqianbao.adapter.bean.CoupModuleVo;
import com.evvinia.tonglianqianbao.util.view.ModuleGridFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块分页展示adapter
 * 
 */
public class ModulePagerAdapter extends FragmentPagerAdapter {

	private List<ArrayList<CoupModuleVo>> pageModules = new ArrayList<ArrayList<CoupModuleVo>>();
	private String firstArg = "";
	private String secondArg = "";
	private String thirdArg = "";
	private String fourthArg = "";

	/**
	 *
	 * @param fm
	 * @param pageModules
	 *            模块列表
	 */
	public ModulePagerAdapter(FragmentManager fm, List<ArrayList<CoupModuleVo>> pageModules, String idCardNo, String memKey, String memberNo, String randomKey) {
		super(fm);
		this.pageModules = pageModules;
		this.firstArg = idCardNo;
		this.secondArg = memKey;
		this.thirdArg = memberNo;
		this.fourthArg = randomKey;

	}

	/**
	 * This only stores the values. Pages receive them the next time instantiateItem runs, for
	 * example after notifyDataSetChanged.
	 */
	public void updateArgs(String idCardNo, String memKey, String memberNo, String randomKey) {
		this.firstArg = idCardNo;
		this.secondArg = memKey;
		this.thirdArg = memberNo;
		this.fourthArg = randomKey;
	}

	@Override
	public Fragment getItem(int position) {
		// The fragment is created empty, and instantiateItem supplies its data.
		return new ModuleGridFragment();
	}

	/**
	 * 创建页面并传入该页的模块数据
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentPagerAdapter returns the fragment already held by the FragmentManager for this
		// position, or calls getItem to create one. Either way, the page's modules and arguments
		// are pushed again here.
		ModuleGridFragment fragment = (ModuleGridFragment) super.instantiateItem(container, position);
		// The arguments are passed in the order idCardNo, memKey, memberNo, randomKey.
		fragment.updateModules(pageModules.get(position), firstArg, secondArg, thirdArg, fourthArg);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds
		// them all rather than keeping the existing ones.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		return pageModules.size();
	}
}
