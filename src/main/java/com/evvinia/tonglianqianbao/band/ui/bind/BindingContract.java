/*
 * The presenter checks Bluetooth, searches, and keeps the first band reported; it then stops the
 * search, shows the band's name and links with the default code. A failed link clears the band, so
 * isDeviceFound() is false again and a new search can start. bindDevice() stores the band under
 * the keys DeviceService reads when it starts, while skipBinding() and destroy() stop the search.
 * Every view call made from a callback is skipped once the presenter is destroyed.
 */
package com.evvinia.tonglianqianbao.band.ui.bind;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.caltevan.bsbandlib.callback.ConnectionCallback;
import com.caltevan.bsbandlib.util.DeviceInfo;
import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;

/**
 * Binding a band: search, link to the first band found, then bind it (remember it and tell the
 * main screen, "bind_device_succeed") and go on to the user's profile.
 */
public class BindingContract {

	/** The code a band is linked with when the user gives none. */
	static final String DEFAULT_CODE = "888888";

	public interface BindingView {
		void showBluetoothOff();

		void showSearching();

		void showDeviceName(String name);

		void showSearchFailed();

		void showConnected();

		void onBindSuccess();

		Activity getActivity();
	}

	public static class BindingPresenter extends BasePresenter {
		private final BindingView view;
		private final BandManager bandManager;
		private DeviceInfo device;

		public BindingPresenter(BindingView view) {
			this.view = view;
			bandManager = BandManager.getInstance(view.getActivity());
		}

		public boolean isDeviceFound() {
			return device != null;
		}

		public void startSearch() {
			if (!bandManager.isBluetoothOn()) {
				view.showBluetoothOff();
				return;
			}
			// Cleared so that the first band this search finds is taken.
			device = null;
			view.showSearching();
			bandManager.startScan(new BandManager.BandScanListener() {
				@Override
				public void onScanDevice(DeviceInfo found) {
					// Callbacks after the first band are ignored, as are any after destroy().
					if (device == null && !destroyed) {
						device = found;
						bandManager.stopScan();
						view.showDeviceName(found.getName());
						bandManager.connect(found, false, connection);
					}
				}

				@Override
				public void onScanFinished() {
					// The band manager's stopScan() also stops the SDK's scan, not only the timer.
					bandManager.stopScan();
					if (device == null && !destroyed) {
						view.showSearchFailed();
					}
				}
			});
		}

		private final ConnectionCallback connection = new ConnectionCallback() {
			@Override
			public void onConnectSucceed() {
				if (!destroyed) {
					view.showConnected();
				}
			}

			@Override
			public void onFailedToConnect() {
				// Forgetting the band lets the user search again.
				device = null;
				if (!destroyed) {
					view.showSearchFailed();
				}
			}

			@Override
			public void onDisconnect() {
			}

			@Override
			public String onReuqestVerificationCode() {
				return DEFAULT_CODE;
			}
		};

		/**
		 * Call only after a band is found (isDeviceFound()); otherwise the null device fails at
		 * the address read.
		 */
		public void bindDevice() {
			BandPreferences prefs = BandPreferences.getInstance(view.getActivity());
			prefs.putBoolean("band_is_banded", true);
			prefs.putString("band_address", device.getAddress());
			prefs.putString("band_name", device.getName());
			prefs.putString("reuqest_verification_code", DEFAULT_CODE);
			LocalBroadcastManager.getInstance(view.getActivity()).sendBroadcast(new Intent("bind_device_succeed"));
			view.getActivity().startActivity(new Intent(view.getActivity(), BindUserAvtivity.class));
			view.onBindSuccess();
		}

		/** Leaves without binding: the band found is let go. */
		public void skipBinding() {
			bandManager.stopScan();
			if (device != null) {
				// The link is dropped only when a band was found, since only then was a link
				// attempted.
				bandManager.disconnect();
			}
		}

		@Override
		public void destroy() {
			super.destroy();
			// Only the search is stopped here; a band already linked stays linked.
			bandManager.stopScan();
		}
	}
}
