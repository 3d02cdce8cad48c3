/*
 * Keeps one instance at a time, and it does its work when first created: if the band is already
 * linked it reads the records at once, and otherwise, when a band is bound, it searches for that
 * band's address and links to it, with the read following a successful link. Each read that
 * succeeds and arrives before release() goes into DataManager and is announced by broadcast.
 * release() only marks the instance and forgets it, so the next getInstance() builds and starts a
 * new one.
 */
package com.evvinia.tonglianqianbao.band.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.caltevan.bsbandlib.callback.ConnectionCallback;
import com.caltevan.bsbandlib.callback.SportsAndSleepListener;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.SportsRecord;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.util.DeviceInfo;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;
import com.evvinia.tonglianqianbao.band.util.DataManager;

import java.security.MessageDigest;
import java.util.List;

/**
 * Keeps the bound band linked while the band screens are open and reads its records into
 * DataManager, then tells the screens ("band_data_updated").
 */
public class DeviceService {

	private static DeviceService instance;
	private final BandManager bandManager;
	/**
	 * Once set, replies to reads still in flight are dropped.
	 */
	private boolean released = false;

	private DeviceService(BandManager bandManager) {
		this.bandManager = bandManager;
	}

	/**
	 * The argument is used only when the instance is built; later calls get the existing instance
	 * whatever manager they pass.
	 */
	public static synchronized DeviceService getInstance(BandManager bandManager) {
		if (instance == null) {
			instance = new DeviceService(bandManager);
			instance.start();
		}
		return instance;
	}

	private void start() {
		final BandPreferences prefs = BandPreferences.getInstance(bandManager.context);
		final String address = prefs.getString("band_address");
		if (bandManager.isConnected()) {
			sync();
		} else if (prefs.getBoolean("band_is_banded", false) && !TextUtils.isEmpty(address)) {
			// start() runs only at creation, so if the scan period ends without the bound band, it
			// is not searched for again until a new instance exists.
			bandManager.startScan(new BandManager.BandScanListener() {
				@Override
				public void onScanDevice(DeviceInfo device) {
					if (address.equals(device.getAddress())) {
						// The scan is stopped before linking; only a band whose address equals the
						// stored one is taken.
						bandManager.stopScan();
						bandManager.connect(device, false, connection);
					}
				}

				@Override
				public void onScanFinished() {
					bandManager.stopScan();
				}
			});
		}
	}

	/**
	 * Only a successful link has an effect (a read); failed links and drops are ignored.
	 */
	private final ConnectionCallback connection = new ConnectionCallback() {
		@Override
		public void onConnectSucceed() {
			sync();
		}

		@Override
		public void onFailedToConnect() {
		}

		@Override
		public void onDisconnect() {
		}

		@Override
		public String onReuqestVerificationCode() {
			// BindingContract stores its default code under this key when binding, so the band is
			// relinked with the same code.
			return BandPreferences.getInstance(bandManager.context).getString("reuqest_verification_code");
		}
	};

	/** Reads the band's stored sports and sleep into DataManager. */
	public void sync() {
		bandManager.getSportsAndSleepData(new SportsAndSleepListener() {
			@Override
			public void onGetSportsAndSleepData(CommandStatus status, List<SportsRecord> sportData, SleepSummary sleepData) {
				if (!released && status == CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
					DataManager.getInstance().update(bandManager.context, sportData, sleepData);
					LocalBroadcastManager.getInstance(bandManager.context).sendBroadcast(new Intent("band_data_updated"));
				}
			}
		});
	}

	public void release() {
		released = true;
		synchronized (DeviceService.class) {
			instance = null;
		}
	}

	/** MD5 (lower-case hex) of the text, as the bank's pages take it. */
	public static String createToken(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x on a signed byte prints its unsigned value in two digits, e.g. -1 gives
				// "ff" and 10 gives "0a", so the 16-byte digest becomes 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure gives an empty token, not an exception.
			return "";
		}
	}
}
