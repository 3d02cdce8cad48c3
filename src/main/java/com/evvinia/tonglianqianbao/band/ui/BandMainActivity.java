/*
 * Hosts the band section's home, band and mine tabs in one content container and switches between
 * them from a RadioGroup. initData reads the stored bind flag, gets the band manager and device
 * service, and registers a local receiver for bind and unbind broadcasts. initView builds the
 * fragment and title maps and shows the home tab. A tab change hides the shown fragment and adds
 * or shows the chosen one, and a bind-state broadcast rebuilds the fragments and swaps in the new
 * instance for the checked tab. onDestroy unregisters the receiver and releases both services.
 */
package com.evvinia.tonglianqianbao.band.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.service.DeviceService;
import com.evvinia.tonglianqianbao.band.ui.base.BaseActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BaseFragment;
import com.evvinia.tonglianqianbao.band.ui.fragment.BandFragment;
import com.evvinia.tonglianqianbao.band.ui.fragment.HomeFragment;
import com.evvinia.tonglianqianbao.band.ui.fragment.MineFragment;
import com.evvinia.tonglianqianbao.band.ui.fragment.UnboundBandFragment;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;

public class BandMainActivity extends BaseActivity {

	private RadioGroup navigationGroup;
	/**
	 * The fragment now shown in band_main_content; every switch hides it before showing the next
	 * one, so it must stay in step with the checked tab.
	 */
	private Fragment currentFragment;

	/**
	 * Copy of the stored band_is_banded preference; createFragments reads it to pick which
	 * fragment class goes on the band tab.
	 */
	private boolean isBanded = false;

	private BroadcastReceiver bandReceiver;

	private BandManager bandManager;
	private DeviceService deviceService;

	private SparseArray<String> titles;// keep different page title;
	/**
	 * Tab fragments keyed by RadioButton id, so the checked id from navigationGroup looks up its
	 * fragment directly.
	 */
	private SparseArray<BaseFragment> fragments;

	/**
	 * Adds the home fragment and sets its title without hiding anything, because the container is
	 * still empty; fragments and titles must already be filled.
	 */
	private void initDefaultFragment() {
		currentFragment = fragments.get(R.id.band_main_radio_home);
		setTopTitle(titles.get(R.id.band_main_radio_home));
		getFragmentManager().beginTransaction()
				.add(R.id.band_main_content, currentFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Builds new fragment instances on each call and also fills titles, so titles must already
	 * have been created in initData.
	 */
	private SparseArray<BaseFragment> createFragments() {
		SparseArray<BaseFragment> fragments = new SparseArray<>();
		fragments.put(R.id.band_main_radio_home, new HomeFragment());

		// The band tab's fragment class depends on isBanded, so the flag must be read before this
		// call.
		if (isBanded) {
			fragments.put(R.id.band_main_radio_band, new UnboundBandFragment());
		} else {
			fragments.put(R.id.band_main_radio_band, new BandFragment());
		}

		fragments.put(R.id.band_main_radio_card, new MineFragment());

		titles.put(R.id.band_main_radio_home, getString(R.string.title_sports));
		titles.put(R.id.band_main_radio_band, getString(R.string.title_band));
		titles.put(R.id.band_main_radio_card, getString(R.string.title_mine));
		return fragments;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_band_main;
	}

	@Override
	protected void initData() {
		// Reads the persisted bind state under band_is_banded, which is false when nothing was
		// stored.
		isBanded = BandPreferences.getInstance(this).getBoolean(
				"band_is_banded", false);
		titles = new SparseArray<>();

		bandManager = BandManager.getInstance(getApplicationContext());
		// The device service is built on the shared band manager; both are released in onDestroy.
		deviceService = DeviceService.getInstance(bandManager);

		setTopbarClickListener(tabClickListener);
		// initialize Broadcast and add target action
		bandReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// switch fragment when the binding state changes;
				isBanded = BandPreferences.getInstance(BandMainActivity.this)
						.getBoolean("band_is_banded", false);
				// Only a successful bind triggers a sync; an unbind just rebuilds the fragments.
				if ("bind_device_succeed".equals(intent.getAction())) {
					deviceService.sync(); // read the newly bound band's records
				}

				// The map is replaced, so the fragment looked up below for the checked tab is a
				// newly created instance.
				fragments = createFragments();

				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				// This local shadows the field: the field still points at the old fragment to
				// hide, while this one is the replacement to show.
				Fragment currentFragment = fragments.get(navigationGroup
						.getCheckedRadioButtonId());
				if (currentFragment.isAdded()) {
					fragmentTransaction.hide(BandMainActivity.this.currentFragment)
							.show(currentFragment).commitAllowingStateLoss();
				} else {
					fragmentTransaction
							.hide(BandMainActivity.this.currentFragment)
							.add(R.id.band_main_content, currentFragment)
							.commitAllowingStateLoss();
				}

				// Records the replacement as the shown fragment so the next tab switch hides it.
				BandMainActivity.this.currentFragment = fragments
						.get(navigationGroup.getCheckedRadioButtonId());
			}
		};

		// Both actions reach the same receiver, which compares the action string only to decide
		// whether to sync.
		IntentFilter filter = new IntentFilter();
		filter.addAction("bind_device_succeed");
		filter.addAction("device_unbind");
		// register Broadcast;
		LocalBroadcastManager.getInstance(this).registerReceiver(bandReceiver, filter);
	}

