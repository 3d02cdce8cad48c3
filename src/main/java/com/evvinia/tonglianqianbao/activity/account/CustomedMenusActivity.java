/*
 * Lists custom menus, passing the adapter two menu ids remembered in the cache. When nothing is
 * cached, the ids default to ACCT0002 for the left slot and ACCT0003 for the right.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.CustomMenuAdapter;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.CacheUtils;

public class CustomedMenusActivity extends BaseActivity {
	private ListView menuList = null;
	
	private CustomMenuAdapter menuAdapter = null;
	
	@Override
	public void initExtra() {
		getTitlebar().setTitle(R.string.custome_menu_title);
		menuList = findViewById(R.id.lv_customed_menus);
		
		getIntent();
		// The cached value is used as a view id directly, so it must still be a valid R.id value
		// in the current build.
		int leftId = CacheUtils.get("LEFT_ID",
				R.id.ACCT0002);
		int rightId = CacheUtils.get("RIGHT_ID",
				R.id.ACCT0003);
		menuAdapter = new CustomMenuAdapter(activity, leftId,
				rightId);
		menuList.setAdapter(menuAdapter);
	}
	
	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_customed_menus_listview, 3);
	}
}
