package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;

import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.utils.AttrUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/** * 通过Android的蓝牙栈与智能手环进行命令和数据交互的类，<br/> * 
 * 绝大部分的函数为异步调用方式，即执行相关命令之后，立即返回，<br/> * 执行结果则需要通过注册相应的监听器回调获取 * <br> * <br> 
 * The class that interact with bluetooth devices via the Bluetooth stack of Android *
 * <br> * <br> It is a asynchronous way to finish most functions except a few ones *
 * <br> * <br> The results of function calls needs to register to the corresponding *
 * listeners callback */
public class BSBandCore {
	static final int STATE_SCANNING = 1;
	static final int CMD_TYPE_WRITE = 2;
	final static byte[] authKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	/**
	 * These UUIDs start as null and are used as they are assigned.
	 */
	static UUID serviceUuid             = null;
	static UUID notifyCharUuid          = null;
	static UUID writeCharUuid	        = null;
	static UUID descriptorUuid          = null;
	static UUID notifyCharUuid2       = null;

	/**
	 * This holds the frames of one history sync. It is created on first use and cleared at the
	 * start of each sync.
	 */
	private ArrayList<byte[]> frameCache;
	private BSGetHealthDataInternalListener healthDataListener;
	Handler mainHandler; // 主线程Handler Main thread Handler
	private BluetoothGattCallback gattCallback;

	// 历史数据帧数据索引序号 Historical Data Frame Data Index Number
	private int packetIndex = 0;
	private int expectedSequence = 0;
	private int expectedLength = 0;

	ExecutorService executor;

	// Devices working state of the mode:
	enum DeviceMode{
		MODE_NORMAL_CMD,// Normal Mode
		MODE_REMOTE; // Remote working mode

		static final byte CODE_NORMAL = 0;// Normal Mode
		static final byte CODE_REMOTE = 1;// Remote working mode
		static final byte CODE_RESERVED = 2;
		private byte code=CODE_NORMAL;

		byte getValue(){ return code; }	}

	//=================================蓝牙广播开关认证信息===============================

