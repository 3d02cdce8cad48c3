/*
 * Runs a Nordic DFU firmware update for one band identified by name and address. startDfu starts a
 * BLE scan through BSBandCore along with a watchdog thread that gives up after 20 seconds. When
 * the scan finds the matching device, it stops scanning, and a single-thread executor waits three
 * seconds before starting DfuServiceInitiator with BSDfuService. DFU events come back through
 * dfuListener and are passed on to the OnDfuManagerListener given to startDfu. release deletes the
 * firmware file and clears the singleton.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.caltevan.bsbandlib.cmd.Logger;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public final class BSNordicDfuManager extends BSDfuBaseManager {
	private static volatile BSNordicDfuManager instance = null;
	private ExecutorService executor;
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
							 byte[] scanRecord) {
			// Records shorter than 18 bytes are ignored. Once deviceFound is set, later scan
			// results return here, so the update is scheduled only once.
			if (scanRecord == null || scanRecord.length < 18 || deviceFound) {
				return;
			}

			// Both name and address must match exactly. A device with a null name never matches,
			// because equals on a null argument is false.
			if (!deviceName.equals(device.getName()) || !deviceAddress.equals(device.getAddress())) {
				return;
			}

			deviceFound = true;

			Logger.info(tag, "Dfu device--->" + device.getName() + " "
					+ device.getAddress());

			bleCore.stopScanBleDev();

			// startDfu resets scanTask to null, so each startDfu call schedules at most one
			// delayed start.
			if (scanTask == null) {
				scanTask = new Runnable() {
					@Override
					public void run() {
						try {
							// This runs on the executor thread, so the three-second pause does not
							// block the scan callback. An interrupt during the pause skips the
							// update.
							Thread.sleep(3000);
							startFirmwareUpdate();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				executor.execute(scanTask);
			}
		}
	};
	private String deviceName;
	private String deviceAddress;
	private Runnable scanTask;
	/**
	 * Volatile because the scan callback writes it and the RunFindUpdateDevice thread polls it.
	 */
	private volatile boolean deviceFound = false;

	boolean nordicDfuRegistered = false;
	private DfuProgressListener dfuListener = new DfuProgressListener() {

		@Override
		public void onDeviceConnected(String deviceAddress) {
			Logger.info("Dialog", "onDeviceConnected--->deviceAddress="
					+ deviceAddress);
		}

		@Override
		public void onDeviceConnecting(String deviceAddress) {
			Logger.info("Dialog", "onDeviceConnecting--->deviceAddress="
					+ deviceAddress);
		}

		@Override
		public void onDeviceDisconnected(String deviceAddress) {
			Logger.info("Dialog", "onDeviceDisconnected--->deviceAddress="
					+ deviceAddress);
		}

		@Override
		public void onDeviceDisconnecting(String deviceAddress) {
			Logger.info("Dialog", "onDeviceDisconnecting--->deviceAddress="
					+ deviceAddress);
		}

		@Override
		public void onDfuAborted(String deviceAddress) {
			Logger.info("Dialog", "onDfuAborted--->deviceAddress=" + deviceAddress);
		}

		@Override
		public void onDfuCompleted(String deviceAddress) {
			Logger.info("Dialog", "onDfuCompleted--->deviceAddress="
					+ deviceAddress);
			// Only completion, process-starting, errors and progress reach the outer listener. The
			// other events are only logged.
			listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
		}

		@Override
		public void onDfuProcessStarted(String deviceAddress) {
			Logger.info("Dialog", "onDfuProcessStarted--->deviceAddress="
					+ deviceAddress);
		}

		@Override
		public void onDfuProcessStarting(String deviceAddress) {
			Logger.info("Dialog", "onDfuProcessStarting--->deviceAddress="
					+ deviceAddress);
			listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_START_SETUP);
		}

		@Override
		public void onEnablingDfuMode(String deviceAddress) {
			Logger.info("Dialog", "onEnablingDfuMode--->");
		}

		@Override
		public void onError(String deviceAddress, int error, int errorType,
				String message) {
			Logger.info("Dialog", "onError--->error=" + error + " errorType="
					+ errorType + " message=" + message);
			// The error is an enum constant, so setErrMsg changes the message on the one shared
			// instance that every holder of it sees.
			OnDfuManagerListener.EnumDfuErr err = OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR;
			err.setErrMsg("errCode:" + error + "\nmsg: " + message);
			listener.onDfuOccurError(err);
		}

		@Override
		public void onFirmwareValidating(String deviceAddress) {
			Logger.info("Dialog", "onFirmwareValidating--->deviceAddress="
					+ deviceAddress);
		}

		@Override
		public void onProgressChanged(String deviceAddress, int percent,
				float speed, float avgSpeed, int currentPart, int partsTotal) {
			Logger.info("Dialog", "onProgressChanged--->deviceAddress="
					+ deviceAddress + " percent=" + percent + " speed=" + speed
					+ " avgSpeed=" + avgSpeed + " currentPart=" + currentPart
					+ " partsTotal=" + partsTotal);
			listener.onDfuProgress(percent);
		}
	};

	private BSNordicDfuManager(Context context, File file, String deviceName,
							   String deviceAddress) {
		super(context, file);

		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Returns null without creating anything when the file is missing or the name or address is
	 * empty. Once an instance exists, later calls return it and ignore their arguments until
	 * release clears it.
	 */
	static BSNordicDfuManager getInstance(Context context, File file, String deviceName,
										  String deviceAddress) {
		if (file == null || !file.exists() || TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceAddress)) {
			return null;
		}

		if (instance == null) {
			synchronized (BSNordicDfuManager.class) {
				if (instance == null) {
					instance = new BSNordicDfuManager(context, file, deviceName, deviceAddress);
				}
			}
		}

		return instance;
	}

	private void startFirmwareUpdate() {
		if (firmwareFile == null) {
			listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
			return;
		}

		Logger.info(tag, "startSetupFirmware--->");

		// The flag makes this call run once per instance, paired with the matching call in
		// release, so repeated startDfu calls do not register dfuListener again.
		if (nordicDfuRegistered == false) {
			DfuServiceListenerHelper.a(context, dfuListener);
			nordicDfuRegistered = true;
		}

		DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress).a(deviceName).a(false);
		starter.a(Uri.fromFile(firmwareFile), firmwareFile.getPath());
		starter.start(context, BSDfuService.class);
	}

	@Override
	protected void init() {
		bleCore = BSBandCore.getInstance(context);
	}

	@Override
	protected synchronized boolean startDfu(OnDfuManagerListener listener) {
		if (listener == null) {
			return false;
		}

		this.listener = listener;

		scanTask = null;
		deviceFound = false;

		if (bleCore == null) {
			this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
			return false;
		} else {
			if (bleCore.startScanBleDev(scanCallback)) {
				// This watchdog thread runs alongside the scan and reports failure if deviceFound
				// stays false.
				new Thread(new RunFindUpdateDevice()).start();
			} else {
				this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE);
				return false;
			}
		}

		return true;
	}

	@Override
	protected void release() {
		if (firmwareFile != null && firmwareFile.exists()) {
			FileUtil.deleteFileCleanly(firmwareFile);
		}

		if (nordicDfuRegistered) {
			DfuServiceListenerHelper.b(context, dfuListener);
			nordicDfuRegistered = false;
		}
		// After shutdown the executor accepts no new tasks, so this object cannot schedule another
		// update. Clearing instance lets getInstance build a fresh one.
		executor.shutdown();
		instance = null;
	}
	private class RunFindUpdateDevice implements Runnable {
		private int timeoutMs;

		RunFindUpdateDevice() {
			this.timeoutMs = 20000;
		}

		RunFindUpdateDevice(int timeoutMs) {
			this.timeoutMs = timeoutMs;
		}

		@Override
		public void run() {
			long start = SystemClock.elapsedRealtime();
			// Polls once a second, so the timeout can be detected up to about one second late.
			while (!deviceFound && (SystemClock.elapsedRealtime() - start < timeoutMs)) {
				SystemClock.sleep(1000);
			}

			// If the device was found the thread just ends. Otherwise it stops the scan and
			// reports that no device was found.
			if (!deviceFound) {
				bleCore.stopScanBleDev();
				listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE);
			}
		}
	}
}