	@Override
	protected void initView() {
		navigationGroup = findView(R.id.band_main_navigation);
		// Fragments and titles must exist before initDefaultFragment and before any tab change.
		fragments = createFragments();
		initDefaultFragment();
		navigationGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
												 int checkedId) {
						// change title when item check;
						BaseFragment showFragment = null;
						FragmentTransaction fragmentTransaction = getFragmentManager()
								.beginTransaction();
						// Maps the checked id to that tab's title and fragment.
						if (checkedId == R.id.band_main_radio_home) {
							setTopTitle(titles.get(R.id.band_main_radio_home)); // change topbar title when click;
							showFragment = fragments.get(R.id.band_main_radio_home);
						} else if (checkedId == R.id.band_main_radio_band) {
							setTopTitle(titles.get(R.id.band_main_radio_band)); // change topbar title when click;
							showFragment = fragments.get(R.id.band_main_radio_band);
						} else if (checkedId == R.id.band_main_radio_card) {
							setTopTitle(titles.get(R.id.band_main_radio_card)); // change topbar title when click;
							showFragment = fragments.get(R.id.band_main_radio_card);
						}

						if (!showFragment.isAdded()) { // add the fragment if it is not added yet, otherwise show it;
							fragmentTransaction
									.hide(BandMainActivity.this.currentFragment)
									.add(R.id.band_main_content, showFragment)
									.commitAllowingStateLoss();
						} else {
							fragmentTransaction
									.hide(BandMainActivity.this.currentFragment)
									.show(showFragment).commitAllowingStateLoss();
						}

						if (showFragment instanceof MineFragment) { // set topbar text when click MineFragment;
							showRightText(getString(R.string.title_rihgt_detail));
						} else {
							hideRightItems();
						}

						setTopViewVisible(showFragment.isTopViewVisible()); // set top view visible when click .

						// Updating the field last keeps the hide call above pointed at the
						// previously shown fragment.
						BandMainActivity.this.currentFragment = showFragment;
					}
				});
	}

	// top bar click listener
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		// Reacts only when the mine tab is checked, by showing a toast; on the other tabs a top
		// bar click does nothing.
		@Override
		public void onClick(View v) {
			BaseFragment baseFragment = fragments
					.get(navigationGroup.getCheckedRadioButtonId());

			if (baseFragment instanceof MineFragment) {
				showToast("该功能暂时不可用");
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back closes the activity at once rather than stepping through fragment transactions.
		finish();
	}

	@Override
	protected void onDestroy() {
		// unregister broadcast and destroy service when destroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bandReceiver);
		// Each service is released only if it was obtained.
		if (bandManager != null) {
			bandManager.release();
		}

		if (deviceService != null) {
			deviceService.release();
		}

		super.onDestroy();
	}
}