	interface BSGetLocBroadcastSwitchInternalListener {
		void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean isOn, int major, int minor, byte txPower, UUID uuid);}

	// 接收到的传感器数据(处理后的数据)--运动数据集合，睡眠数据集合
	// Receive sensor data (data after processing) - motion data set, sleep data set
	interface BSGetHealthDataInternalListener {
		void onGetHealthData(EnumCmdStatus status, ArrayList<BSSportsData> sportsData, ArrayList<BSSleepData> sleepData);}

	//=================================用户信息=========================================
	interface BSGetUserInfoInternalListener {
		void onGetUserInfo(EnumCmdStatus status, BSUserInfo userInfo);}

	 /** 获取设备的时间 Get device time */
	interface BSGetTimeInternalListener {
		void onGetDeviceTime(EnumCmdStatus status, Date time);
	}

        /** 获取运动数据和睡眠数据集合 Get Motion Data and Sleep Data Collection */
	synchronized void requestHealthData(final BSGetHealthDataInternalListener listener){
		// This replaces any earlier listener. Branches below that report through
		// healthDataListener use whichever listener was stored last, not necessarily this call's
		// argument.
		this.healthDataListener=listener;


		// The method returns at once. The command runs on the executor, and every result is posted
		// to the main thread through mainHandler. The synchronized lock covers only the hand-off,
		// not the command.
		executor.execute(new Runnable() {
			public void run() {
				// 如果不处于正常命令模式下 If not in normal command mode
				if(!DeviceMode.MODE_NORMAL_CMD.equals( getDeviceMode())){
					mainHandler.post(new Runnable() {
						public void run() {
							if(listener != null)
								listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null, null);
						}});
					return;}
				ArrayList<Byte> paramBytes = new ArrayList<>();
				paramBytes.add((byte)(0xAA));
				paramBytes.add((byte)(0xC));
				paramBytes.add((byte)0);
				// The checksum is appended after the three command bytes, so it must be the last
				// step before sending.
				CmdItem.appendChecksum(paramBytes);    // 计算校验和 calculate checksum
				CmdItem cmdItem = null;
				try {
					// The last argument is the reply wait, here 5000 ms. The time and user info
					// requests wait 3000 ms.
					cmdItem = sendCommand((byte) 1,
							(byte) 0, (byte) 4, paramBytes, 5000);
				} catch (CmdException e) {
					e.printStackTrace();
					// Any other exception type returns with no callback, so the listener is never
					// told.
					switch (e.getExceptionType()){
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								public void run() {
									if(listener != null)
										listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null, null);
								}});
							return;
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								public void run() {
									if(listener != null)
										listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null, null);
								}});
							return;
						default:
							return;
					}
				}
				// A null item is reported as the device not being connected.
				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						public void run() {
							if(healthDataListener != null)
								healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null, null);
						}});
				}else if(cmdItem.isSuccess()){
					int frameHead = (int)(cmdItem.getPayload().get(0)) & 0xff;
					int frameHeadA = (int)(cmdItem.getPayload().get(1)) & 0xff;
					int frameHeadB = (int)(cmdItem.getPayload().get(2)) & 0xff;
					// Accept the reply only if it starts with 0xAA 0x8C 0x03. The second byte is
					// the request's 0x0C with the high bit set; the time (0x0B and 0x8B) and user
					// info (0x07 and 0x87) replies pair up the same way.
					if(frameHead == 0xAA && frameHeadA == 0x8C && frameHeadB==0x3){
						// The frame count is big-endian: byte 4 is high, byte 5 is low. For
						// example, 0x01 and 0x2C give 256 + 44 = 300 frames.
						int l = ((int)(cmdItem.getPayload().get(5)) & 0xff)
								+  ((int)(cmdItem.getPayload().get(4)) << 8 & 0xff00);
						// Both counters start at the total frame count from the reply.
						expectedLength = expectedSequence = l;    // 应接收到的总的帧数 Total number of frames to be received
						// A count of zero reports success with empty lists, not null, so callers
						// can tell "no history" from a failure.
						if(expectedSequence > 0) {
							// The index and cache are reset before the first frame request, so
							// frames from an earlier sync are not mixed into this one. An existing
							// list is cleared and reused.
							packetIndex = 0;
							if(frameCache == null)
								frameCache = new ArrayList<>();
							else
								frameCache.clear();
							try {
								requestHealthDataFrame();
							} catch (CmdException e) {
								e.printStackTrace();
								switch (e.getExceptionType()){
									case EXCEPTION_TYPE_TIMEOUT:
										mainHandler.post(new Runnable() {
											public void run() {
												if(listener != null)
													listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null, null);
											}});
										break;
									case EXCEPTION_TYPE_PARAMS_ERROR:
										mainHandler.post(new Runnable() {
											public void run() {
												if(listener != null)
													listener.onGetHealthData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null, null);
											}});
										break;
									default:
										break;
								}
							}
						} else {
							mainHandler.post(new Runnable() { // 没有历史数据 No historical data
								public void run() {
									if(healthDataListener != null)
										healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
												new ArrayList<BSSportsData>(), new ArrayList<BSSleepData>());
								}});
						}
					} else {
						mainHandler.post(new Runnable() { // 设备回复的数据不正确 Data incorrectly returned by device
							public void run() {
								if(healthDataListener != null)
									healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null, null);
							}});
					}
				}
			}});
	}

	synchronized void requestLocBroadcastSwitch (final BSGetLocBroadcastSwitchInternalListener listener) {
		executor.execute(new Runnable() { public void run() {

			// 如果不处于正常命令模式下 If not in normal command mode
			if(!DeviceMode.MODE_NORMAL_CMD.equals( getDeviceMode())){
				// In remote mode, major, minor and txPower are reported as -1. Every other failure
				// below reports 0.
				mainHandler.post(new Runnable() { public void run() {
						if(listener != null)
							listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, -1, -1, (byte) -1, null);
					}}); return;}


			ArrayList<Byte> paramBytes = new ArrayList<>();
			paramBytes.add((byte)(0x43));
			paramBytes.add((byte)(0x81));
			// 执行命令并期待5秒内得到回复，根据回复结果确定该命令是否执行成功
			// Execute the command and expect a reply within 5 seconds,
			// according to the reply results to determine whether the command was successful
			CmdItem cmdItem = null;
			try {
				cmdItem = sendCommand((byte) 1,
						(byte) 0, (byte) 4, paramBytes, 5000);
			} catch (CmdException e) {
				e.printStackTrace();
				switch (e.getExceptionType()){
					case EXCEPTION_TYPE_TIMEOUT:
						mainHandler.post(new Runnable() {
							public void run() {
								if(listener != null)
									listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte) 0, null);
							}});
						return;
					case EXCEPTION_TYPE_PARAMS_ERROR:
						mainHandler.post(new Runnable() {
							public void run() {
								if(listener != null)
									listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte) 0, null);
							}});
						return;
					default:
						return;
				}
			}

			if(cmdItem == null){
				mainHandler.post(new Runnable() {
					public void run() {
						if(listener != null)
							listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte) 0, null);
					}});
			}
			else if(cmdItem.isSuccess())
			{
				// parse Result analysis结果
				final boolean isOn = (((int)cmdItem.getPayload().get(2)) & 0xff) == 0x01;
				// Major and minor are big-endian 16-bit values. For example, bytes 0x12 and 0x34
				// give 0x1234 = 4660.
				final int major = (cmdItem.getPayload().get(3) & 0xff) << 8 | (cmdItem.getPayload().get(4) & 0xff);
				final int minor = (cmdItem.getPayload().get(5) & 0xff) << 8 | (cmdItem.getPayload().get(6) & 0xff);
				// txPower stays a signed byte, so a raw 0xC5 reaches the listener as -59.
				final byte txpower = (byte) (((int)(cmdItem.getPayload().get(7))) & 0xff);
				final StringBuffer sb = new StringBuffer();
				byte[] strb = new byte[9];
				// Copies payload bytes 8 to 16 (nine bytes). UUID.nameUUIDFromBytes hashes them
				// into a name-based UUID, so the listener gets a derived UUID, not these bytes.
				for (int i = 8; i < 17; i++) {
					sb.append(String.format("%02x", (byte) ((int) (cmdItem.getPayload().get(i)) & 0xff)));
					strb[i - 8] = (byte) (((int) (cmdItem.getPayload().get(i))) & 0xff);
				}
				final byte[] strcb = strb;

				mainHandler.post(new Runnable() {
					public void run() {
						if(listener != null)
							listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, isOn, major, minor, txpower, UUID.nameUUIDFromBytes(strcb));
					}});
			} else
				mainHandler.post(new Runnable() {
					public void run() {
						if(listener != null)
							listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte) 0, null);
					}});
		}});
	}

	/** 获取设备的时间 Get device time */
	synchronized void requestDeviceTime(final BSGetTimeInternalListener listener) {
		executor.execute(new Runnable() {
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals( getDeviceMode())){
					mainHandler.post(new Runnable() { // 设备处于远程工作模式 Device in remote working mode
						public void run() {
							if(listener != null)
								listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
						}});
					return;
				}

				//命令 Command parameter
				ArrayList<Byte> paramBytes = new ArrayList<>();
				paramBytes.add((byte)(0xAA));
				paramBytes.add((byte)(0x0B));
				paramBytes.add((byte)(0));
				CmdItem.appendChecksum(paramBytes);	
				CmdItem cmdItem = null;
				try {
					cmdItem = sendCommand((byte) 1,
							(byte) 0, (byte) 4, paramBytes, 3000);
				} catch (CmdException e) {
					e.printStackTrace();
					switch (e.getExceptionType()){
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								public void run() {
									if(listener != null)
										listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
								}});
							return;
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								public void run() {
									if(listener != null)
										listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
								}});
							return;
						default:
							return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						public void run() {
							if(listener != null)
								listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
						}});
					return;
				}

				// If the order is successful, parse the data
				if(cmdItem.isSuccess()){
					int frameHead = (int)(cmdItem.getPayload().get(0)) & 0xff;
					int frameHeaA = (int)(cmdItem.getPayload().get(1)) & 0xff;
					int frameHEaB = (int)(cmdItem.getPayload().get(2)) & 0xff;

					if(frameHead == 0xAA && frameHeaA == 0x8B && frameHEaB == 0x07){

						// A new formatter is made per request because SimpleDateFormat instances
						// must not be shared across threads. The pattern takes unpadded numbers,
						// and lenient parsing rolls out-of-range fields over rather than throwing.
						final SimpleDateFormat sdf = new SimpleDateFormat("y-M-d H:m:s");
						// Only the year gets 2000 added, so the device's year byte holds the years
						// past 2000.
						final int year = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(3))&0xfF))+2000;
						final int month = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(4))&0xfF));
						final int day = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(5))&0xfF));
						final int hour = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(6))&0xfF));
						final int minute = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(7))&0xfF));
						final int second = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(8))&0xfF));
						mainHandler.post(new Runnable() {
							public void run() {
								try {
									// The text is rebuilt from the decoded fields, for example
									// "2000-1-5 9:3:7". ParseException only comes from malformed
									// text, not from out-of-range values.
									Date date = sdf.parse("" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
									if (listener != null)
										listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, date);
								} catch (ParseException e) {
									e.printStackTrace();
									if (listener != null)
										listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
								}
							}});

						return;
					}
				}
				// This is reached when the reply failed or its header did not match.
				mainHandler.post(new Runnable() {
					public void run() {
						if(listener != null)
							listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
					}});
			}});
	}

	synchronized void requestUserInfo(final BSGetUserInfoInternalListener listener){
		executor.execute(new Runnable() {
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())){
					mainHandler.post(new Runnable() {
						public void run() {
							if(listener != null)
								listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
						}});
					return;}

				// 命令关键字参数 Command Keyword Parameters
				ArrayList<Byte> paramBytes = new ArrayList<>();
				paramBytes.add((byte)(0xAA));
				paramBytes.add((byte)(0x07));
				paramBytes.add((byte)(0));
				CmdItem.appendChecksum(paramBytes);	
				CmdItem cmdItem = null;
				try {
					cmdItem = sendCommand((byte) 1,
							(byte) 0, (byte) 4, paramBytes, 3000);
				} catch (CmdException e) {
					e.printStackTrace();
					switch (e.getExceptionType()){
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								public void run() {
									if(listener != null)
										listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
								}});
							return;
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								public void run() {
									if(listener != null)
										listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
								}});
							return;
						default:
							return;
					}
				}

				if(cmdItem == null){
					mainHandler.post(new Runnable() {
						public void run() {
							if(listener != null)
								listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
						}});
					return;
				} else if(cmdItem.isSuccess()){
					int frameHead = (int)(cmdItem.getPayload().get(0)) & 0xff;
					int frameHeadA = (int)(cmdItem.getPayload().get(1)) & 0xff;
					int frameHaedB = (int)(cmdItem.getPayload().get(2)) & 0xff;

					if (frameHead == 0xAA && frameHeadA == 0x87 && frameHaedB == 0x0E){
						final BSUserInfo info = new BSUserInfo();
						// If parse rejects the payload, control falls through to the
						// RECV_INFO_INCORRECT report below.
						if (info.parse(cmdItem.getPayload())){
							mainHandler.post(new Runnable() {
								public void run() {
									if(listener != null)
										listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, info);
								}});
							return;
						}
					}
				}
				// This is reached on a failed reply, a header mismatch or a parse failure.
				mainHandler.post(new Runnable() {
					public void run() {
						if(listener != null)
							listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
					}});
			}});
	}


}
