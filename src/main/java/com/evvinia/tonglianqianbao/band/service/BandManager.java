package com.evvinia.tonglianqianbao.band.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caltevan.bsbandlib.ConfigKeys;
import com.caltevan.bsbandlib.callback.BatteryListener;
import com.caltevan.bsbandlib.callback.ConnectionCallback;
import com.caltevan.bsbandlib.callback.IncomingCallListener;
import com.caltevan.bsbandlib.callback.IncomingSmsListener;
import com.caltevan.bsbandlib.callback.SportsAndSleepListener;
import com.caltevan.bsbandlib.callback.StopCallListener;
import com.caltevan.bsbandlib.callback.UserInfoListener;
import com.caltevan.bsbandlib.callback.UserInfoSetListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.UserProfile;
import com.caltevan.bsbandlib.util.DeviceInfo;

import java.util.ArrayList;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManagerFactory;
import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;

/**
 * The native band screens' way to the band, over the band SDK (shared with the TL band module):
 * scan, connect, the band's records, profile and battery, and call and SMS alerts.
 */
public class BandManager {

	/** How long a scan runs before onScanFinished. */
	private static final long SCAN_PERIOD = 10 * 1000;

	public interface BandScanListener {
		void onScanDevice(DeviceInfo device);

		void onScanFinished();
	}

	private static BandManager instance;

	final Context context;
	private final BSBandSDKManager sdk;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable scanTimeout;

	private BandManager(Context context, BSBandSDKManager sdk) {
		this.context = context;
		this.sdk = sdk;
	}

	/** The manager, starting the band SDK (with the wallet's license) if nothing started it yet. */
	public static synchronized BandManager getInstance(Context context) {
		if (instance == null) {
			if (BSBandSDKManager.getInstance() == null) {
				BSBandSDKManager.loadConfig(ConfigKeys.WALLET_LICENSE);
				BSBandSDKManager.init(context.getApplicationContext(), null);
			}
			instance = new BandManager(context.getApplicationContext(), BSBandSDKManager.getInstance());
		}
		return instance;
	}

	/** Whether Bluetooth is on (the SDK's isConnected() tells). */
	public boolean isBluetoothOn() {
		return sdk.isConnected();
	}

	/**
	 * Reports each band found (on the main thread) until stopScan(), and onScanFinished once the
	 * scan period is over.
	 */
	public void startScan(final BandScanListener listener) {
		stopScan();
		sdk.setScanCallback(new com.caltevan.bsbandlib.callback.ScanListener() {
			@Override
			public void onScanDevice(final DeviceInfo device) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (scanTimeout != null) {
							listener.onScanDevice(device);
						}
					}
				});
			}
		});
		scanTimeout = new Runnable() {
			@Override
			public void run() {
				scanTimeout = null;
				listener.onScanFinished();
			}
		};
		handler.postDelayed(scanTimeout, SCAN_PERIOD);
	}

	public void stopScan() {
		if (scanTimeout != null) {
			handler.removeCallbacks(scanTimeout);
			scanTimeout = null;
		}
		sdk.stopScan();
	}

	public boolean connect(DeviceInfo device, boolean useRandomCode, ConnectionCallback callback) {
		return sdk.connectDevice(device, useRandomCode, callback);
	}

	public boolean isConnected() {
		return DeviceInfo.ConnectionState.BLE_DEVICE_CONNECTED.equals(sdk.getConnectState());
	}

	/** Drops the band's link (startScan() is the SDK's disconnect). */
	public void disconnect() {
		sdk.startScan();
	}

	public void getSportsAndSleepData(SportsAndSleepListener listener) {
		sdk.getSportsAndSleepData(listener);
	}

	public void getBattery(BatteryListener listener) {
		sdk.getBattery(listener);
	}

	public void getUserInfo(UserInfoListener listener) {
		sdk.getUserInfo(listener);
	}

	public void setUserInfo(UserProfile profile, UserInfoSetListener listener) {
		sdk.setUserInfo(profile, listener);
	}

	public void noticeSms(int unreadCount, IncomingSmsListener listener) {
		sdk.noticeSms(unreadCount, listener);
	}

	public void noticeCall(String caller, IncomingCallListener listener) {
		sdk.noticeCall(caller, listener);
	}

	public void stopNoticeCall(StopCallListener listener) {
		sdk.stopNoticeCall(listener);
	}

	/** The band's transit card: the NFC client, talking to the band's secure element. */
	public NfcosClientManager getTransitCard() {
		NfcosClientManager card = NfcosClientManagerFactory.getNfcosClientManager();
		card.setApduExternalHandler(apduHandler);
		return card;
	}

	/** The secure element's APDU channel over the band's link. */
	private final ApduExternalHandler apduHandler = new ApduExternalHandler() {
		private boolean open = false;

		@Override
		public boolean connect() {
			open = sdk.setMode(true, 3000);
			if (open) {
				ArrayList<Byte> atr = sdk.readInfo(3000);
				open = atr != null && !atr.isEmpty();
			}
			return open;
		}

		@Override
		public boolean isConnect() {
			return open;
		}

		@Override
		public byte[] handle(byte[] apdu) {
			ArrayList<Byte> command = new ArrayList<>();
			for (byte b : apdu) {
				command.add(b);
			}
			ArrayList<Byte> reply = sdk.transceive(command, 5000);
			if (reply == null || reply.isEmpty()) {
				return null;
			}
			byte[] out = new byte[reply.size()];
			for (int i = 0; i < out.length; i++) {
				out[i] = reply.get(i);
			}
			return out;
		}

		@Override
		public void disConnect() {
			open = open && !sdk.setMode(false, 3000);
		}
	};

	/** Ends the screens' use of the band: stops a scan and drops this manager; the link stays. */
	public void release() {
		stopScan();
		synchronized (BandManager.class) {
			instance = null;
		}
	}
}
