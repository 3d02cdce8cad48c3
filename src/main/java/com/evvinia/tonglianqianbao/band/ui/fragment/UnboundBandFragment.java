package com.evvinia.tonglianqianbao.band.ui.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.caltevan.bsbandlib.callback.BatteryListener;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.ui.base.BaseFragment;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;

/**
 * The band tab while a band is bound: its name, address and battery, and unbinding it
 * ("device_unbind").
 */
public class UnboundBandFragment extends BaseFragment {

	private TextView batteryText;

	@Override
	protected int getLayoutId() {
		return R.layout.band_fragment_unbind;
	}

	@Override
	protected void initView(View root) {
		final BandPreferences prefs = BandPreferences.getInstance(getActivity());
		((TextView) root.findViewById(R.id.band_unbind_text_name)).setText(prefs.getString("band_name"));
		((TextView) root.findViewById(R.id.band_unbind_text_address)).setText(prefs.getString("band_address"));
		batteryText = root.findViewById(R.id.band_unbind_text_battery);
		final BandManager bandManager = BandManager.getInstance(getActivity());
		if (bandManager.isConnected()) {
			bandManager.getBattery(new BatteryListener() {
				@Override
				public void onGetDeviceBattery(CommandStatus status, int value) {
					if (status == CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED && isAdded()) {
						batteryText.setText(value + "%");
					}
				}
			});
		}
		root.findViewById(R.id.band_unbind_btn_unbind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.putBoolean("band_is_banded", false);
				prefs.putString("band_address", null);
				bandManager.disconnect();
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("device_unbind"));
			}
		});
	}
}
