package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.caltevan.bsbandlib.cmd.Logger;
import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.BleUtils;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class BSBandCore {

	static final byte [] authKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    // UUIDs of the band's services, characteristics and notification descriptor
    static UUID              	  	serviceUuid       	  = null;
    static UUID              	  	serviceUuid2 	  	  = null;
    static UUID             	    notifyCharUuid    	  = null;
    static UUID        		  		writeCharUuid     	  = null;
    static UUID         			descriptorUuid    	  = null;
    static UUID 					notifyCharUuid2		  = null;

	enum DeviceMode {
		// normal command mode
		MODE_NORMAL_CMD,
		// remote control mode
		MODE_REMOTE,
		;

		static final byte CODE_NORMAL 	= 0x00;
		static final byte CODE_REMOTE 	= 0x01;
		static final byte CODE_RESERVED = 0x02;

		private byte code = CODE_NORMAL;

		byte getValue(){
			return code;
		}
	}

	static final int STATE_DISCONNECTED		= 0;
	static final int STATE_SCANNING 		= 1;


	static final int    CMD_TYPE_WRITE      = 2;

	/**
	 * Acknowledgement frames are exactly six repeats of one byte. The checks below reject any
	 * other length.
	 */
	private static final byte []		ackPatternFD = {(byte)0xFD,(byte)0xFD,(byte)0xFD,(byte)0xFD,(byte)0xFD,(byte)0xFD};
	private static final byte []		ackPatternFA = {(byte)0xFA,(byte)0xFA,(byte)0xFA,(byte)0xFA,(byte)0xFA,(byte)0xFA};
	private static final byte []		ackPatternFB = {(byte)0xFB,(byte)0xFB,(byte)0xFB,(byte)0xFB,(byte)0xFB,(byte)0xFB};



    private BluetoothGatt           	gatt 				= null;
    private BluetoothGattCallback    	gattCallback        = null;
    
    // characteristic that delivers notification data
    private BluetoothGattCharacteristic notifyChar  		= null;
    // characteristic used to send commands
    private BluetoothGattCharacteristic sendCharacteristic  = null;
    
    private boolean                 	connected           = false;
    private boolean                 	isReady             = false;

    private BSBandInternalCallback      internalCallback    = null;
    
    private int                     	cmdState            = STATE_DISCONNECTED;

	private BSBluetoothDevice.BSDeviceStatus 	deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;

    // command and data queues
    private ArrayList<CmdItem>      	cmdQueue            = null;
    private ReentrantLock           	cmdQueueLock        = null;

	private ArrayList<byte []>      	dataQueue           = null;
    private ReentrantLock           	dataQueueLock       = null;
    private ReentrantLock 				connectLock		 	= null;

    private Integer                     cachedId            = null;

    // set once the expected service and notify characteristic were found
    boolean                        connectionReady     = false;

    private int                     readMode            = 0;
    private boolean                 responseReceived    = false;
    private boolean                 progressFlag        = false;


    Handler mainHandler 			= null;
    ExecutorService executor 	= null;

	BSBluetoothDevice connectedDevice = null;

	private BSBluetoothDevice pendingDevice = null;

	BSDevFuncManager.BSDevFunc devFunc = null;

	private ArrayList<BSSportsData> sportsDataList = null;
	private ArrayList<BSSleepData> sleepDataList = null;

	private ExecutorService healthExecutor   = null;

	private BSGetHealthDataInternalListener healthDataListener = null;

	/**
	 * Filled from characteristic reads only while readMode is 1.
	 */
	private byte                 		lastCmdBytes[] = null;

	interface BSAtrInternalListener {
		void onATR_Async(final EnumCmdStatus status, final ArrayList<Byte> atrData);
	}
		
	/**
	 * packetIndex counts health packets requested so far. expectedSequence is the count at which
	 * the transfer is complete.
	 */
	private int 						packetIndex 	= 0;
	private int							expectedSequence = 0;

	private void initCallbacks(){
		if (healthExecutor == null) {
			healthExecutor = Executors.newSingleThreadExecutor();
		}

        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                Logger.i("BSBandCore", "onCharacteristicChanged");
				final byte [] value = characteristic.getValue();

				Logger.i("BSBandCore", Logger.toHex(value, "recv Ori"));
				// Notifications are handed to a single-thread executor so each packet is parsed in
				// arrival order and off the Bluetooth callback thread. The value is read before
				// queueing, so the task works on this packet's bytes.
				healthExecutor.execute(new Runnable() {

					@Override
					public void run() {
						onDataReceived(value);
					}
				});
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

				Logger.i("BSBandCore", "onCharacteristicRead");
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                	BSBandCore.this.gatt.setCharacteristicNotification(characteristic, true);
                	byte [] data = characteristic.getValue();
                	Logger.i("BSBandCore", Logger.toHex(data, "read"));
                	if(readMode == 1)
                	{
                		lastCmdBytes = characteristic.getValue();
                	}
                }
            }

            @Override
			public void onCharacteristicWrite(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic, int status) {
                Logger.w("BSBandCore", "onCharacteristicWrite status=" + status);
				super.onCharacteristicWrite(gatt, characteristic, status);

				// Each successful write completion sends the next queued packet, so only one write
				// is outstanding at a time. When the queue is empty the response is marked
				// received. A failed write leaves the queue as it is.
				if(status == BluetoothGatt.GATT_SUCCESS){
					progressFlag = true;

					// The lock is held across writeCharacteristic so a new chunk list cannot be
					// queued between taking a packet and sending it.
					dataQueueLock.lock();
					if(!dataQueue.isEmpty()){
						byte [] nextPacket = dataQueue.remove(0);

						Logger.i("BSBandCore", Logger.toHex(nextPacket, "send more"));
						sendCharacteristic.setValue(nextPacket);
						BSBandCore.this.gatt.writeCharacteristic(sendCharacteristic);

					}else {
						responseReceived = true;
					}
					dataQueueLock.unlock();
				}
			}

            @Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status,
					int newState) {
                Logger.e("BSBandCore", "onConnectionStateChange--->status=" + status + " newState=" + newState + " " +
								"GATT_SUCCESS=" + BluetoothGatt.GATT_SUCCESS + " STATE_CONNECTED=" + BluetoothGatt.STATE_CONNECTED + " STATE_DISCONNECTED=" + BluetoothGatt.STATE_DISCONNECTED);
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {

				// only keep the connection to the device that was asked for
				if(gatt.getDevice() != null && (pendingDevice == null || !gatt.getDevice().getAddress().equals(pendingDevice.getmAddress()) ||
						!gatt.getDevice().getName().equals(pendingDevice.getmName()))) {

					gatt.disconnect();
				}else {

					// Discovery runs on the stored gatt field, not the callback argument. A failed
					// start, or a pending device cleared meanwhile, disconnects.
					boolean ok = BSBandCore.this.gatt.discoverServices();
					Logger.i("BSBandCore", "Attempting to start service discovery:" + ok);

					if(!ok || pendingDevice == null){
						gatt.disconnect();
					}
				}

                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    
                	// Closing on every disconnect releases the client, so a later connect needs a
                	// fresh gatt.
                	gatt.close();
                    
                    // In states 2 and 3 a disconnect counts as a failed connect. It is reported
                    // only when it concerns the pending device.
                    if(cmdState == 2 || cmdState == 3) {

						if(gatt.getDevice() != null && pendingDevice != null && gatt.getDevice().getAddress().equals(pendingDevice.getmAddress()) && gatt.getDevice().getName().equals(pendingDevice.getmName())){
							if(internalCallback != null){

								internalCallback.onFailToConnect();
							}
						}

                    	setDevStatus(0);
                    	
                    }else if(cmdState == 4){
                    	
                    	// Queued commands and data chunks belong to the lost link. Clearing them
                    	// stops them from being sent on the next connection.
                    	cmdQueueLock.lock();
                    	cmdQueue.clear();
                    	cmdQueueLock.unlock();
                    	dataQueueLock.lock();
                    	dataQueue.clear();
                    	dataQueueLock.unlock();
                    	
                    	connectionReady = false;

						if(gatt.getDevice() != null && gatt.getDevice().getAddress().equals(connectedDevice.getmAddress()) && gatt.getDevice().getName().equals(connectedDevice.getmName())){
							if(internalCallback != null){
								internalCallback.onDisconnect();
							}
						}

                    	setDevStatus(0);
                    }
                }else{
					// Any other status/state pair is treated as an error. The link is dropped and
					// closed, and the failure or disconnect is reported by state as above, without
					// a status update.
					gatt.disconnect();

					gatt.close();
					if(cmdState == 2 || cmdState == 3){

						if(gatt.getDevice() != null && gatt.getDevice().getAddress().equals(pendingDevice.getmAddress()) && gatt.getDevice().getName().equals(pendingDevice.getmName())){
							if(internalCallback != null){
								internalCallback.onFailToConnect();
							}
						}
					}else if(cmdState == 4){

						if(gatt.getDevice() != null && gatt.getDevice().getAddress().equals(connectedDevice.getmAddress()) && gatt.getDevice().getName().equals(connectedDevice.getmName())){
							if(internalCallback != null){
								internalCallback.onDisconnect();
							}
						}
					}

				}
            }

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				Logger.i("BSBandCore", "onServicesDiscovered");
				// The device check is repeated because discovery can finish after the pending
				// device has changed.
				if(gatt.getDevice() != null && (pendingDevice == null || !gatt.getDevice().getAddress().equals(pendingDevice.getmAddress()) ||
						!gatt.getDevice().getName().equals(pendingDevice.getmName()))) {

					gatt.disconnect();
				}else {

					if (status == BluetoothGatt.GATT_SUCCESS) {

						// look up the band's characteristics and enable their notifications
						boolean hasService = false;
						boolean hasNotifyChar = false;
						for (BluetoothGattService gattService : gatt.getServices()) {
							Logger.i("BSBandCore", "----- service uuid : " + gattService.getUuid().toString());
							if (gattService.getUuid().equals(serviceUuid2)) {
								hasService = true;
							}
							List<BluetoothGattCharacteristic> gattChara = gattService.getCharacteristics();
							for (BluetoothGattCharacteristic g : gattChara) {
								Logger.i("BSBandCore", "        chara uuid : " + g.getUuid().toString());
								if (g.getUuid().equals(notifyCharUuid2)) {
									BSBandCore.this.gatt.setCharacteristicNotification(g, true);
									notifyChar = g;
									hasNotifyChar = true;
								}

								if (g.getUuid().equals(writeCharUuid)) {
									Logger.i("BSBandCore", "        RECV chara uuid : " + g.getUuid().toString());
									// register for notifications and enable them through the client descriptor
									BSBandCore.this.gatt.setCharacteristicNotification(g, true);
									BluetoothGattDescriptor descriptor = g.getDescriptor(descriptorUuid);

									String property = BleUtils.getCharPropertie(g.getProperties());
									Logger.d("BSBandCore", "\t\t\t--->property = " + property);
									// NOTIFY is checked first, so it wins when both NOTIFY and
									// INDICATE are offered.
									if (property.contains("NOTIFY")) {
										Logger.d("BSBandCore", "\t\t\t--->Bind Recv = NOTIFY");
										descriptor.setValue(
												BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
									} else if (property.contains("INDICATE")) {
										Logger.d("BSBandCore", "\t\t\t--->Bind Recv = INDICATE");
										descriptor.setValue(
												BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
									}
									// setCharacteristicNotification only acts locally. Writing
									// this descriptor is what makes the band start sending.
									gatt.writeDescriptor(descriptor);
									connected = true;

								}
								if (g.getUuid().equals(notifyCharUuid)) {
									Logger.i("BSBandCore", "       SEND  chara uuid : " + g.getUuid().toString());
									String property = BleUtils.getCharPropertie(g.getProperties());
									Logger.d("BSBandCore", "\t\t\t--->property = " + property);
									// Write-without-response is preferred when offered. Otherwise
									// the write type is left as the characteristic reports it.
									if (property.contains("WRITE_NO_RESPONSE")) {
										Logger.d("BSBandCore", "\t\t\t--->Bind Send = WRITE_TYPE_NO_RESPONSE");
										g.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
									} else if (property.contains("WRITE_WITH_RESPONSE")) {
										Logger.d("BSBandCore", "\t\t\t--->Bind Send = WRITE_TYPE_DEFAULT");
										g.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
									}


                                    sendCharacteristic = g;
                                    isReady = true;
                                }
                            }
                        }

                        // Both the receive subscription and the send characteristic must be found.
                        // Otherwise the link is dropped, and in state 2 the failure is reported.
                        if (isReady && connected && sendCharacteristic != null) {
							Logger.i("BSBandCore", "----- connect ok -----");
							setDevStatus(3);
                            // onConnect fires even when this is false. connectionReady also needs
                            // serviceUuid2 and notifyCharUuid2 to be present.
                            connectionReady = hasService && hasNotifyChar;
							if(internalCallback != null){
								internalCallback.onConnect();
							}
                        } else {
                            gatt.disconnect();

							if(cmdState == 2){
								if(internalCallback != null){
									setDevStatus(0);
									internalCallback.onFailToConnect();
								}
							}

                        }
                    } else {
                        gatt.disconnect();
                    }
                }
            }
        };
    }

    private static boolean checkFrameHeadA(byte[] r) {
		if (r == null){
			return false;
		}
		if (r.length != ackPatternFD.length) {
			return false;
		}
		
		int patternLength = ackPatternFD.length;
		
		
		for(int index = 0; index < patternLength; index ++){
			// Bytes are masked to 0..255 on both sides so the comparison does not depend on sign
			// extension.
			if((r[index] & 0xFF) != (ackPatternFD[index] & 0xFF)){
				return false;
			}
		}
		return true;
	}
	
	private static boolean checkFrameHeadB(byte[] result) {

		if (result == null || result.length != ackPatternFA.length) {
			return false;
		}
		int patternLength = ackPatternFA.length;
		boolean b = true;

		for(int index = 0; index < patternLength; index ++){
			if((result[index] & 0xff) != (ackPatternFA[index] & 0xff)){
				b = false;
				break;
			}
		}

		return b;
	}

	 private static boolean checkSleepHead_B(byte[] result) {
		
		if (result == null || result.length != ackPatternFB.length) {
			return false;
		}
		int patternLength = ackPatternFB.length;
		boolean b = true;

		Logger.i("BSBandCore", "checkSleepHead_B--->" + Logger.toHex(result, "Head"));

		for(int index = 0; index < patternLength; index ++){
			if((result[index] & 0xff) != (ackPatternFB[index] & 0xff)){
				b = false;
				break;
			}
		}
		return b;
	}

	/**
	 * With no cached id this returns 00 00 and leaves the cache null. Otherwise the id is
	 * incremented before encoding, e.g. a cached 5 yields the bytes for 6.
	 */
	private byte [] nextFrameIndexBytes(){
		byte [] b;

		if(cachedId == null){
			b = new byte [] {0x00, 0x00};
		}else{
			cachedId += 1;
			b = intToBytes(cachedId);
		}
		return b;
	}

	/**
	 * Requests health packets one by one until packetIndex reaches expectedSequence, parsing each
	 * reply before asking for the next. Each further packet adds one level of recursion.
	 */
	private void requestHealthData() throws CmdException {

		// request packet: 0xAA 0x11, length 0x02, then the two-byte packet index
		ArrayList<Byte> healthData = new ArrayList<>();
		byte descriptor = (byte)0xAA;
		healthData.add(descriptor);
		healthData.add((byte)0x11);
		healthData.add((byte)0x02);

		// The index goes out high byte first, e.g. packetIndex 0x0102 gives AA 11 02 01 02 before
		// the checksum.
		byte index1 = (byte)(packetIndex & 0xFF);
		byte index2 = (byte)(packetIndex >> 8 & 0xFF);

		healthData.add(index2);
		healthData.add(index1);

		CmdItem.appendChecksum(healthData);

		// The index advances before sending, so a failed or missing reply still uses up that
		// index.
		packetIndex+=1;


		CmdItem item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, healthData, 5000);

		// A null item means the send was refused because there was no connection.
		if (item == null) {

			mainHandler.post(new Runnable() {
				@Override
				public void run() {

					if(healthDataListener != null){

						healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,null,null);
					}
				}
			});
			return;
		}else{

			if(item.isSuccess()){
				try {
					// parse the reply into the health data lists
					ArrayList<Byte> infoData = item.getPayload();
					byte header1 = (byte)(infoData.get(0) & 0xFF);
					byte header2 = (byte)(infoData.get(1) & 0xFF);


					// AA 91 is the header expected in reply to the AA 11 request. Anything else is
					// reported as incorrect data.
					if(header1 == (byte)0xAA && header2 == (byte)0x91){
						boolean valid = parseDataDetail(item.getPayload());
						// With expectedSequence 3, indexes 0, 1 and 2 are requested. Success is
						// posted after the third reply parses as valid.
						if(packetIndex < expectedSequence){
							requestHealthData();
							return;
						}else if(packetIndex == expectedSequence){
							if(valid) {

								mainHandler.post(new Runnable() {
									@Override
									public void run() {

										// connectLock is held while the listener is called, so the
										// callback cannot overlap code that takes the same lock.
										connectLock.lock();
										if (healthDataListener != null) {
											healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, sportsDataList, sleepDataList);
										}
										connectLock.unlock();

									}
								});
								return;
							}
						}
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {

							if(healthDataListener != null){

								healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,null,null);
							}
						}
					});

				} catch (ParseException e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {

							if(healthDataListener != null){

								healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,null,null);
							}
						}
					});
				}
			}

			mainHandler.post(new Runnable() {
				@Override
				public void run() {

					if(healthDataListener != null){

						healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,null,null);
					}
				}
			});
			return;
		}
	}

	/**
	 * Synchronized so only one command frame is built and in flight per instance. Returns null
	 * when not connected, which callers read as device-not-connected. params needs at least two
	 * entries: subtype and param3.
	 */
	synchronized CmdItem sendCmdList(byte categoryID,
 							 byte params[],
							 byte param4,
							 byte param5,
							 ArrayList<Byte> dataList,
							 int timeout) throws CmdException {

		// only send while connected
		if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {

			return null;

		}
		byte opcode = categoryID;
		byte [] frame;

		CmdItem mCmdItem = new CmdItem();
		mCmdItem.setOpcode(opcode);
		// cmdType is always 0
		mCmdItem.setCmdType((byte)0x00);
		mCmdItem.setSubType(params[0]);
		mCmdItem.setParam3(params[1]);
		mCmdItem.setParam4(param4);
		mCmdItem.setParam5(param5);
		mCmdItem.setPayload(dataList);
		// Without devFunc the frame is built with protocol byte 0x00.
		mCmdItem.buildFrame(devFunc != null? devFunc.commProtocol : (byte)0x00);

		frame = mCmdItem.getFrame();

		CmdItem cmdItem = sendAndParse(frame, true, timeout);
		return cmdItem;
	}

	/**
	 * Same as sendCmdList, but the payload is given as a raw byte array.
	 */
	synchronized CmdItem sendCmdBytes(byte categoryID,
									byte params[],
									byte param4,
									byte param5,
									byte dataBytes[],
									int timeout) throws CmdException {

		// only send while connected
		if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {

			return null;

		}
		byte opcode = categoryID;
		byte [] frame;

		CmdItem mCmdItem = new CmdItem();
		mCmdItem.setOpcode(opcode);
		// cmdType is always 0
		mCmdItem.setCmdType((byte)0x00);
		mCmdItem.setSubType(params[0]);
		mCmdItem.setParam3(params[1]);
		mCmdItem.setParam4(param4);
		mCmdItem.setParam5(param5);
		mCmdItem.setPayloadBytes(dataBytes);
		mCmdItem.buildFrame(devFunc != null? devFunc.commProtocol : (byte)0x00);

		frame = mCmdItem.getFrame();

		CmdItem cmdItem = sendAndParse(frame, true, timeout);
		return cmdItem;
	}

	/**
	 * While scanning, the searching status overrides the stored device status.
	 */
	BSBluetoothDevice.BSDeviceStatus getDeviceStatus() {

		if(cmdState == STATE_SCANNING) {
			return	BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_SEARCHING ;
		}else{

			return deviceStatus;
		}

	}


	/**
	 * Returns the reply payload only on success. Remote mode, empty input, a thrown CmdException
	 * and a failed reply all return null, so callers cannot tell them apart.
	 */
	synchronized  ArrayList<Byte> sendCmdForData(ArrayList<Byte> dataList, int timeout){
		final ArrayList<Byte> emptyResponse = null;

		if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
		{
			return emptyResponse;
		}

		if (dataList == null || dataList.isEmpty()) {

			return emptyResponse;
		}

		CmdItem rawSend;
		try {
			rawSend = sendCommand((byte)0x01, (byte)0x01, (byte)0x04, dataList, timeout);
		} catch (CmdException e) {
			e.printStackTrace();
			return emptyResponse;
		}
		if(rawSend != null && rawSend.isSuccess()){

			return rawSend.getPayload();
		}else{

			return emptyResponse;
		}
	}


	/**
	 * Runs on the executor and always delivers its result through mainHandler. Exception types
	 * other than the two handled produce no callback.
	 */
	synchronized void requestAtr(final int timeout, final BSAtrInternalListener listener){

		executor.execute(new Runnable() {
			@Override
			public void run() {
				if(!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
				{
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(listener != null){
								listener.onATR_Async(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);}
						}
					});
					return;
				}

				CmdItem rawSend;

				try {

					// The ATR request carries no payload.
					rawSend = sendCommand((byte)0x01,
							(byte)0x01,
							(byte)0x03,
							(ArrayList)null,
							timeout);
				} catch (CmdException e) {
					e.printStackTrace();
					switch (e.getExceptionType()){
						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if(listener != null){
										listener.onATR_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);}
								}
							});
							break;
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if(listener != null){
										listener.onATR_Async(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);}
								}
							});
							break;
						default:
							break;
					}
					return;
				}
				final CmdItem rawCmd = rawSend;
				// A null item means the send was refused because there was no connection.
				if(rawCmd == null){

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(listener != null){
								listener.onATR_Async(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);}
						}
					});
				}else if(rawCmd.isSuccess()){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(listener != null){
								listener.onATR_Async(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, rawCmd.getPayload());}
						}
					});
				}else{
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(listener != null){
								listener.onATR_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);}
						}
					});
				}
			}
		});
	}

}
