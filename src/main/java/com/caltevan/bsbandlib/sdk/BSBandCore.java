/*
 * Runs one Bluetooth LE wristband link: scanning, GATT connection and service discovery, binding,
 * and a set of request/reply commands whose results are posted to the main thread. Each command
 * builds a payload list and calls sendCommand. That stamps a two-byte frame index from
 * nextFrameIndexBytes and calls sendCmdList or sendCmdBytes, which build a CmdItem frame;
 * sendAndParse then escapes it, writes it in 20-byte chunks through sendBytes, and spins in
 * waitForCmd until onDataReceived publishes a decoded reply in decodedPacket. cmdState, deviceMode
 * (under modeLock), dataQueue and the volatile handshake flags are shared by the GATT callback
 * thread, the executors and the main handler. init must run before any call that touches the
 * handler, adapter, queues or locks.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.caltevan.bsbandlib.cmd.DotMatrixEncoder;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import com.caltevan.bsbandlib.utils.AttrUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import com.caltevan.bsbandlib.utils.BleUtils;
import java.util.List;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import java.util.Date;
import android.text.format.Time;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

/**
 * 类说明：核心类，负责与设备进行交互
 */

public class BSBandCore {

   /**
    * Values held by cmdState: 0 disconnected, 1 scanning (getDeviceStatus then reports searching),
    * 2 connecting (set by connect, under the name CMD_TYPE_WRITE), 3 services found and channel
    * usable, 4 bound after bindDevice succeeds. sendBytes, waitForCmd and getConnectionStatus
    * accept only 3 and 4, so commands can run before binding, which is what bindDevice and
    * checkDeviceType rely on.
    */
   static final int STATE_DISCONNECTED = 0;
   static final int STATE_SCANNING = 1;
   static final int CMD_TYPE_WRITE = 2;
   static final int STATE_CONNECTED = 3;
   static final int STATE_BOUND = 4;
   private static final String TAG = "BSBandCore";
   private static final int FLAG_OFF = 0;
   private static final int FLAG_ON = 1;
   /**
    * Reply wait used by getFirmVersion. The wait for all chunks of a write to complete inside
    * sendBytes uses its own literal 3000 ms, so one command can block for roughly 3 s of write
    * time plus this value.
    */
   private static final int ACK_TIMEOUT_MS = 3000;
   private static final int MODE_ONE = 1;
   private static final int MODE_TWO = 2;
   static final byte[] ENCRYPT_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * These static UUIDs are filled by the constructor from BSBandJniHelper configuration and
    * matched in onServicesDiscovered. notifyCharUuid is read from the SEND key and becomes
    * sendCharacteristic, while writeCharUuid is read from the RECV key and is the characteristic
    * whose notifications are enabled through descriptorUuid. serviceUuid2 and notifyCharUuid2 only
    * decide connectionReady and notifyChar.
    */
   static UUID serviceUuid = null;
   static UUID serviceUuid2 = null;
   static UUID notifyCharUuid = null;
   static UUID writeCharUuid = null;
   static UUID descriptorUuid = null;
   static UUID notifyCharUuid2 = null;
   /**
    * Six-byte record markers used while parsing health data. isHeadFrame compares only the upper
    * nibble of each byte with the F0 pattern, so any byte from 0xF0 to 0xFF passes; isSportHead
    * needs six 0xFE bytes, and the sleep checks need six 0xFA, 0xFB or 0xFD bytes, each variant
    * also setting protocolVersion.
    */
   private static final byte[] ackPatternF0 = {-16, -16, -16, -16, -16, -16};
   private static final byte[] ackPatternFE = {-2, -2, -2, -2, -2, -2};
   private static final byte[] ackPatternFD = {-3, -3, -3, -3, -3, -3};
   private static final byte[] ackPatternFA = {-6, -6, -6, -6, -6, -6};
   private static final byte[] ackPatternFB = {-5, -5, -5, -5, -5, -5};

   /**
    * Created lazily by getInstance; the Context given on the first call is kept, and the Context
    * argument of later calls is ignored.
    */
   private static BSBandCore instance;
   /**
    * Created in init on the main Looper. Almost every listener result is posted through it, so
    * callers see results on the UI thread unless a method offers a flag to call back on the worker
    * thread.
    */
   Handler mainHandler;
   private BluetoothAdapter bluetoothAdapter;
   /**
    * Set during service discovery. sendBytes writes the first chunk of a frame here, and
    * onCharacteristicWrite writes each remaining queued chunk to the same characteristic.
    */
   private BluetoothGattCharacteristic sendCharacteristic;
   private ReentrantLock connectLock;
   /**
    * True when discovery found both serviceUuid2 and the notifyCharUuid2 characteristic. It is
    * cleared when a bound link drops or Bluetooth is found switched off; no command in this class
    * checks it.
    */
   boolean connectionReady;
   BSBluetoothDevice connectedDevice;
   private Context context;
   /**
    * Read and written only under modeLock through getDeviceMode and setDeviceModeValue. While it
    * is MODE_REMOTE, onDataReceived turns incoming frames into remote events instead of replies,
    * and most commands refuse to run.
    */
   DeviceMode deviceMode;
   BSDevFuncManager.BSDevFunc devFunc;
   /**
    * Starts at 2003 and is overwritten by parseDataDetail with 2001, 2002 or 2003 depending on
    * which sleep head pattern it meets.
    */
   int protocolVersion;
   private BluetoothManager bluetoothManager;
   /**
    * Assigned on the main thread by the Runnable that connect posts, so it can still hold the
    * previous link's object for a short time after connect returns.
    */
   private BluetoothGatt gatt;
   /**
    * connected and isReady are both cleared by connect and both must be set by
    * onServicesDiscovered before the link counts as established.
    */
   private boolean connected;
   private boolean isReady;
   private boolean isRunning;
   /**
    * The characteristic matching notifyCharUuid2, found during discovery; getWeChatAddress reads
    * it directly.
    */
   private BluetoothGattCharacteristic notifyChar;
   /**
    * Current link state using the values described at STATE_DISCONNECTED. setDevStatus is the only
    * writer and also updates deviceStatus and the device references to match.
    */
   private int cmdState;
   private BSBluetoothDevice.BSDeviceStatus deviceStatus;
   /**
    * Base for frame indices. While null every frame carries index 00 00; once switchSE or
    * setWorkMode stores a value from a device reply, each frame uses the next number. Disconnect
    * and bound transitions reset it to null.
    */
   private Integer cachedId;
   /**
    * Stored by the public requestHealthData and used by the private recursive one, so a second
    * health request replaces the listener of one still running.
    */
   private BSGetHealthDataInternalListener healthDataListener;
   private ReentrantLock cmdLock;
   /**
    * cmdQueue is only ever cleared. dataQueue holds the 20-byte chunks of the frame being written,
    * after the first; onCharacteristicWrite removes them one at a time under dataQueueLock.
    */
   private ArrayList<CmdItem> cmdQueue;
   private ArrayList<byte[]> dataQueue;
   private ReentrantLock cmdQueueLock;
   private ReentrantLock dataQueueLock;
   private ReentrantLock dataLock;
   private ArrayList<byte[]> rawRecvQueue;
   private ArrayList<byte[]> sendQueue;
   private ArrayList<byte[]> frameCache;
   private ArrayList<BSSportsData> sportsDataList;
   private ArrayList<BSSleepData> sleepDataList;
   /**
    * Single thread that runs onDataReceived, so recvBuffer is only ever touched by one thread and
    * notification chunks are reassembled in arrival order.
    */
   private ExecutorService healthExecutor;
   private BluetoothAdapter.LeScanCallback leScanCallback;
   private BSBandInternalCallback internalCallback;
   private BSBandCache bandCache;
   /**
    * sendExecutor serves sendAsync and executor serves the other asynchronous commands. They are
    * separate threads, but sendCommand is synchronized on this object, so only one command is on
    * the link at a time.
    */
   private ExecutorService sendExecutor;
   private ReentrantLock modeLock;
   /**
    * Set by onCharacteristicWrite once the last queued chunk has been written; sendBytes spins on
    * it. It signals that the write finished, not that the device replied.
    */
   private volatile boolean responseReceived;
   /**
    * Set on each successful chunk write; sendBytes uses it to restart its 3 s timer, so a long
    * frame only times out when a single chunk stalls.
    */
   private volatile boolean progressFlag;
   /**
    * Complete unescaped frame handed from the receive thread to waitForCmd, which takes it and
    * sets it back to null.
    */
   private volatile byte[] decodedPacket;
   /**
    * Bytes collected since the last 0xC0 start marker; replaced when a new start arrives.
    */
   private byte[] recvBuffer;
   /**
    * packetIndex is the next health-data packet to request, expectedSequence and expectedLength
    * are the packet count the device announced; the recursive request stops when packetIndex
    * reaches expectedSequence.
    */
   private int packetIndex;
   private int expectedSequence;
   private int expectedLength;
   /**
    * Value read from notifyChar; written by onCharacteristicRead only while readMode is 1, and
    * polled by getWeChatAddress.
    */
   private byte[] lastCmdBytes;
   /**
    * Set by enterRemoteMode before the mode command is sent; onDataReceived reports click events
    * to it while in remote mode.
    */
   private BSRemoteEventListener remoteEventListener;
   private BluetoothGattCallback gattCallback;
   /**
    * 1 only while getWeChatAddress is waiting for a read, so reads at other times do not overwrite
    * lastCmdBytes.
    */
   private int readMode;
   private Thread scanThread;
   private ScanRunnable scanTask;
   private ReentrantLock scanLock;
   /**
    * Device asked for in connect. Connection and discovery callbacks compare the link's address
    * and name with it and drop any other device; setDevStatus copies it into connectedDevice.
    */
   private BSBluetoothDevice pendingDevice;
   ExecutorService executor;

   /**
    * 战士说明：单例模式，私有的构造方法
    */
   private BSBandCore(Context ctx) {
      // Starts disconnected in normal command mode with protocolVersion 2003. Only the two
      // executors and modeLock are created here; the handler, adapter, queues and the other locks
      // wait for init.
      connected = false;
      isReady = false;
      isRunning = false;
      cmdState = 0;
      deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
      cachedId = null;
      deviceMode = DeviceMode.MODE_NORMAL_CMD;
      connectionReady = false;
      readMode = 0;
      scanThread = null;
      scanTask = null;
      scanLock = null;
      responseReceived = false;
      progressFlag = false;
      connectedDevice = null;
      pendingDevice = null;
      decodedPacket = null;
      recvBuffer = null;
      devFunc = null;
      packetIndex = 0;
      expectedSequence = 0;
      expectedLength = 0;
      protocolVersion = 2003;
      lastCmdBytes = null;
      remoteEventListener = null;
      context = ctx;
      sendExecutor = Executors.newSingleThreadExecutor();
      executor = Executors.newSingleThreadExecutor();
      modeLock = new ReentrantLock();
      // UUID.fromString throws IllegalArgumentException for a string that is not a UUID, so a bad
      // configuration value makes construction fail.
      serviceUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfig(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_DEVICE_UUID));
      serviceUuid2 = UUID.fromString(BSBandJniHelper.getInstance().getConfig(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_WECHAT_UUID));
      notifyCharUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfig(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_SEND_UUID));
      writeCharUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfig(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_RECV_UUID));
      descriptorUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfig(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_RECV_DESCRIPTOR_UUID));
      notifyCharUuid2 = UUID.fromString(BSBandJniHelper.getInstance().getConfig(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_WECHAT_RECV_UUID));
   }


   /**
    * 战士说明：单例模式获取实例
    */
   static BSBandCore getInstance(Context ctx) {
      // No locking around the check, so the first call should come from a single thread.
      if(instance == null) {
         instance = new BSBandCore(ctx);
      }
      return instance;
   }

   /**
    * Both overloads are synchronized, and the frame index is taken inside the lock, so indices
    * follow the order in which frames are actually sent. sendCommand's cmd_type becomes the frame
    * opcode, cmd_id param4 and type param5.
    */
   private synchronized CmdItem sendCommand(byte cmd_type, byte cmd_id, byte type, ArrayList<Byte> data, int timeout) throws CmdException {
      byte[] index_bytes = nextFrameIndexBytes();
      return sendCmdList(cmd_type, index_bytes, cmd_id, type, data, timeout);
   }

   /**
    * Same as the list overload, but the payload goes to CmdItem.setPayloadBytes as a raw array.
    */
   private synchronized CmdItem sendCommand(byte cmd_type, byte cmd_id, byte type, byte[] data, int timeout) throws CmdException {
      byte[] index_bytes = nextFrameIndexBytes();
      return sendCmdBytes(cmd_type, index_bytes, cmd_id, type, data, timeout);
   }


   /**
    * Returns null when sendBytes refuses because the link is not ready. An empty frame or a write
    * that stalls for 3 s surfaces as CmdException; otherwise the result is whatever waitForCmd
    * decodes within timeout ms. is_write true escapes the frame and wraps it in 0xC0 bytes.
    */
   private CmdItem sendAndParse(byte[] packet, boolean is_write, int timeout) throws CmdException {
      if(!sendBytes(packet, is_write)) {
         return null;
      }
      return waitForCmd(timeout);
   }


   /**
    * Turns text into bytes for the band's display. DotMatrixEncoder returns a bitmap with at least
    * 16 rows; columns are padded with zeros to a multiple of 16, then each column yields one byte
    * from rows 0 to 7, followed by one byte per column from rows 8 to 15. A 20-column bitmap pads
    * to 32 columns and gives 64 bytes: 32 upper-half bytes, then 32 lower-half bytes.
    */
   private ArrayList<Byte> getDotMatrix(String s_dianzhen) {
      s_dianzhen.length();
      final ArrayList<Byte> byteList = new ArrayList<>();
      Logger.debug(TAG, "getDianZhen--->" + s_dianzhen);
      byte[][] matrix = new DotMatrixEncoder(context).encode(s_dianzhen);
      // Despite the variable name this is the column count; the remainder decides how many zero
      // columns to add, for example 20 % 16 = 4 means 12 extra columns.
      int matrixHeight = matrix[0].length;
      int extraBytes = matrixHeight % 16;
      byte[][] data_extra;
      // A width already divisible by 16 skips padding entirely, including an empty bitmap of width
      // 0, which yields an empty list.
      if(extraBytes != 0) {
         data_extra = new byte[16][16 - extraBytes];
         for(int i = 0; i < 16; ++i) {
            for(int j = 0; j < 16 - extraBytes; ++j) {
               data_extra[i][j] = 0;
            }
         }
         // Copies every row into a wider array so the padding sits to the right of the drawn
         // columns.
         byte[][] data = new byte[16][matrix[0].length + 16 - extraBytes];
         for(int i = 0; i < 16; ++i) {
            System.arraycopy(matrix[i], 0, data[i], 0, matrix[i].length);
            System.arraycopy(data_extra[i], 0, data[i], matrix[i].length, data_extra[i].length);
         }
         matrix = data;
      }
      for(int column = 0; column < matrix[0].length; ++column) {
         int byteValue = 0;
         // Row r sets bit r of the column's byte. A column whose cells are 1 in rows 0 and 3 and 0
         // elsewhere gives 1 + 8 = 9; the & 0xFF keeps each term within one byte.
         for(int row = 7; row >= 0; --row) {
            byteValue = byteValue + ((matrix[row][column] << row) & 0xFF);
         }
         byteList.add((byte) byteValue);
      }
      for(int column = 0; column < matrix[0].length; ++column) {
         int byteValue = 0;
         // Rows 8 to 15 are shifted down by 8, so row 8 becomes bit 0 of the second byte for that
         // column.
         for(int row = 15; row >= 8; --row) {
            byteValue = byteValue + ((matrix[row][column] << (row - 8)) & 0xFF);
         }
         byteList.add((byte) byteValue);
      }
      Logger.debug(TAG, "getDianZhen--->" + matrix.length + " " + matrix[0].length + " " + byteList.size());
      return byteList;
   }

   /**
    * Runs a command on sendExecutor and reports through the callback. A timeout maps to
    * CMD_STATUS_CMD_TIMEOUT and a parameter error to CMD_STATUS_SEND_INFO_INCORRECT; other
    * exception types end with no callback. A null result means not connected. success_flag true
    * posts the outcome to the main thread, false calls back on the executor thread.
    */
   private void sendAsync(final byte cmd_type, final byte cmd_id, final byte type, final ArrayList<Byte> data, final int timeoutMs, final BSCmdCallback callback, final boolean success_flag) {
      sendExecutor.execute(new Runnable() {
         @Override
         public void run() {
            CmdItem response = null;
            try {
               response = sendCommand(cmd_type, cmd_id, type, data, timeoutMs);
            } catch(CmdException ex) {
               ex.printStackTrace();
               switch(ex.getType()) {
                  case EXCEPTION_TYPE_TIMEOUT:
                     if(callback != null) {
                        callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                     }
                     return;
                  case EXCEPTION_TYPE_PARAMS_ERROR:
                     if(callback != null) {
                        callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                     }
                     return;
                  default:
                     return;
               }
            }
            final CmdItem item = response;
            Logger.debug(TAG, "cmd == null " + (item == null));
            if(success_flag) {
               mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     if(item == null) {
                        callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                     } else {
                        callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, item);
                     }
                  }
               });
            } else if(item == null) {
               callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
            } else {
               callback.onCmdResponse(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, item);
            }
         }
      });
   }

   /**
    * Used by ScanRunnable on every cycle; the stop comes first so the same callback can be
    * registered again.
    */
   private void restartLeScan(final BluetoothAdapter.LeScanCallback leScanCallback) {
      bluetoothAdapter.stopLeScan(leScanCallback);
      bluetoothAdapter.startLeScan(leScanCallback);
   }


   /**
    * Asks for the firmware version with payload AA 02 00 plus CmdItem.appendChecksum. A valid
    * reply begins AA 82 03 followed by three version bytes; every other outcome reports -1 for all
    * three numbers. All results are posted to the main thread.
    */
   private void getFirmVersion(final BSGetFirmVersionInternalListener listener) {
      executor.execute(new Runnable() {
         @Override
         public void run() {
            // Commands are refused while the band is in remote mode, because replies would then be
            // routed to the remote listener instead of waitForCmd.
            if(DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()) == false) {
               mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     if(listener != null) {
                        listener.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, -1, -1, -1);
                     }
                  }
               });
               return;
            }
            ArrayList<Byte> data = new ArrayList<>();
            data.add((byte) 0xAA);
            data.add((byte) 2);
            data.add((byte) 0);
            CmdItem.appendChecksum(data);
            CmdItem response_item = null;
            try {
               // Opcode 1, param4 0, param5 4 is the combination used by most payload commands in
               // this class.
               response_item = sendCommand((byte) 1, (byte) 0, (byte) 0x04, data, ACK_TIMEOUT_MS);
            } catch(CmdException ex) {
               ex.printStackTrace();
               switch(ex.getType()) {
                  case EXCEPTION_TYPE_TIMEOUT:
                     mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           if(listener != null) {
                              listener.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, -1, -1, -1);
                           }
                        }
                     });
                     return;
                  case EXCEPTION_TYPE_PARAMS_ERROR:
                     mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           if(listener != null) {
                              listener.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, -1, -1, -1);
                           }
                        }
                     });
                     return;
                  default:
                     return;
               }
            }
            final CmdItem cmd_res = response_item;
            // A null result means sendCmdList or sendBytes found no usable link.
            if(response_item == null) {
               mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     if(listener != null) {
                        listener.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, -1, -1, -1);
                     }
                  }
               });
            } else {
               Logger.info("BSBandCore", "onCmdRes--->" + (cmd_res == null ? "" : Logger.listToHexString(cmd_res.getPayload(), "version")));
               // The char literals compare as ints 0xAA and 0x82. A reply AA 82 03 01 02 05 is
               // reported as version 1, 2, 5. The reply's second byte is the request's 0x02 with
               // the high bit set.
               if(cmd_res.isSuccess() && (cmd_res.getPayload().get(0) & 255) == '\u00aa' && (cmd_res.getPayload().get(1) & 255) == '\u0082' && (cmd_res.getPayload().get(2) & 255) == 3) {
                  int high = cmd_res.getPayload().get(3) & 255;
                  int middle = cmd_res.getPayload().get(4) & 255;
                  int low = cmd_res.getPayload().get(5) & 255;
                  mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        if(listener != null) {
                           listener.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, high, middle, low);
                        }
                     }
                  });
                  return;
               }
               mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     if(listener != null) {
                        listener.onGetFirmVersion(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, -1, -1);
                     }
                  }
               });
            }
         }
      });
   }

   /**
    * Enum constants are shared singletons, so code is stored on the constant itself and persists;
    * exitRemoteMode later sends whatever code the current constant holds.
    */
   private void setDeviceModeValue(DeviceMode deviceMode, byte mode) {
      modeLock.lock();
      BSBandCore.this.deviceMode = deviceMode;
      BSBandCore.this.deviceMode.code = mode;
      modeLock.unlock();
   }

   /**
    * Writes a whole frame and waits for the writes to finish, not for the reply. The frame is
    * split into 20-byte chunks: the first is written here, the rest go to dataQueue for
    * onCharacteristicWrite to write one by one. The spin loop ends when the last write completes,
    * and times out only after 3 s pass with no successful chunk write.
    */
   private boolean sendBytes(byte[] data, boolean is_write) throws CmdException {
      // Without a GATT object, a send characteristic and state 3 or 4 the call returns false,
      // which sendAndParse turns into a null result that callers report as not connected.
      if(gatt == null || //
            isReady == false || //
            sendCharacteristic == null || //
            (cmdState != STATE_CONNECTED && cmdState != STATE_BOUND)) {
         return false;
      }
      Logger.debug(TAG, "sendBytes");
      // Checked after the link test, so an empty frame on a dead link still returns false rather
      // than throwing.
      if(data == null || data.length == 0) {
         throw new CmdException(CmdException.CmdExceptionType.EXCEPTION_TYPE_PARAMS_ERROR);
      }
      // Escaping can lengthen the frame: each 0xC0 or 0xDB becomes two bytes and two 0xC0
      // delimiters are added, so the chunk count is computed afterwards.
      if(is_write) {
         data = escapeFrame(data);
      }
      Logger.debug(TAG, Logger.toHexString(data, "Send"));

      int length = data.length;
      // Ceiling of length / 20. A 45-byte escaped frame gives count 3, chunks of 20, 20 and 5
      // bytes.
      int count = (int) Math.ceil(length / 20f);
      // Both flags are cleared before the first write so values left by the previous frame cannot
      // end this wait early.
      progressFlag = false;
      responseReceived = false;
      long beginTs;

      // Multi-chunk path: chunks after the first must already be queued before the first write,
      // because its completion callback immediately pulls the next chunk.
      if(count > 1) {
         byte[] first = null;
         for(int i = 0; i < count; i++) {
            int size = length - i * 20 > 20 ? 20 : length - i * 20;
            byte[] current = Arrays.copyOfRange(data, i * 20, i * 20 + size);
            if(i == 0) {
               first = Arrays.copyOf(current, current.length);
            } else {
               // The lock is taken per chunk because the GATT callback thread removes from the
               // same list.
               dataQueueLock.lock();
               dataQueue.add(current);
               dataQueueLock.unlock();
            }
         }
         beginTs = SystemClock.elapsedRealtime();
         Logger.debug(TAG, Logger.toHexString(first, "send detail"));
         sendCharacteristic.setValue(first);
         gatt.writeCharacteristic(sendCharacteristic);
      } else {
         byte[] temp = Arrays.copyOf(data, length);
         beginTs = SystemClock.elapsedRealtime();
         Logger.debug(TAG, Logger.toHexString(temp, "send detail"));
         sendCharacteristic.setValue(temp);
         gatt.writeCharacteristic(sendCharacteristic);
      }

      // Busy-waits on the volatile flags; each progress report restarts the 3 s window, so a
      // 10-chunk frame can take well over 3 s as long as each chunk completes in time.
      while(!responseReceived && SystemClock.elapsedRealtime() - beginTs < 3000) {
         if(progressFlag) {
            progressFlag = false;
            beginTs = SystemClock.elapsedRealtime();
         }
      }

      // Leftover chunks are discarded so the next frame does not start with another frame's data.
      if(responseReceived == false) {
         dataQueueLock.lock();
         dataQueue.clear();
         dataQueueLock.unlock();
         throw new CmdException(CmdException.CmdExceptionType.EXCEPTION_TYPE_TIMEOUT);
      }

      return true;
   }


   //将整型拆分为两个字节的byte数组
   static byte[] intToBytes(int i) {
      // Big-endian encoding of the low 16 bits: 0x1234 gives {0x12, 0x34}, 300 gives {0x01, 0x2C},
      // and 65536 wraps to {0x00, 0x00}.
      byte[] abyte = new byte[2];
      abyte[1] = (byte) (0xff & i);
      abyte[0] = (byte) ((0xff00 & i) >> 8);
      return abyte;
   }


   /**
    * 开启扫描
    */
   private void startLeScan(BluetoothAdapter.LeScanCallback leScanCallback) {
      bluetoothAdapter.startLeScan(leScanCallback);
   }

   /**
    * Reassembles notification chunks into frames delimited by 0xC0. A chunk that begins with 0xC0
    * and has more bytes starts a new buffer; other chunks are appended only when a buffer exists.
    * Once the buffer has at least 9 bytes and ends in 0xC0 it is unescaped and either handed to
    * waitForCmd through decodedPacket or, in remote mode, turned into a click event.
    */
   private void onDataReceived(byte[] data_recv) {
      // Runs on healthExecutor, one chunk at a time in arrival order.
      if(data_recv == null || data_recv.length == 0) {
         return;
      }

      //以0xC0开头的数据包，重新开始缓冲
      if((data_recv[0] & 0xFF) == 0xC0 && data_recv.length > 1) {
         // Any partly built frame is discarded here. A chunk holding only 0xC0 counts as a
         // continuation, so a closing delimiter that arrives on its own still completes the frame.
         recvBuffer = data_recv;
      } else {
         //不完整的数据包，就拼接到缓冲区中
         if(recvBuffer == null) {
            // Continuation data with no preceding start marker is dropped.
            return;
         }
         //合并数据包
         int recv_length = recvBuffer.length;
         // Concatenates the old buffer and the new chunk, for example 20 + 7 bytes into a 27-byte
         // buffer.
         byte[] temp = new byte[data_recv.length + recv_length];
         System.arraycopy(recvBuffer, 0, temp, 0, recv_length);
         System.arraycopy(data_recv, 0, temp, recv_length, data_recv.length);
         recvBuffer = temp;
      }

      //这是接收到的指令吗？
      if(recvBuffer.length < 9 || (recvBuffer[recvBuffer.length - 1] & 0xFF) != 0xC0) {
         //不完整的数据包
         return;
      }

      // Reached only when the buffer is at least 9 bytes long and ends in 0xC0. In remote mode no
      // reply is published, so a command waiting in waitForCmd would time out.
      if(DeviceMode.MODE_REMOTE.equals(getDeviceMode())) {
         // After unescaping, the frame must be at least 12 bytes for CmdItem.parseFrame to be
         // used.
         byte[] byte_array = unescapeFrame(recvBuffer);
         if(byte_array == null || byte_array.length < 12) {
            return;
         }
         CmdItem cmdItem = CmdItem.parseFrame(byte_array);
         if(false == cmdItem.isSuccess()) {
            return;
         }
         // Payload bytes 0 to 2 carry the event: only 0x43 (67) with sub-code 3 is handled, and
         // its third byte 0 or 1 becomes REMOTE_EVENT_CLICK; other values are ignored.
         final byte cmd_type = (byte) (cmdItem.getPayload().get(0).byteValue() & 0xFF);
         final byte cmd_id = (byte) (cmdItem.getPayload().get(1).byteValue() & 0xFF);
         final byte type = (byte) (cmdItem.getPayload().get(2).byteValue() & 0xFF);
         if(cmd_type != 67 || cmd_id != 3) {
            return;
         }
         if(null != remoteEventListener) {
            mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  // type is a byte, so only payload values 0 and 1 reach the click case.
                  switch(type) {
                     case 0:
                     case 1:
                        remoteEventListener.onRemoteEvent(BSRemoteMode.RemoteEvent.REMOTE_EVENT_CLICK);
                        break;
                     default:
                        break;
                  }
               }
            });
         }
      } else {
         // The volatile write is what waitForCmd spins on. A second complete frame arriving before
         // the waiter takes this one replaces it.
         decodedPacket = unescapeFrame(recvBuffer);//去除掉转义
      }
   }

   /**
    * Command mode of the band. The code byte lives on each constant and is set through
    * setDeviceModeValue; MODE_REMOTE carries CODE_REMOTE after enterRemoteMode.
    */
   enum DeviceMode {
      MODE_NORMAL_CMD, MODE_REMOTE;

      static final byte CODE_NORMAL = 0x00;
      static final byte CODE_REMOTE = 0x01;
      static final byte CODE_RESERVED = 0x02;

      private byte code = CODE_NORMAL;

      byte getValue() {
         return code;
      }
   }

   /**
    * Reports the status and three version numbers; failures pass -1 for all three.
    */
   interface BSGetFirmVersionInternalListener {
      /**
       * 回调方法
       *
       * @param causeId 回调结果
       * @param major   主编号
       * @param minor   子编号
       * @param patch   修丁号
       */
      void onGetFirmVersion(EnumCmdStatus causeId, int major, int minor, int patch);
   }

   /**
    * Receives the parsed lists on success, empty lists when the band has no records, and nulls on
    * failure.
    */
   interface BSGetHealthDataInternalListener {
      void onGetHealthData(EnumCmdStatus causeId, ArrayList<BSSportsData> sportsDataArrayList, ArrayList<BSSleepData> sleepDataArrayList);
   }

   /**
    * 内部类，回调接口
    */
   interface BSBandInternalCallback {
      /**
       * Called on the executor thread with the parsed function table, or with null when the query
       * fails or the table is incomplete.
       */
      void onCheckDevType(BSDevFuncManager.BSDevFunc devFunc);

      /**
       * 设备To设备的关系绑定成功
       */
      void onBind();

      /**
       * Declared for Bluetooth errors with a state and description.
       */
      void onBluetoothError(BSBandSDKManager.EnumBleState status, String description);

      /**
       * Called after discovery found the send and receive characteristics and cmdState moved to 3.
       */
      void onConnect();

      /**
       * Called when a bound link (state 4) to connectedDevice drops.
       */
      void onDisconnect();

      /**
       * Called when a link to pendingDevice fails before binding, and from bindDevice when binding
       * fails.
       */
      void onFailToConnect();
   }

   /**
    * Result callback for sendAsync; the CmdItem is null for every failure status.
    */
   private interface BSCmdCallback {
      void onCmdResponse(EnumCmdStatus causeId, CmdItem cmdItem);
   }

   /**
    * Background loop that keeps LE scanning alive. It polls every 10 ms and, once rescanIntervalMs
    * has passed, restarts the scan and sets cmdState to scanning. With the default 900 ms that is
    * one restart every 90 polls, plus sleep drift. It ends when running is cleared or
    * isBluetoothReady reports the adapter off.
    */
   private class ScanRunnable implements Runnable {
      /**
       * stepMs is both the sleep length and the amount added to elapsedMs each poll.
       */
      private final int stepMs = 10;
      private int rescanIntervalMs = 900;
      private int elapsedMs = 0;
      private boolean running = true;

      public ScanRunnable() {

      }

      /**
       * Intervals below 10 ms are raised to 10, so a restart happens at most once per poll.
       */
      public ScanRunnable(int interval) {
         this.rescanIntervalMs = Math.max(10, interval);
      }

      @Override
      public void run() {
         // The first restart does not change cmdState; scanning status appears only after the
         // first full interval.
         restartLeScan(leScanCallback);
         elapsedMs = 0;
         try {
            // isBluetoothReady is called on every poll and has side effects: when the adapter is
            // off it resets the link state and clears running.
            while(running && isBluetoothReady()) {
               if(elapsedMs >= rescanIntervalMs) {
                  elapsedMs = 0;
                  restartLeScan(leScanCallback);
                  // Only place that puts cmdState into scanning (1).
                  setDevStatus(1);
               }
               elapsedMs += stepMs;
               Thread.sleep(stepMs);
            }
         } catch(InterruptedException ex) {
            ex.printStackTrace();
         }
      }
   }


    /**
     * sportFrames and sleepFrames buffer six-byte data records of the current block until the
     * block is converted into BSSportsData or BSSleepData entries.
     */
    private ArrayList<byte[]> sportFrames;

    private ArrayList<byte[]> sleepFrames;

    /**
     * Payloads of each health packet received so far, in request order; parseDataDetail
     * concatenates them once the last packet arrives.
     */
    private ArrayList<byte[]> receivedPackets;


    /**
     * Set during discovery once the receive descriptor write is queued; waitForCmd returns null
     * until it is true.
     */
    private boolean notifyEnabled = false;

    private byte[] sendBytes = null;

    /**
     * Count of health packets still expected; set by the public requestHealthData and decremented
     * per packet in parseDataDetail.
     */
    private int remainingPackets = 0;


    /**
     * Collects one health packet and, when it is the last expected one, parses everything
     * received. Each packet keeps bytes 3 to size-2. Records are pkgLen bytes: head records switch
     * between sport and sleep, and data records are buffered per kind and converted into
     * timestamped entries. Returns false while packets are still missing and true once parsing
     * finishes, even when nothing was parsed.
     */
    private boolean parseDataDetail(ArrayList<Byte> frame) throws ParseException {
        // Fewer than 4 bytes leaves no room for the three header bytes and the trailing byte that
        // are dropped.
        if (frame == null || frame.size() < 4) {
            return false;
        }
        // Decremented before the lock is taken; only the executor thread running the health
        // request calls this.
        this.remainingPackets--;
        int size = frame.size();
        // A 16-byte reply gives a 12-byte payload made of bytes 3 to 14.
        byte[] payload = new byte[(size - 4)];
        for (int index = 3; index < size - 1; index++) {
            payload[index - 3] = (byte) (frame.get(index).byteValue() & 0xff);
        }
        Logger.log("BSBandCore", "doGetDataDetail--->len=" + size + "\n" + Logger.formatBytes(payload, "frame"));
        this.receivedPackets.add(payload);
        // dataLock guards the result lists; it stays held from here until the method returns.
        this.dataLock.lock();
        // Not the last packet yet: nothing is parsed and the caller keeps requesting.
        if (this.remainingPackets != 0) {
            this.dataLock.unlock();
            return false;
        }
        Logger.log("BSBandCore", "doGetDataDetail Recv complete--->");
        // Fresh lists each time, so results from an earlier request are never mixed in.
        this.sportFrames = new ArrayList<>();
        this.sleepFrames = new ArrayList<>();
        this.sportsDataList = new ArrayList<>();
        this.sleepDataList = new ArrayList<>();
        // Record length is half of byte 2 of the final packet. A value of 12 gives 6-byte records,
        // the only length the head checks accept; 0 or 1 gives 0 and the method returns with empty
        // lists.
        int pkgLen = (frame.get(2).byteValue() & 0xff) / 2;
        if (pkgLen == 0) {
            this.dataLock.unlock();
            return true;
        }
        byte[] cache = new byte[pkgLen];
        ArrayList cacheList = new ArrayList();
        // Flattens all packets in request order; with 5 packets of 12 bytes that is 60 bytes, or
        // 10 records of 6.
        for (byte[] packet : this.receivedPackets) {
            for (byte value : packet) {
                cacheList.add(Byte.valueOf(value));
            }
        }
        // The pattern has two s fields, matched by the two trailing zeros in the strings built
        // below; parsing uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d_H:m:s:s");
        Logger.log("BSBandCore", "doGetDataDetail---> cacheList.len=" + cacheList.size() + " pkgLen=" + pkgLen + " %=" + ((float) (cacheList.size() / pkgLen)) + "\n" + Logger.formatByteList(cacheList, "cacheList"));
        // 0: none yet, 1: sports, 2: sleep
        int type = 0;
        // True after a head record that is neither sport nor sleep; data records after it are
        // dropped until a known head appears.
        boolean skipping = false;
        // Runs only while the remaining length is a whole number of records; if the total is not
        // divisible by pkgLen at the start, no record is parsed and the method still returns true.
        while (cacheList.size() > 0 && cacheList.size() % pkgLen == 0) {
            Logger.log("BSBandCore", "doGetDataDetail while---> cacheList.len=" + cacheList.size());
            for (int k = 0; k < pkgLen; k++) {
                cache[k] = ((Byte) cacheList.remove(0)).byteValue();
            }
            Logger.log("BSBandCore", "doGetDataDetail while---> " + Logger.formatBytes(cache, "cache"));
            // Every sport or sleep head also passes isHeadFrame, because its bytes all lie between
            // 0xF0 and 0xFF.
            boolean isHead = isHeadFrame(cache);
            boolean isSport = isSportHead(cache);
            boolean isSleep = isSleepHead(cache);
            if (isHead) {
                Logger.log("BSBandCore", "isHead--->" + isHead + " " + Logger.formatBytes(cache, "cache"));
            }
            // A head whose bytes are all 0xF0 to 0xFF but match no known pattern starts a skipped
            // block.
            if (isHead && !isSport && !isSleep) {
                skipping = true;
            } else if (!isHead && skipping) {
                // frames following an unknown head are dropped
            } else {
                // A known head ends any skipped block.
                if (isHead && (isSport || isSleep)) {
                    skipping = false;
                }
                // Data records are copied into the list of the current kind; records before the
                // first known head (type 0) are dropped.
                if (!(isSport || isSleep)) {
                    Logger.log("BSBandCore", "doGetDataDetail while notHead---> isSport=" + isSport + " isSleep=" + isSleep + " type=" + type + " " + Logger.formatBytes(cache, "cache"));
                    switch (type) {
                        case 1: {
                            byte[] copy = new byte[cache.length];
                            System.arraycopy(cache, 0, copy, 0, cache.length);
                            this.sportFrames.add(copy);
                            break;
                        }
                        case 2: {
                            byte[] copy = new byte[cache.length];
                            System.arraycopy(cache, 0, copy, 0, cache.length);
                            this.sleepFrames.add(copy);
                            break;
                        }
                        default:
                            break;
                    }
                    // Returns to the loop because data records need no further handling.
                    continue;
                }
                Logger.log("BSBandCore", "doGetDataDetail while isHead---> isSport=" + isSport + " isSleep=" + isSleep + " " + Logger.formatBytes(cache, "cache"));
                // The kind is set before the switch below, so only buffered records of this head's
                // kind are converted here; records of the other kind wait for the final pass.
                if (isSport) {
                    type = 1;
                } else if (isSleep) {
                    type = 2;
                    Logger.log("BSBandCore", "switch sleep type--->");
                    // The sleep head variant also sets protocolVersion: 0xFA gives 2001, 0xFB
                    // gives 2002, 0xFD gives 2003.
                    if (checkSleepHeadA(cache)) {
                        Logger.log("BSBandCore", "checkSleepHead_A--->");
                        this.protocolVersion = 2001;
                    } else if (checkSleepHeadB(cache)) {
                        Logger.log("BSBandCore", "checkSleepHeadB--->");
                        this.protocolVersion = 2002;
                    } else if (checkSleepHeadD(cache)) {
                        Logger.log("BSBandCore", "checkSleepHead_D--->");
                        this.protocolVersion = 2003;
                    }
                }
                // Converts the block buffered since the previous head of the same kind; its first
                // record is always a timestamp.
                switch (type) {
                    case 1:
                        if (!this.sportFrames.isEmpty()) {
                            int sportCount = this.sportFrames.size();
                            for (int index = 0; index < sportCount; index++) {
                                byte[] sportFrame = this.sportFrames.get(index);
                                // Index 0 is the block's timestamp; later records are
                                // measurements.
                                if (index != 0) {
                                    boolean allZero = true;
                                    for (byte value : sportFrame) {
                                        if ((value & 255) != 0) {
                                            allZero = false;
                                            break;
                                        }
                                    }
                                    // An all-zero record adds no entry, but the next entry's time
                                    // still counts from the last one added, so zero records do not
                                    // advance the clock.
                                    if (!allZero) {
                                        int sportsSize = this.sportsDataList.size();
                                        BSSportsData lastSports = this.sportsDataList.get(sportsSize - 1);
                                        // Three big-endian 16-bit fields. Bytes 00 64 00 0A 01 F4
                                        // give 100 steps, calories 10 * 0.1 = 1.0, distance 500.
                                        int stepsHigh = (sportFrame[0] << 8) & 65280;
                                        int steps = (sportFrame[1] & 255) + stepsHigh;
                                        int caloriesHigh = sportFrame[2];
                                        int calories = (sportFrame[3] & 255) + ((caloriesHigh << 8) & 65280);
                                        int distanceHigh = sportFrame[4];
                                        int distance = (sportFrame[5] & 255) + ((distanceHigh << 8) & 65280);
                                        // The head entry created from the timestamp is filled by
                                        // the first measurement, so it stands for the interval ten
                                        // minutes before the stamp.
                                        if (lastSports.isHead()) {
                                            lastSports.setSteps(steps);
                                            lastSports.setCalories(((float) calories) * 0.1f);
                                            lastSports.setDistance(distance);
                                            lastSports.setHead(false);
                                            Logger.log("BSBandCore", "TEST--->Sports--->" + lastSports.toString());
                                        } else {
                                            BSSportsData sportsData = new BSSportsData(steps, ((float) calories) * 0.1f, distance);
                                            sportsData.setHead(false);
                                            // Each further entry is 600000 ms (10 minutes) after
                                            // the previous one; with a stamp of 08:30 the entries
                                            // fall at 08:20, 08:30, 08:40 and so on.
                                            sportsData.setmTime(lastSports.getmTime() + 600000L);
                                            this.sportsDataList.add(sportsData);
                                            Logger.log("BSBandCore", "TEST--->Sports--->" + sportsData.toString());
                                        }
                                    }
                                } else {
                                    // Six bytes decoded with AttrUtil.BCD2Int: the first two form
                                    // the year as first * 100 + second, then month, day, hour and
                                    // minute.
                                    int year = (AttrUtil.BCD2Int(sportFrame[0]) * 100) + AttrUtil.BCD2Int(sportFrame[1]);
                                    int month = AttrUtil.BCD2Int(sportFrame[2]);
                                    int day = AttrUtil.BCD2Int(sportFrame[3]);
                                    int hour = AttrUtil.BCD2Int(sportFrame[4]);
                                    int minute = AttrUtil.BCD2Int(sportFrame[5]);
                                    BSSportsData headSports = new BSSportsData();
                                    // The head time is set 10 minutes before the stamp, matching
                                    // the filling rule above.
                                    headSports.setmTime(dateFormat.parse(String.format("%d-%d-%d_%d:%d:0:0", new Object[]{Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute)})).getTime() - 600000L);
                                    headSports.setHead(true);
                                    this.sportsDataList.add(headSports);
                                }
                            }
                            this.sportFrames.clear();
                        }
                        break;
                    case 2:
                        if (!this.sleepFrames.isEmpty()) {
                            int sleepCount = this.sleepFrames.size();
                            for (int index = 0; index < sleepCount; index++) {
                                byte[] sleepFrame = this.sleepFrames.get(index);
                                // Sleep blocks start at the stamp itself, with no 10-minute
                                // offset.
                                if (index == 0) {
                                    int year = (AttrUtil.BCD2Int(sleepFrame[0]) * 100) + AttrUtil.BCD2Int(sleepFrame[1]);
                                    int month = AttrUtil.BCD2Int(sleepFrame[2]);
                                    int day = AttrUtil.BCD2Int(sleepFrame[3]);
                                    int hour = AttrUtil.BCD2Int(sleepFrame[4]);
                                    int minute = AttrUtil.BCD2Int(sleepFrame[5]);
                                    BSSleepData headSleep = new BSSleepData();
                                    headSleep.setmTime(dateFormat.parse(String.format("%d-%d-%d_%d:%d:0:0", new Object[]{Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute)})).getTime());
                                    headSleep.setHead(true);
                                    this.sleepDataList.add(headSleep);
                                } else {
                                    int sleepSize = this.sleepDataList.size();
                                    Logger.log("BSBandCore", "mListSleepData len=" + sleepSize);
                                    // Each sleep data record holds three big-endian 16-bit motion
                                    // values, and entries are spaced 200000 ms (3 min 20 s) apart.
                                    BSSleepData lastSleep = this.sleepDataList.get(sleepSize - 1);
                                    int motion1High = (sleepFrame[0] << 8) & 65280;
                                    int motion1 = (sleepFrame[1] & 255) + motion1High;
                                    int motion2High = sleepFrame[2];
                                    int motion2 = (sleepFrame[3] & 255) + ((motion2High << 8) & 65280);
                                    int motion3High = sleepFrame[4];
                                    int motion3 = (sleepFrame[5] & 255) + ((motion3High << 8) & 65280);
                                    // The head takes the first value and two entries follow; a
                                    // stamp of 23:00 gives entries at 23:00, 23:03:20 and
                                    // 23:06:40.
                                    if (lastSleep.isHead()) {
                                        lastSleep.setmQuantityOfMotion(motion1);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + lastSleep.toString());
                                        Logger.log("BSBandCore", "Sleep--->222");
                                        BSSleepData secondSleep = new BSSleepData(motion2);
                                        secondSleep.setHead(false);
                                        long secondTime = lastSleep.getmTime() + 200000L;
                                        secondSleep.setmTime(secondTime);
                                        this.sleepDataList.add(secondSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + secondSleep.toString());
                                        Logger.log("BSBandCore", "Sleep--->333");
                                        BSSleepData thirdSleep = new BSSleepData(motion3);
                                        thirdSleep.setHead(false);
                                        thirdSleep.setmTime(200000L + secondTime);
                                        this.sleepDataList.add(thirdSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + thirdSleep.toString());
                                    } else {
                                        Logger.log("BSBandCore", "Sleep--->111");
                                        // Otherwise all three values become new entries after the
                                        // last one; from 23:06:40 the next come at 23:10:00,
                                        // 23:13:20 and 23:16:40.
                                        BSSleepData firstSleep = new BSSleepData(motion1);
                                        firstSleep.setHead(false);
                                        long firstTime = lastSleep.getmTime() + 200000L;
                                        firstSleep.setmTime(firstTime);
                                        this.sleepDataList.add(firstSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + firstSleep.toString());
                                        Logger.log("BSBandCore", "Sleep--->222");
                                        BSSleepData secondSleep = new BSSleepData(motion2);
                                        secondSleep.setHead(false);
                                        long secondTime = 200000L + firstTime;
                                        secondSleep.setmTime(secondTime);
                                        this.sleepDataList.add(secondSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + secondSleep.toString());
                                        Logger.log("BSBandCore", "Sleep--->333");
                                        BSSleepData thirdSleep = new BSSleepData(motion3);
                                        thirdSleep.setHead(false);
                                        thirdSleep.setmTime(secondTime + 200000L);
                                        this.sleepDataList.add(thirdSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + thirdSleep.toString());
                                    }
                                }
                            }
                            this.sleepFrames.clear();
                        }
                        break;
                    default:
                        break;
                }
                // Sets the kind again; it already holds this value.
                if (isSport) {
                    type = 1;
                } else if (isSleep) {
                    type = 2;
                }
            }
        }
        // Final pass for blocks that no later head flushed, using the same conversion rules as
        // inside the loop; the sport block goes first, then the sleep block.
        if (!this.sportFrames.isEmpty()) {
            int sportCount = this.sportFrames.size();
            for (int index = 0; index < sportCount; index++) {
                byte[] sportFrame = this.sportFrames.get(index);
                Logger.log("BSBandCore", "sport " + Logger.formatBytes(sportFrame, "bArr"));
                if (index != 0) {
                    boolean allZero = true;
                    for (byte value : sportFrame) {
                        if ((value & 255) != 0) {
                            allZero = false;
                            break;
                        }
                    }
                    if (!allZero) {
                        int sportsSize = this.sportsDataList.size();
                        BSSportsData lastSports = this.sportsDataList.get(sportsSize - 1);
                        int stepsHigh = (sportFrame[0] << 8) & 65280;
                        int steps = (sportFrame[1] & 255) + stepsHigh;
                        int caloriesHigh = sportFrame[2];
                        int calories = (sportFrame[3] & 255) + ((caloriesHigh << 8) & 65280);
                        int distanceHigh = sportFrame[4];
                        int distance = (sportFrame[5] & 255) + ((distanceHigh << 8) & 65280);
                        if (lastSports.isHead()) {
                            lastSports.setSteps(steps);
                            lastSports.setCalories(((float) calories) * 0.1f);
                            lastSports.setDistance(distance);
                            lastSports.setHead(false);
                            Logger.log("BSBandCore", "TEST--->Sports--->" + lastSports.toString());
                        } else {
                            BSSportsData sportsData = new BSSportsData(steps, ((float) calories) * 0.1f, distance);
                            sportsData.setHead(false);
                            sportsData.setmTime(lastSports.getmTime() + 600000L);
                            this.sportsDataList.add(sportsData);
                            Logger.log("BSBandCore", "TEST--->Sports--->" + sportsData.toString());
                        }
                    }
                } else {
                    int year = (AttrUtil.BCD2Int(sportFrame[0]) * 100) + AttrUtil.BCD2Int(sportFrame[1]);
                    int month = AttrUtil.BCD2Int(sportFrame[2]);
                    int day = AttrUtil.BCD2Int(sportFrame[3]);
                    int hour = AttrUtil.BCD2Int(sportFrame[4]);
                    int minute = AttrUtil.BCD2Int(sportFrame[5]);
                    BSSportsData headSports = new BSSportsData();
                    headSports.setmTime(dateFormat.parse(String.format("%d-%d-%d_%d:%d:0:0", new Object[]{Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute)})).getTime() - 600000L);
                    headSports.setHead(true);
                    Logger.log("BSBandCore", "add Sports Head--->" + headSports.toString());
                    this.sportsDataList.add(headSports);
                }
            }
            this.sportFrames.clear();
        }
        // Any sleep block still buffered is converted here with the same 200-second spacing.
        if (!this.sleepFrames.isEmpty()) {
            int sleepCount = this.sleepFrames.size();
            for (int index = 0; index < sleepCount; index++) {
                byte[] sleepFrame = this.sleepFrames.get(index);
                Logger.log("BSBandCore", "sleep " + Logger.formatBytes(sleepFrame, "bArr"));
                if (index == 0) {
                    int year = (AttrUtil.BCD2Int(sleepFrame[0]) * 100) + AttrUtil.BCD2Int(sleepFrame[1]);
                    int month = AttrUtil.BCD2Int(sleepFrame[2]);
                    int day = AttrUtil.BCD2Int(sleepFrame[3]);
                    int hour = AttrUtil.BCD2Int(sleepFrame[4]);
                    int minute = AttrUtil.BCD2Int(sleepFrame[5]);
                    BSSleepData headSleep = new BSSleepData();
                    headSleep.setmTime(dateFormat.parse(String.format("%d-%d-%d_%d:%d:0:0", new Object[]{Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute)})).getTime());
                    headSleep.setHead(true);
                    this.sleepDataList.add(headSleep);
                    Logger.log("BSBandCore", "add Sleep Head--->" + headSleep.toString());
                } else {
                    int sleepSize = this.sleepDataList.size();
                    Logger.log("BSBandCore", "mListSleepData len=" + sleepSize);
                    BSSleepData lastSleep = this.sleepDataList.get(sleepSize - 1);
                    int motion1High = (sleepFrame[0] << 8) & 65280;
                    int motion1 = (sleepFrame[1] & 255) + motion1High;
                    int motion2High = sleepFrame[2];
                    int motion2 = (sleepFrame[3] & 255) + ((motion2High << 8) & 65280);
                    int motion3High = sleepFrame[4];
                    int motion3 = (sleepFrame[5] & 255) + ((motion3High << 8) & 65280);
                    if (lastSleep.isHead()) {
                        lastSleep.setmQuantityOfMotion(motion1);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + lastSleep.toString());
                        Logger.log("BSBandCore", "Sleep--->222");
                        BSSleepData secondSleep = new BSSleepData(motion2);
                        secondSleep.setHead(false);
                        long secondTime = lastSleep.getmTime() + 200000L;
                        secondSleep.setmTime(secondTime);
                        this.sleepDataList.add(secondSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + secondSleep.toString());
                        Logger.log("BSBandCore", "Sleep--->333");
                        BSSleepData thirdSleep = new BSSleepData(motion3);
                        thirdSleep.setHead(false);
                        thirdSleep.setmTime(200000L + secondTime);
                        this.sleepDataList.add(thirdSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + thirdSleep.toString());
                    } else {
                        Logger.log("BSBandCore", "Sleep--->111");
                        BSSleepData firstSleep = new BSSleepData(motion1);
                        firstSleep.setHead(false);
                        long firstTime = lastSleep.getmTime() + 200000L;
                        firstSleep.setmTime(firstTime);
                        this.sleepDataList.add(firstSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + firstSleep.toString());
                        Logger.log("BSBandCore", "Sleep--->222");
                        BSSleepData secondSleep = new BSSleepData(motion2);
                        secondSleep.setHead(false);
                        long secondTime = 200000L + firstTime;
                        secondSleep.setmTime(secondTime);
                        this.sleepDataList.add(secondSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + secondSleep.toString());
                        Logger.log("BSBandCore", "Sleep--->333");
                        BSSleepData thirdSleep = new BSSleepData(motion3);
                        thirdSleep.setHead(false);
                        thirdSleep.setmTime(secondTime + 200000L);
                        this.sleepDataList.add(thirdSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + thirdSleep.toString());
                    }
                }
            }
            this.sleepFrames.clear();
        }
        Logger.log("BSBandCore", "TEST--->Sports.len=" + this.sportsDataList.size());
        this.dataLock.unlock();
        return true;
    }


    /**
     * Single writer of cmdState, and keeps deviceStatus and the device references consistent with
     * it. Scanning (1) only changes cmdState; getDeviceStatus reports searching for that state
     * itself.
     */
    private void setDevStatus(int status) {
        this.cmdState = status;
        switch (this.cmdState) {
            // State 3: pendingDevice is copied into connectedDevice, but the status stays
            // CONNECTING until binding succeeds.
            case 3:
                Logger.log("BSBandCore", "setDevStatus--->STATUS_CONNECTED");
                this.connectedDevice = BSBluetoothDevice.copy(this.pendingDevice);
                this.deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING;
                return;
            // State 2 (connecting) is entered from connect.
            case CMD_TYPE_WRITE:
                Logger.log("BSBandCore", "setDevStatus--->CMD_TYPE_WRITE");
                this.deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING;
                return;
            // State 0 forgets the frame index base and both device references, so later GATT
            // callbacks for the old device no longer match.
            case STATE_DISCONNECTED:
                Logger.log("BSBandCore", "setDevStatus--->STATE_DISCONNECTED");
                this.cachedId = null;
                this.connectedDevice = null;
                this.pendingDevice = null;
                this.deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
                return;
            // State 4 keeps connectedDevice if pendingDevice was already cleared, and only then
            // reports CONNECTED.
            case STATE_BOUND:
                Logger.log("BSBandCore", "setDevStatus--->STATE_BOUND");
                this.cachedId = null;
                if (this.pendingDevice != null) {
                    this.connectedDevice = BSBluetoothDevice.copy(this.pendingDevice);
                    this.pendingDevice = null;
                }
                this.deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED;
                return;
            default:
                return;
        }
    }


    /**
     * Passing the same callback that started the scan is what lets the adapter stop it.
     */
    private void stopScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        this.bluetoothAdapter.stopLeScan(leScanCallback);
    }


    // Escapes 0xC0 as 0xDB 0xDC and 0xDB as 0xDB 0xDD, then wraps the result in 0xC0 bytes.
    private byte[] escapeFrame(byte[] data) {
        // Byte values: -64 is 0xC0, -37 is 0xDB, -36 is 0xDC, -35 is 0xDD. Input 01 C0 DB becomes
        // C0 01 DB DC DB DD C0, which unescapeFrame turns back into 01 C0 DB.
        int length = data.length;
        ArrayList escaped = new ArrayList();
        for (int index = 0; index < length; index++) {
            if (data[index] == -64) {
                escaped.add(Byte.valueOf((byte) -37));
                escaped.add(Byte.valueOf((byte) -36));
            } else if (data[index] == -37) {
                escaped.add(Byte.valueOf((byte) -37));
                escaped.add(Byte.valueOf((byte) -35));
            } else {
                escaped.add(Byte.valueOf(data[index]));
            }
        }
        // The delimiters are added after escaping so they are the only raw 0xC0 bytes in the
        // frame, which is what onDataReceived uses to find frame ends.
        escaped.add(0, Byte.valueOf((byte) -64));
        escaped.add(Byte.valueOf((byte) -64));
        int size = escaped.size();
        byte[] result = new byte[size];
        for (int index = 0; index < size; index++) {
            result[index] = ((Byte) escaped.get(index)).byteValue();
        }
        return result;
    }


    /**
     * Waits for the frame published by onDataReceived. Returns null without waiting when there is
     * no GATT object, notifications were not enabled, or cmdState is not 3 or 4. decodedPacket
     * must be null when a command starts, since a packet already there is returned at once.
     */
    private CmdItem waitForCmd(int timeout) throws CmdException {
        if (this.gatt == null || !this.notifyEnabled || !(this.cmdState == 3 || this.cmdState == STATE_BOUND)) {
            return null;
        }
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the timeout.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        byte[] received = null;
        // busy-wait until a complete decoded response arrives or the timeout passes
        while (SystemClock.elapsedRealtime() - elapsedRealtime < ((long) timeout) && (received = this.decodedPacket) == null) {
        }
        // No frame within timeout ms, for example 5000 ms for most commands, raises a timeout.
        if (received == null) {
            throw new CmdException(CmdException.CmdExceptionType.EXCEPTION_TYPE_TIMEOUT);
        }
        Logger.log("BSBandCore", "recvBuffer--->" + Logger.formatBytes(received, "Recv"));
        // Cleared after use so the next command waits for its own reply.
        this.decodedPacket = null;
        this.sendBytes = null;
        return CmdItem.parseFrame(received);
    }


    // Drops the 0xC0 frame bytes and turns 0xDB 0xDC back into 0xC0 and 0xDB 0xDD into 0xDB.
    private byte[] unescapeFrame(byte[] data) {
        // Inverse of escapeFrame. Every 0xC0 is dropped wherever it appears, DB DC becomes C0 and
        // DB DD becomes DB. A 0xDB followed by any other byte is dropped and the following byte is
        // handled normally, while a 0xDB in the last position is kept.
        int index = 0;
        int length = data.length;
        ArrayList unescaped = new ArrayList();
        for (int position = 0; position < length; position++) {
            // -64 is 0xC0, the delimiter.
            if (data[position] == -64) {
                continue;
            } else if (data[position] != -37 || position >= length - 1) {
                unescaped.add(Byte.valueOf(data[position]));
            } else if (data[position + 1] == -36) {
                unescaped.add(Byte.valueOf((byte) -64));
                position++;
            } else if (data[position + 1] == -35) {
                unescaped.add(Byte.valueOf((byte) -37));
                position++;
            }
        }
        int size = unescaped.size();
        byte[] result = new byte[size];
        while (index < size) {
            result[index] = ((Byte) unescaped.get(index)).byteValue();
            index++;
        }
        return result;
    }


    /**
     * True for exactly six bytes whose upper nibble is F, so F0, FA and FF all qualify; any sport
     * or sleep head therefore counts as a head as well.
     */
    private static boolean isHeadFrame(byte[] data) {
        boolean matches = true;
        if (data == null || data.length != ackPatternF0.length) {
            return false;
        }
        int length = ackPatternF0.length;
        for (int index = 0; index < length; index++) {
            // Masks with 240 (0xF0) to keep only the upper nibble; 0xFE & 0xF0 = 0xF0 passes.
            if ((data[index] & 240) != (ackPatternF0[index] & 255)) {
                return false;
            }
        }
        return matches;
    }


    /**
     * Exact match against six 0xFE bytes; any other length returns false.
     */
    private static boolean isSportHead(byte[] data) {
        boolean matches = true;
        if (data == null || data.length != ackPatternFE.length) {
            return false;
        }
        int length = ackPatternFE.length;
        for (int index = 0; index < length; index++) {
            if ((data[index] & 255) != (ackPatternFE[index] & 255)) {
                return false;
            }
        }
        return matches;
    }


    /**
     * A sleep head may use any of three patterns; parseDataDetail checks them in the order A, B, D
     * to pick protocolVersion.
     */
    private static boolean isSleepHead(byte[] data) {
        return checkSleepHeadA(data) || checkSleepHeadB(data) || checkSleepHeadD(data);
    }




	/**
	 * Returns the status and the reply payload of the requestAtr command, or null on failure.
	 */
	interface BSAtrInternalListener {
		void onATR_Async(final EnumCmdStatus status, final ArrayList<Byte> atrData);
	}


	/**
	 * Builds the GATT callback that every connection uses. healthExecutor is created only once, so
	 * receive processing keeps a single thread across reconnects.
	 */
	private void initCallbacks(){
		if (healthExecutor == null) {
			healthExecutor = Executors.newSingleThreadExecutor();
		}

        // The callback runs on a Bluetooth thread; it only hands work to healthExecutor, updates
        // flags or writes the next chunk.
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                Logger.i("BSBandCore", "onCharacteristicChanged");
				// The value reference is taken on the callback thread and handed to
				// healthExecutor.
				final byte [] value = characteristic.getValue();

				Logger.i("BSBandCore", Logger.toHex(value, "recv Ori"));
				// Processing is queued rather than done inline, keeping reassembly on one thread
				// and in arrival order.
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
                // Notifications are enabled on any characteristic that is read successfully, not
                // only on notifyChar.
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                	BSBandCore.this.gatt.setCharacteristicNotification(characteristic, true);
                	byte [] data = characteristic.getValue();
                	Logger.i("BSBandCore", Logger.toHex(data, "read"));
                	// Only the read started by getWeChatAddress stores its value.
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

				// A failed write leaves progressFlag unset and the queue untouched, so sendBytes
				// ends with its timeout and clears the queue.
				if(status == BluetoothGatt.GATT_SUCCESS){
					// Every successful chunk resets the 3 s window in sendBytes.
					progressFlag = true;

					dataQueueLock.lock();
					// Chunks go out one at a time, each write started from the completion of the
					// previous one.
					if(!dataQueue.isEmpty()){
						byte [] nextPacket = dataQueue.remove(0);

						Logger.i("BSBandCore", Logger.toHex(nextPacket, "send more"));
						sendCharacteristic.setValue(nextPacket);
						BSBandCore.this.gatt.writeCharacteristic(sendCharacteristic);

					}else {
						// The queue is empty, so the whole frame has been written and sendBytes
						// can return.
						responseReceived = true;
					}
					dataQueueLock.unlock();
				}
			}

            // Handles three cases: a successful connect starts discovery only for pendingDevice, a
            // disconnect closes the GATT object and reports according to cmdState, and any other
            // status forces disconnect and close.
            @Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status,
					int newState) {
                Logger.e("BSBandCore", "onConnectionStateChange--->status=" + status + " newState=" + newState + " " +
								"GATT_SUCCESS=" + BluetoothGatt.GATT_SUCCESS + " STATE_CONNECTED=" + BluetoothGatt.STATE_CONNECTED + " STATE_DISCONNECTED=" + BluetoothGatt.STATE_DISCONNECTED);
                // Only a successful transition to connected starts discovery.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {

				// only keep the connection to the device that was asked for
				if(gatt.getDevice() != null && (pendingDevice == null || !gatt.getDevice().getAddress().equals(pendingDevice.getmAddress()) ||
						!gatt.getDevice().getName().equals(pendingDevice.getmName()))) {

					// A link to a device other than pendingDevice, or any link while nothing is
					// pending, is dropped at once.
					gatt.disconnect();
				}else {

					// Discovery runs on the gatt field assigned by connect; its results arrive in
					// onServicesDiscovered.
					boolean ok = BSBandCore.this.gatt.discoverServices();
					Logger.i("BSBandCore", "Attempting to start service discovery:" + ok);

					// If discovery cannot start, the link is dropped and the disconnect branch
					// does the cleanup.
					if(!ok || pendingDevice == null){
						gatt.disconnect();
					}
				}

                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    
                	// Closing releases the GATT client; a new connectGatt is needed for the next
                	// connection.
                	gatt.close();
                    
                    // States 2 and 3 mean the link dropped before binding, which is reported as a
                    // failed connection when it is still pendingDevice's link.
                    if(cmdState == 2 || cmdState == 3) {

						// pendingDevice is null after disconnect(), so a disconnect the app asked
						// for produces no failure report.
						if(gatt.getDevice() != null && pendingDevice != null && gatt.getDevice().getAddress().equals(pendingDevice.getmAddress()) && gatt.getDevice().getName().equals(pendingDevice.getmName())){
							if(internalCallback != null){

								internalCallback.onFailToConnect();
							}
						}

                    	// State 0 clears device references and the index base, so a later connect
                    	// starts clean.
                    	setDevStatus(0);
                    	
                    }else if(cmdState == 4){
                    	
                    	// A bound link dropped: queued commands and chunks are discarded so
                    	// nothing from the old link is written later.
                    	cmdQueueLock.lock();
                    	cmdQueue.clear();
                    	cmdQueueLock.unlock();
                    	dataQueueLock.lock();
                    	dataQueue.clear();
                    	dataQueueLock.unlock();
                    	
                    	connectionReady = false;

						// Reported as a disconnect only for the device recorded as connected.
						if(gatt.getDevice() != null && gatt.getDevice().getAddress().equals(connectedDevice.getmAddress()) && gatt.getDevice().getName().equals(connectedDevice.getmName())){
							if(internalCallback != null){
								internalCallback.onDisconnect();
							}
						}

                    	// After this reset any waiting command sees state 0 and fails its next
                    	// check.
                    	setDevStatus(0);
                    }
                }else{
					// Non-success status: the link is torn down, but cmdState is left as it was
					// here.
					gatt.disconnect();

					gatt.close();
					// Reports use the same state split as the disconnect branch above.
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

			// Validates the discovered services for pendingDevice: enables notifications on the
			// receive characteristic, chooses the write type of the send characteristic and
			// records the optional second characteristic. The link counts as established only when
			// the send characteristic and the notification setup are both in place; otherwise it
			// is dropped.
			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				Logger.i("BSBandCore", "onServicesDiscovered");
				// Same device check as in onConnectionStateChange, since discovery results can
				// arrive after the pending device changed.
				if(gatt.getDevice() != null && (pendingDevice == null || !gatt.getDevice().getAddress().equals(pendingDevice.getmAddress()) ||
						!gatt.getDevice().getName().equals(pendingDevice.getmName()))) {

					gatt.disconnect();
				}else {

					// A failed discovery just disconnects; onConnectionStateChange then handles
					// the cleanup.
					if (status == BluetoothGatt.GATT_SUCCESS) {

						// look up the band's characteristics and enable their notifications
						boolean hasService = false;
						// hasService and hasNotifyChar only decide connectionReady; they do not
						// block the connection.
						boolean hasNotifyChar = false;
						for (BluetoothGattService gattService : gatt.getServices()) {
							Logger.i("BSBandCore", "----- service uuid : " + gattService.getUuid().toString());
							// serviceUuid itself is not checked; characteristics are matched by
							// UUID across all services.
							if (gattService.getUuid().equals(serviceUuid2)) {
								hasService = true;
							}
							List<BluetoothGattCharacteristic> gattChara = gattService.getCharacteristics();
							for (BluetoothGattCharacteristic g : gattChara) {
								Logger.i("BSBandCore", "        chara uuid : " + g.getUuid().toString());
								// This characteristic gets notifications enabled locally, without
								// a descriptor write.
								if (g.getUuid().equals(notifyCharUuid2)) {
									BSBandCore.this.gatt.setCharacteristicNotification(g, true);
									notifyChar = g;
									hasNotifyChar = true;
								}

								// The receive characteristic: notifications are enabled locally
								// and through its descriptor so the band actually sends them.
								if (g.getUuid().equals(writeCharUuid)) {
									Logger.i("BSBandCore", "        RECV chara uuid : " + g.getUuid().toString());
									// register for notifications and enable them through the client descriptor
									BSBandCore.this.gatt.setCharacteristicNotification(g, true);
									BluetoothGattDescriptor descriptor = g.getDescriptor(descriptorUuid);

									// NOTIFY is preferred over INDICATE when both appear in the
									// property string.
									String property = BleUtils.getCharPropertie(g.getProperties());
									Logger.d("BSBandCore", "\t\t\t--->property = " + property);
									// getDescriptor returns null when descriptorUuid is absent,
									// and the setValue call on it would then throw on this
									// callback thread.
									if (property.contains("NOTIFY")) {
										Logger.d("BSBandCore", "\t\t\t--->Bind Recv = NOTIFY");
										descriptor.setValue(
												BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
									} else if (property.contains("INDICATE")) {
										Logger.d("BSBandCore", "\t\t\t--->Bind Recv = INDICATE");
										descriptor.setValue(
												BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
									}
									// connected and notifyEnabled are set as soon as the
									// descriptor write is queued, not when it completes.
									gatt.writeDescriptor(descriptor);
									connected = true;
									notifyEnabled = true;

								}
								// The send characteristic; write-without-response is preferred
								// when offered, otherwise writes wait for an acknowledgement.
								if (g.getUuid().equals(notifyCharUuid)) {
									Logger.i("BSBandCore", "       SEND  chara uuid : " + g.getUuid().toString());
									String property = BleUtils.getCharPropertie(g.getProperties());
									Logger.d("BSBandCore", "\t\t\t--->property = " + property);
									// The checks use substring search, so the order matters if one
									// property name contains another.
									if (property.contains("WRITE_NO_RESPONSE")) {
										Logger.d("BSBandCore", "\t\t\t--->Bind Send = WRITE_TYPE_NO_RESPONSE");
										g.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
									} else if (property.contains("WRITE_WITH_RESPONSE")) {
										Logger.d("BSBandCore", "\t\t\t--->Bind Send = WRITE_TYPE_DEFAULT");
										g.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
									}


                                    // sendCharacteristic and isReady are set even if neither write
                                    // property matched, keeping the characteristic's own write
                                    // type.
                                    sendCharacteristic = g;
                                    isReady = true;
                                }
                            }
                        }

                        // Both the send and receive sides must be found before the state moves to
                        // 3 and onConnect fires.
                        if (isReady && connected && sendCharacteristic != null) {
							Logger.i("BSBandCore", "----- connect ok -----");
							setDevStatus(3);
                            // connectionReady only records whether the second service and
                            // characteristic exist.
                            connectionReady = hasService && hasNotifyChar;
							if(internalCallback != null){
								internalCallback.onConnect();
							}
                        } else {
                            // An incomplete set of characteristics drops the link.
                            gatt.disconnect();

							// The failure is reported only while still connecting (state 2), and
							// only when a callback is registered.
							if(cmdState == 2){
								if(internalCallback != null){
									setDevStatus(0);
									internalCallback.onFailToConnect();
								}
							}

                        }
                    } else {
                        // Non-success status from discovery: disconnect and let the state callback
                        // clean up.
                        gatt.disconnect();
                    }
                }
            }
        };
    }


    /**
     * Exact match against six 0xFD bytes; parseDataDetail maps it to protocol version 2003.
     */
    private static boolean checkSleepHeadD(byte[] r) {
		if (r == null){
			return false;
		}
		if (r.length != ackPatternFD.length) {
			return false;
		}
		
		int patternLength = ackPatternFD.length;
		
		
		for(int index = 0; index < patternLength; index ++){
			if((r[index] & 0xFF) != (ackPatternFD[index] & 0xFF)){
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Exact match against six 0xFA bytes; parseDataDetail maps it to protocol version 2001.
	 */
	private static boolean checkSleepHeadA(byte[] result) {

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


	 /**
	  * Exact match against six 0xFB bytes; parseDataDetail maps it to protocol version 2002. It
	  * also logs every candidate it checks.
	  */
	 private static boolean checkSleepHeadB(byte[] result) {
		
		if (result == null || result.length != ackPatternFB.length) {
			return false;
		}
		int patternLength = ackPatternFB.length;
		boolean b = true;

		Logger.i("BSBandCore", "checkSleepHeadB--->" + Logger.toHex(result, "Head"));

		for(int index = 0; index < patternLength; index ++){
			if((result[index] & 0xff) != (ackPatternFB[index] & 0xff)){
				b = false;
				break;
			}
		}
		return b;
	}


	/**
	 * Index bytes for the next frame. With no base set every frame carries 00 00; with a base it
	 * is increased first and then encoded, so a base of 0x00FF gives 01 00 and leaves 0x0100
	 * stored. Past 65535 the encoding wraps to 00 00.
	 */
	private byte [] nextFrameIndexBytes(){
		byte [] b;

		// The null case does not advance anything, so consecutive frames share index 00 00.
		if(cachedId == null){
			b = new byte [] {0x00, 0x00};
		}else{
			// Incremented before encoding, so the first frame after switchSE stores 0x1234 carries
			// 12 35.
			cachedId += 1;
			b = intToBytes(cachedId);
		}
		return b;
	}


	/**
	 * Requests health packet packetIndex, feeds the reply to parseDataDetail, and calls itself for
	 * the next packet until packetIndex reaches expectedSequence, so recursion depth equals the
	 * packet count. The final result goes to healthDataListener on the main thread, and
	 * CmdException propagates to the public requestHealthData.
	 */
	private void requestHealthData() throws CmdException {

		// request packet: 0xAA 0x11, length 0x02, then the two-byte packet index
		ArrayList<Byte> healthData = new ArrayList<>();
		byte descriptor = (byte)0xAA;
		healthData.add(descriptor);
		healthData.add((byte)0x11);
		healthData.add((byte)0x02);

		// The packet index is sent big-endian: index 258 goes out as 01 02.
		byte index1 = (byte)(packetIndex & 0xFF);
		byte index2 = (byte)(packetIndex >> 8 & 0xFF);

		healthData.add(index2);
		healthData.add(index1);

		// The request is AA 11 02 followed by the two index bytes and CmdItem.appendChecksum.
		CmdItem.appendChecksum(healthData);

		// Advanced before sending, so after the reply it already counts the packets requested,
		// which the comparison below relies on.
		packetIndex+=1;


		// A longer 5000 ms wait than the 3000 ms used for some single queries.
		CmdItem item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, healthData, 5000);

		// No link: reported as not connected and the sequence stops.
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

			// A reply marked unsuccessful falls through to the incorrect-data report at the end.
			if(item.isSuccess()){
				try {
					// parse the reply into the health data lists
					ArrayList<Byte> infoData = item.getPayload();
					byte header1 = (byte)(infoData.get(0) & 0xFF);
					byte header2 = (byte)(infoData.get(1) & 0xFF);


					// 0x91 is the request's 0x11 with the high bit set; any other header ends the
					// sequence as incorrect data.
					if(header1 == (byte)0xAA && header2 == (byte)0x91){
						// Returns true only after the final packet has been parsed.
						boolean valid = parseDataDetail(item.getPayload());
						// With 3 expected packets, replies to 0 and 1 recurse, and the reply to
						// packet 2 leaves packetIndex at 3, which completes the sequence.
						if(packetIndex < expectedSequence){
							requestHealthData();
							return;
						}else if(packetIndex == expectedSequence){
							if(valid) {

								mainHandler.post(new Runnable() {
									@Override
									public void run() {

										// connectLock is held while the listener reads the lists.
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
					// Reached for a wrong header, a final packet that did not complete parsing, or
					// packetIndex beyond the expected count.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {

							if(healthDataListener != null){

								healthDataListener.onGetHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,null,null);
							}
						}
					});
					return;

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
					return;
				}
			}

			// Reply marked unsuccessful by CmdItem.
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
	 * Builds and sends one framed command, returning the parsed reply or null when not connected.
	 * The opcode comes from categoryID, the two index bytes fill subType and param3, then param4,
	 * param5 and the payload list. The frame is built with devFunc's commProtocol byte, or 0
	 * before checkDeviceType has stored a table.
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
		// sendCommand passes its cmd_type here, its cmd_id as param4 and its type as param5.
		byte opcode = categoryID;
		byte [] frame;

		CmdItem mCmdItem = new CmdItem();
		mCmdItem.setOpcode(opcode);
		// cmdType is always 0
		mCmdItem.setCmdType((byte)0x00);
		// params must hold at least two bytes; nextFrameIndexBytes always returns two.
		mCmdItem.setSubType(params[0]);
		mCmdItem.setParam3(params[1]);
		mCmdItem.setParam4(param4);
		mCmdItem.setParam5(param5);
		mCmdItem.setPayload(dataList);
		// Frames built before checkDeviceType finishes, including the type query itself, use
		// protocol byte 0.
		mCmdItem.buildFrame(devFunc != null? devFunc.commProtocol : (byte)0x00);

		frame = mCmdItem.getFrame();

		// true selects escaping and 0xC0 framing in sendBytes.
		CmdItem cmdItem = sendAndParse(frame, true, timeout);
		return cmdItem;
	}


	/**
	 * Same as sendCmdList except the payload is a raw byte array passed to
	 * CmdItem.setPayloadBytes.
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
		// Payload handling for an array, including null or empty, is left to CmdItem.
		mCmdItem.setPayloadBytes(dataBytes);
		mCmdItem.buildFrame(devFunc != null? devFunc.commProtocol : (byte)0x00);

		frame = mCmdItem.getFrame();

		CmdItem cmdItem = sendAndParse(frame, true, timeout);
		return cmdItem;
	}


	/**
	 * Maps cmdState to the public status; scanning is computed here rather than stored.
	 */
	BSBluetoothDevice.BSDeviceStatus getDeviceStatus() {

		if(cmdState == STATE_SCANNING) {
			return	BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_SEARCHING ;
		}else{

			return deviceStatus;
		}

	}



	/**
	 * Synchronous raw data exchange on the caller's thread. The caller blocks for up to about 3 s
	 * of chunk writes plus timeout ms. Returns the reply payload, or null in remote mode, for null
	 * or empty input, on any CmdException, or when the reply is missing or unsuccessful.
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
			// param4 0x01 sets this apart from the 0x00 used by the fixed commands; the payload is
			// sent without a checksum step.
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
	 * Sends a command with param4 0x01, param5 0x03 and no payload, returning the reply payload on
	 * success. Here a timeout is reported as CMD_STATUS_SEND_INFO_INCORRECT and a parameter error
	 * as CMD_STATUS_CMD_TIMEOUT, while getFirmVersion and sendAsync map them the other way; the
	 * same swap recurs in most listener methods below.
	 */
	synchronized void requestAtr(final int timeout, final BSAtrInternalListener listener){

		// synchronized only covers handing the task over; the command itself runs later on
		// executor.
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
				// null means no usable link; otherwise the reply's success flag decides between
				// the payload and an incorrect-data status.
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

	
	/**
	 * Single status for the missed-call count update.
	 */
	interface BSModifiyMissedCallInternalListener {
		void onModifiyMissedCall(final EnumCmdStatus status);
	}

	
	/**
	 * Sends BB 02 00 02 and the count in one byte, with no checksum step. The int is cast
	 * directly, so 300 becomes 44 and negative values wrap instead of being clamped. Success only
	 * needs a reply marked successful.
	 */
	synchronized void modifyMissedCall(final int count, final BSModifiyMissedCallInternalListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}
				ArrayList<Byte> payload = new ArrayList<Byte>();
				payload.add((byte) 0xBB);
				payload.add((byte) 0x02);
				payload.add((byte) 0x00);
				payload.add((byte) 0x02);
				// Only the low 8 bits of count are sent.
				payload.add((byte) count);

				CmdItem item = null;
				try {
					item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, payload, 5000);
				} catch (final CmdException ex) {
					ex.printStackTrace();
					// Timeout and parameter errors use the swapped statuses described at
					// requestAtr.
					switch (ex.getType()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							break;

						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							break;

						default:
							break;
					}
					return;
				}
				if (null == item) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
				} else {
					if (item.isSuccess()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
								}
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
					}
				}
			}
		});
	}

	
	interface BSModifiyUnreadSmsInternalListener {
		void onModifiyUnreadSms(final EnumCmdStatus status);
	}

	
	/**
	 * Sends BB 02 00 04 and the count; negative counts become 0, but values above 255 still lose
	 * their high bits, so 256 is sent as 0.
	 */
	synchronized void modifyUnreadSms(final int count, final BSModifiyUnreadSmsInternalListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}
				ArrayList<Byte> payload = new ArrayList<Byte>();
				payload.add((byte) 0xBB);
				payload.add((byte) 0x02);
				payload.add((byte) 0x00);
				payload.add((byte) 0x04);
				// Math.max clamps only from below.
				payload.add((byte)(Math.max(0, count)));

				CmdItem item = null;
				try {
					item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, payload, 5000);
				} catch (final CmdException ex) {
					ex.printStackTrace();
					switch (ex.getType()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							break;

						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							break;

						default:
							break;
					}
					return;
				}
				if (null == item) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
				} else {
					if (item.isSuccess()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
								}
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
					}
				}
			}
		});
	}

	
	interface BSNoticeSmsInternalListener {
		void onNoticeSms(final EnumCmdStatus status);
	}

	
	/**
	 * Sends BB 00 00 04 and a count clamped from below at 0, differing from modifyUnreadSms only
	 * in the second byte.
	 */
	synchronized void noticeSms(final int count, final BSNoticeSmsInternalListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
							}
						}
					});
					return;
				}
				ArrayList<Byte> payload = new ArrayList<Byte>();
				payload.add((byte) 0xBB);
				payload.add((byte) 0x00);
				payload.add((byte) 0x00);
				payload.add((byte) 0x04);
				payload.add((byte) (Math.max(0, count)));

				CmdItem item = null;
				try {
					item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, payload, 5000);
				} catch (final CmdException ex) {
					ex.printStackTrace();
					switch (ex.getType()) {
						case EXCEPTION_TYPE_PARAMS_ERROR:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
									}
								}
							});
							break;

						case EXCEPTION_TYPE_TIMEOUT:
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != listener) {
										listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
									}
								}
							});
							break;

						default:
							break;
					}
					return;
				}
				if (null == item) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
							}
						}
					});
				} else {
					if (item.isSuccess()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
								}
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (null != listener) {
									listener.onNoticeSms(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
								}
							}
						});
					}
				}
			}
		});
	}

	
	/**
	 * Sends 'C' 02 00 followed by the current mode code to leave remote mode. With a null listener
	 * nothing is done at all, including the command. When the band is already in normal mode,
	 * success is posted without contacting it.
	 */
	synchronized void exitRemoteMode(final BSExitRemoteModeListener listener) {
		if(null != listener) {
			// Connection is checked before the mode, so a disconnected band reports not connected
			// even when it is still in remote mode locally.
			if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
					}
				});
			} else {
				if (DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
						}
					});
				} else {
					executor.execute(new Runnable() {
						@Override
						public void run() {
							ArrayList<Byte> info = new ArrayList<Byte>();
							info.add((byte) 'C');
							info.add((byte) 0x02);
							info.add((byte) 0x00);
							// The code is read before the reset below, so the band receives the
							// mode being left, for example CODE_REMOTE (1) after a photo remote
							// session.
							info.add(getDeviceMode().getValue());
							// The switch back must come before sending: while MODE_REMOTE is set,
							// onDataReceived routes frames to the remote listener instead of
							// decodedPacket, so the reply could never reach waitForCmd. The local
							// mode stays normal even if the command then fails.
							setDeviceModeValue(DeviceMode.MODE_NORMAL_CMD, (byte) 0);

							CmdItem item = null;
							try {
								item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, info,
										5000);
							} catch (final CmdException ex) {
								ex.printStackTrace();
								switch (ex.getType()) {
									case EXCEPTION_TYPE_TIMEOUT:
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												if (null != listener) {
													listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
												}
											}
										});
										break;
									case EXCEPTION_TYPE_PARAMS_ERROR:
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												if (null != listener) {
													listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
												}
											}
										});
										break;
									default:
										break;
								}
								return;
							}
							// Unlike the failure branches above, these posts call the listener
							// without a null check; the earlier guard ensures it is non-null.
							if (null == item) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
									}
								});
							} else if (item.isSuccess()) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
									}
								});
							} else {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
									}
								});
							}
						}
					});
				}
			}
		}
	}

	
	/**
	 * Queries the disconnect alarm with 'C' 0x84. A reply starting 43 84 gives the on flag from
	 * byte 2; other replies report incorrect data. A null listener means nothing is sent.
	 */
	synchronized void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener listener) {
		if(null != listener) {
			if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
					}
				});
			} else {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// 'C' is 0x43, so the expected reply echoes the same two bytes.
						ArrayList<Byte> info = new ArrayList<Byte>();
						info.add((byte) 'C');
						info.add((byte) 0x84);
						CmdItem item = null;
						try {
							item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, info, 5000);
						} catch (final CmdException ex) {
							ex.printStackTrace();
							switch (ex.getType()) {
								case EXCEPTION_TYPE_TIMEOUT:
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (null != listener) {
												listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
											}
										}
									});
									break;
								case EXCEPTION_TYPE_PARAMS_ERROR:
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (null != listener) {
												listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
											}
										}
									});
									break;
								default:
									break;
							}
							return;
						}
						if (null == item) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
								}
							});
						} else {
							if (item.isSuccess()) {
								final int step1 = item.getPayload().get(0) & 0xFF;
								final int step2 = item.getPayload().get(1) & 0xFF;
								// The reply must hold at least four payload bytes for these reads.
								if (step1 == 0x43 && step2 == 0x84) {
									final boolean isOpen = (item.getPayload().get(2) & 0xFF) == 0x01;
									// the mode byte is read, but the reported mode is always the default one
									final int code = item.getPayload().get(3) & 0xFF;
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											BSDisconnectAlarmMode mode = BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT;
											listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, isOpen, mode);
										}
									});
									return;
								}
							}
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
								}
							});
						}
					}
				});
			}
		}
	}


	/**
	 * Reads notifyChar directly rather than exchanging a framed command, then spin-waits up to 3 s
	 * for onCharacteristicRead to store the value. The listener gets null when not connected, in
	 * remote mode, or when notifyChar was not found. If the read cannot start or no value arrives
	 * in time, the listener is not called at all.
	 */
	synchronized void getWeChatAddress(final BSOnGetWeChatAddressListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Unlike most commands this one checks the connection itself, because it does not
				// go through sendCommand.
				if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGetWeChatBleAddress(null);
						}
					});
				} else if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onGetWeChatBleAddress(null);
							}
						}
					});
				} else {
					if(null != gatt && null != notifyChar) {
						long opTime = SystemClock.elapsedRealtime();
						// Cleared before the read so a value from an earlier read cannot end the
						// wait immediately.
						lastCmdBytes = null;
						// Enables the store in onCharacteristicRead; reset below once the wait
						// ends either way.
						readMode = 1;
						boolean readResult = gatt.readCharacteristic(notifyChar);
						Logger.info("BSBandCore", "read WeChat Addr--->" + readResult);
						if (readResult) {
							// busy-wait up to 3 s for the read result
							while (true) {
								if (SystemClock.elapsedRealtime() - opTime < 3000) {
									if (null != lastCmdBytes) {
										break;
									}
								} else {
									break;
								}
							}
							// Resetting here stops later reads from overwriting lastCmdBytes.
							readMode = 0;
							// The posted Runnable reads the field again on the main thread, after
							// this check.
							if(null != lastCmdBytes) {
								Logger.info("BSBandCore", "--->Read WeChat " + Logger.hexString(lastCmdBytes, "WeChat Address"));
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onGetWeChatBleAddress(lastCmdBytes);
									}
								});
							}
						}
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onGetWeChatBleAddress(null);
							}
						});
					}
				}
			}
		});
	}


	/**
	 * Queries the switch with '?' (0x3F) 0x85. onCheckWeChatSwitch receives whether the reply was
	 * valid and whether the reported state is 1; every failure reports (false, false).
	 */
	synchronized void checkWeChatSwitch(final BSOnWeChatSwitchListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onCheckWeChatSwitch(false, false);
						}
					});
				} else if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(null != listener) {
								listener.onSwitchWeChat(false, false);
							}
						}
					});
				} else {
					// '?' is 0x3F, the first byte the reply must echo.
					ArrayList<Byte> info = new ArrayList<Byte>();
					info.add((byte) '?');
					info.add((byte) 0x85);

					CmdItem item = null;
					try {
						item = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, info, 5000);
					} catch (final CmdException ex) {
						ex.printStackTrace();
						switch (ex.getType()) {
							case EXCEPTION_TYPE_PARAMS_ERROR:
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (null != listener) {
											listener.onCheckWeChatSwitch(false, false);
										}
									}
								});
								break;

							case EXCEPTION_TYPE_TIMEOUT:
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (null != listener) {
											listener.onCheckWeChatSwitch(false, false);
										}
									}
								});
								break;

							default:
								break;
						}
						return;
					}
					if (null == item || !item.isSuccess()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onCheckWeChatSwitch(false, false);
							}
						});
					} else {
						final int step1 = item.getPayload().get(0) & 0xFF;
						final int step2 = item.getPayload().get(1) & 0xFF;
						final int status = item.getPayload().get(2) & 0xFF;
						// A reply 3F 85 01 reports (true, true); 3F 85 00 reports (true, false).
						if (step1 == 0x3F && step2 == 0x85) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onCheckWeChatSwitch(true, status == 1);
								}
							});

						} else {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onCheckWeChatSwitch(false, false);
								}
							});
						}
					}
				}
			}
		});
	}

                                    //负责线程间消息传递

    /**
     * 切换DFU升级模式
     */
    synchronized void changeDfuMode(final BSChangeDfuModeInternalListener listener) {
        // Sends the fixed nine-byte payload below, with no checksum step, and reports success for
        // any reply marked successful. The reply bytes are not inspected.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Refused in remote mode, like the other framed commands.
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    ArrayList<Byte> params = new ArrayList<Byte>();
                    params.add((byte) 0xDF);
                    params.add((byte) 0xB6);
                    params.add((byte) 0xDA);
                    params.add((byte) 0x7E);
                    params.add((byte) 0x12);
                    params.add((byte) 0x11);
                    params.add((byte) 0xE5);
                    params.add((byte) 0x8B);
                    params.add((byte) 0xCF);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5000);
                    } catch (CmdException e) {
                        e.printStackTrace();
                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    // Copied to a final local so the posted Runnables can capture it.
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else if (finalCmdItem.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                    } else {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }
                }
            }
        });
    }



    /**
     * 切换DFU升级模式
     */
    interface BSChangeDfuModeInternalListener {
        void onChangeDfuMode(EnumCmdStatus code);
    }



    /**
     * 清除实时运动数据
     */
    synchronized void clearActualSportData(final BSClearActualSportDataInternalListener listener) {
        // Sends 50 02 plus checksum; any reply marked successful counts as success, with no header
        // check.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    // Same first byte as getActualSportData, which sends 50 01.
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x50); //运动指令
                    payload.add((byte) 0x02);
                    CmdItem.appendChecksum(payload);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01,
                                (byte) 0x00,
                                (byte) 0x04,
                                payload,
                                5000);
                    } catch (CmdException e) {
                        e.printStackTrace();
                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });

                    } else if (finalCmdItem.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });

                    }
                }
            }
        });
    }



    /**
     * 清除实时运动数据
     */
    interface BSClearActualSportDataInternalListener {
        void onClearActualSportData(EnumCmdStatus code);
    }


    /**
     * 清除健康数据
     */
    synchronized void clearHealthData(final BSClearHealthDataInternalListener listener) {
        // Sends AA 14 00 plus checksum and reports success only for a reply starting AA 94 00,
        // where 0x94 is 0x14 with the high bit set.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0xAA); //清除数据
                    payload.add((byte) 0x14);
                    payload.add((byte) 0x00);

                    CmdItem.appendChecksum(payload);

                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01,
                                (byte) 0x00,
                                (byte) 0x04,
                                payload,
                                5000);
                    } catch (CmdException e) {
                        e.printStackTrace();
                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT: {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                return;
                            }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        //命令没有回应(可能设备未连接)
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else {


                        boolean isSuccess = finalCmdItem.isSuccess();
                        if (isSuccess) {
                            int payload0 = finalCmdItem.getPayload().get(0) & 0xff;
                            int payload1 = finalCmdItem.getPayload().get(1) & 0xff;
                            int payload2 = finalCmdItem.getPayload().get(2) & 0xff;
                            // A reply marked successful but with another header is reported as
                            // incorrect data.
                            if (payload0 == 0xAA && payload1 == 0x94 && payload2 == 0x00) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (listener != null) {
                                            listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);

                                        }
                                    }
                                });
                                return;
                            }

                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }

                }
            }
        });
    }


    /**
     * 清除健康数据
     */
    interface BSClearHealthDataInternalListener {
        void onClearHealthData(EnumCmdStatus code);
    }



    /**
     * 获取显示在屏幕上的系统实时数据
     */
    synchronized void getActualSportData(final BSGetActualSportDataInternalListener listener) {
        // Sends 50 01 plus checksum. A reply starting 50 01 carries 32-bit little-endian values at
        // payload bytes 2 to 5 and 6 to 9, and at 10 to 13 when the payload is exactly 14 bytes;
        // otherwise the third value is -1.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE,-1,-1,-1);
                            }
                        }
                    });
                } else {
                    // The query counterpart of clearActualSportData's 50 02.
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x50); //运动指令
                    payload.add((byte) 0x01); //查询
                    CmdItem.appendChecksum(payload);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01,
                                (byte) 0x00,
                                (byte) 0x04,
                                payload,
                                5000);
                    } catch (CmdException e) {
                        e.printStackTrace();

                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT: {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT,-1,-1,-1);
                                        }
                                    }
                                });
                                return;
                            }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT,-1,-1,-1);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        //命令没有回应(可能设备未连接)
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,-1,-1,-1);
                                }
                            }
                        });
                    } else {
                        boolean isSuccess = finalCmdItem.isSuccess();
                        if (isSuccess) {
                            int payload0 = finalCmdItem.getPayload().get(0) & 0xff;
                            int payload1 = finalCmdItem.getPayload().get(1) & 0xff;
                            if (payload0 == 0x50 && payload1 == 0x01) {
                                // 小端序4字节整数
                                final int value1 = finalCmdItem.getPayload().get(2) & 0xff | finalCmdItem.getPayload().get(3) << 8 &0xff00 |  finalCmdItem.getPayload().get(4) << 16&0x00ff0000 | finalCmdItem.getPayload().get(5) << 24 & 0xff000000;
                                // Little-endian assembly: bytes 10 27 00 00 give 0x2710 = 10000.
                                // Each shifted Byte is sign-extended and then masked, so bytes of
                                // 0x80 and above still land in the right place.
                                final int value2 = finalCmdItem.getPayload().get(6) & 0xff | finalCmdItem.getPayload().get(7) << 8 &0xff00 |  finalCmdItem.getPayload().get(8) << 16&0x00ff0000 | finalCmdItem.getPayload().get(9) << 24 & 0xff000000;
                                Logger.log("BSBandCore","doGetShowingSportData--->info len="+finalCmdItem.getPayload().size());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The third value is decoded on the main thread; shorter
                                        // replies report it as -1.
                                        if (finalCmdItem.getPayload().size() == 14/*运动数据协议长度为14*/) {
                                            final int value3 = finalCmdItem.getPayload().get(10) & 0xff | finalCmdItem.getPayload().get(11) << 8 &0xff00 |  finalCmdItem.getPayload().get(12) << 16&0x00ff0000 | finalCmdItem.getPayload().get(13) << 24 & 0xff000000;

                                            if(listener != null) {
                                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,value1, value2, value3);
                                            }
                                        }else{
                                            if(listener != null) {
                                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,value1, value2, -1);
                                            }
                                        }

                                    }
                                });
                                return;
                            }

                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,-1,-1,-1);
                                }
                            }
                        });
                    }
                }
            }
        });
    }



    interface BSGetActualSportDataInternalListener {
        void onGetActualSportData(EnumCmdStatus code, int value1, int value2, int value3);
    }




    /**
     * 获取ANCS开关(Apple的通知通道)
     */
    synchronized void getAncsSwitch(final BSGetAncsSwitchInternalListener listener) {
        // Queries two notification switches with 3A 87. A reply starting 3A 87 carries a state
        // byte: 0 means both off, 1 both on, 2 only callSwitch, 3 only messageSwitch, the same
        // encoding setAncsSwitch sends. Any other state value posts nothing.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE,false,false);
                            }
                        }
                    });
                } else {
                    // The reply's second byte 0x87 is checked before the state byte is used.
                    ArrayList<Byte> params = new ArrayList<Byte>();
                    params.add((byte) 0x3A);
                    params.add((byte) 0x87);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5000);
                    } catch (CmdException e) {
                        e.printStackTrace();

                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT: {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT,false,false);
                                        }
                                    }
                                });
                                return;
                            }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT,false,false);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,false,false);
                                }
                            }
                        });
                    } else {

                        boolean isSuccess = finalCmdItem.isSuccess();
                        if (isSuccess) {
                            int payload0 = finalCmdItem.getPayload().get(0) & 0xff;
                            int payload1 = finalCmdItem.getPayload().get(1) & 0xff;
                            final int result = finalCmdItem.getPayload().get(2) & 0xff;
                            if (payload0 == 0x3A && payload1 == 0x87) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A state byte of 4 or more gives no callback at all.
                                        switch (result) {
                                            case 0:
                                                if (listener != null) {
                                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,false,false);
                                                }
                                                break;
                                            case 1:
                                                if (listener != null) {
                                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,true,true);
                                                }
                                                break;
                                            case 2:
                                                if (listener != null) {
                                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,true,false);
                                                }
                                                break;
                                            case 3:
                                                if (listener != null) {
                                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,false,true);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                return;
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,false,false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * The two booleans follow the state-byte table described at getAncsSwitch.
     */
    interface BSGetAncsSwitchInternalListener {
        void onGetAncsSwitch(EnumCmdStatus code, boolean callSwitch, boolean messageSwitch);
    }


	//=================================蓝牙广播开关认证信息===============================

	interface BSGetLocBroadcastSwitchInternalListener {
		/**
		 * On failure the listener receives zeros or -1 and a null UUID.
		 */
		void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean isOn, int major, int minor, byte txPower, UUID uuid);}


	//=================================用户信息=========================================
	interface BSGetUserInfoInternalListener {
		/**
		 * userInfo is null on every failure.
		 */
		void onGetUserInfo(EnumCmdStatus status, BSUserInfo userInfo);}


	 /** 获取设备的时间 Get device time */
	interface BSGetTimeInternalListener {
		/**
		 * The Date is null on every failure.
		 */
		void onGetDeviceTime(EnumCmdStatus status, Date time);
	}


        /** 获取运动数据和睡眠数据集合 Get Motion Data and Sleep Data Collection */
	synchronized void requestHealthData(final BSGetHealthDataInternalListener listener){
		// Stored in the field that the private recursive requestHealthData reports to, so a later
		// call replaces this listener.
		this.healthDataListener=listener;


		// The whole exchange, including every packet request, runs on the single executor thread
		// and blocks other executor tasks until it ends.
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
				// Sends AA 0C 00 plus checksum to ask how many packets are stored.
				ArrayList<Byte> paramBytes = new ArrayList<>();
				paramBytes.add((byte)(0xAA));
				paramBytes.add((byte)(0xC));
				paramBytes.add((byte)0);
				CmdItem.appendChecksum(paramBytes);    // 计算校验和 calculate checksum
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
				// Failures from here on are reported to healthDataListener, the field set above,
				// rather than to the captured listener.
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
					// 0x8C is 0x0C with the high bit set; byte 3 of the reply is not used.
					if(frameHead == 0xAA && frameHeadA == 0x8C && frameHeadB==0x3){
						// Packet count, big-endian from payload bytes 4 and 5: 00 05 means 5
						// packets.
						int l = ((int)(cmdItem.getPayload().get(5)) & 0xff)
								+  ((int)(cmdItem.getPayload().get(4)) << 8 & 0xff00);
						// Both counters take the announced count; expectedSequence is the one the
						// recursion compares against.
						expectedLength = expectedSequence = l;    // 应接收到的总的帧数 Total number of frames to be received
						// A count of zero skips the packet loop and reports empty lists as
						// success.
						if(expectedSequence > 0) {
							packetIndex = 0;
							if(frameCache == null)
								frameCache = new ArrayList<>();
							else
								frameCache.clear();
							// Reset before the first packet request so parseDataDetail counts down
							// from the full total.
							remainingPackets = expectedSequence;
							receivedPackets = new ArrayList<>();
							try {
								// Runs the whole packet sequence recursively on this thread;
								// exceptions from any packet end up in the catch below.
								requestHealthData();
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
							// Empty lists, not nulls, so callers can tell "no data" apart from a
							// failure.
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


	/**
	 * Sends 43 81 and decodes the reply without checking its first two bytes. Byte 2 is the on
	 * flag, bytes 3 to 4 and 5 to 6 are big-endian numbers, byte 7 is the transmit power, and
	 * bytes 8 to 16 go to UUID.nameUUIDFromBytes, which derives a name-based UUID from them rather
	 * than reading one. The reply must carry at least 17 payload bytes.
	 */
	synchronized void requestLocBroadcastSwitch (final BSGetLocBroadcastSwitchInternalListener listener) {
		executor.execute(new Runnable() { public void run() {

			// 如果不处于正常命令模式下 If not in normal command mode
			if(!DeviceMode.MODE_NORMAL_CMD.equals( getDeviceMode())){
				mainHandler.post(new Runnable() { public void run() {
						if(listener != null)
							listener.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, -1, -1, (byte) -1, null);
					}}); return;}


			// 0x43 is 'C', the prefix shared with the other broadcast and alarm commands.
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

			// Remote mode reports -1 values, while failures here report zeros.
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
				// Big-endian: bytes 01 2C give 300.
				final int major = (cmdItem.getPayload().get(3) & 0xff) << 8 | (cmdItem.getPayload().get(4) & 0xff);
				final int minor = (cmdItem.getPayload().get(5) & 0xff) << 8 | (cmdItem.getPayload().get(6) & 0xff);
				// Kept as a signed byte, so 0xC5 is reported as -59.
				final byte txpower = (byte) (((int)(cmdItem.getPayload().get(7))) & 0xff);
				final StringBuffer sb = new StringBuffer();
				// Exactly nine bytes, payload bytes 8 to 16, feed the UUID.
				byte[] strb = new byte[9];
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
		// Sends AA 0B 00 plus checksum. A reply AA 8B 07 is followed by six fields decoded with
		// AttrUtil.BCD2Int: year within the century, month, day, hour, minute and second. The year
		// gets 2000 added and the text is parsed into a Date on the main thread in the default
		// time zone.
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
				// The reply's 0x8B is the request's 0x0B with the high bit set.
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

						// y, M, d, H, m and s accept unpadded numbers such as 5 or 7.
						final SimpleDateFormat sdf = new SimpleDateFormat("y-M-d H:m:s");
						// The band sends only the last two digits of the year, so 2000 is added
						// here.
						final int year = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(3))&0xfF))+2000;
						final int month = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(4))&0xfF));
						final int day = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(5))&0xfF));
						final int hour = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(6))&0xfF));
						final int minute = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(7))&0xfF));
						final int second = AttrUtil.BCD2Int((byte)((int)(cmdItem.getPayload().get(8))&0xfF));
						mainHandler.post(new Runnable() {
							public void run() {
								try {
									// A parse failure on the main thread is reported as incorrect
									// data.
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
				mainHandler.post(new Runnable() {
					public void run() {
						if(listener != null)
							listener.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
					}});
			}});
	}


	/**
	 * Sends AA 07 00 plus checksum. A reply AA 87 0E is handed to BSUserInfo.parse, and only a
	 * true result counts as success.
	 */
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
				// Reply byte 1 must be 0x87, the request's 0x07 with the high bit set.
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
						// Every other outcome falls through to the incorrect-data post at the end.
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
				mainHandler.post(new Runnable() {
					public void run() {
						if(listener != null)
							listener.onGetUserInfo(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
					}});
			}});
	}


    /**
     * Single status for stopping the incoming-call alert.
     */
    interface BSStopNoticeCallInternalListener {
        void onStopNoticeCall(EnumCmdStatus status);
    }


    /**
     * 停止提醒来电
     */
    synchronized void stopNoticeCall(final BSStopNoticeCallInternalListener listener) {
        // 返回执行状态值
        executor.execute(new Runnable() {
            // Runs on executor; a command is never sent while in remote mode.
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // The payload is BB 02 00 01 00, sharing its first three bytes with
                // modifyMissedCall, which sends 02 and a count where this sends 01 00.
                ArrayList<Byte> listByte = new ArrayList<Byte>();
                listByte.add((byte) 0xBB);
                listByte.add((byte) 0x02);
                listByte.add((byte) 0x0);
                listByte.add((byte) 0x1);// payLoadLen

                listByte.add((byte) 0x0);// payLoad

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 5_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (recvCmd.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Status callback for setAlarm.
     */
    interface BSSetAlarmInternalListener {
        void onSetAlarm(EnumCmdStatus option);
    }



    /**
     * 设置闹钟信息
     *
     * @param reportDisconnect true,表示回调通过主线程 Handler 投递;
     *
     *            false,表示在工作线程中直接回调
     */
    synchronized void setAlarm(final BSBandInfo bandInfo, final boolean reportDisconnect, final BSSetAlarmInternalListener listener) {
        // 返回执行状态值
        executor.execute(new Runnable() {
            // Remote-mode and exception results are always posted to the main thread, whatever
            // reportDisconnect says; the flag only affects not-connected, success and
            // incorrect-data results.
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // BSBandInfo.toBytes builds the payload, then the checksum step is applied before
                // sending.
                ArrayList<Byte> listByte = bandInfo.toBytes();
                CmdItem.appendChecksum(listByte);

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 3_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                // null means no usable link.
                if (recvCmd == null) {
                    if (reportDisconnect) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else if (!reportDisconnect && listener != null) {
                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                    }
                } else {
                    if (recvCmd.isSuccess()) {
                        int byte0 = recvCmd.getPayload().get(0) & 0xFF;
                        int byte1 = recvCmd.getPayload().get(1) & 0xFF;
                        int byte2 = recvCmd.getPayload().get(2) & 0xFF;
                        // 0x86 in the reply is 0x06 with the high bit set, and 0x0D is checked as
                        // the third byte.
                        if (byte0 == 0xAA && byte1 == 0x86 && byte2 == 0x0D) {
                            if (!reportDisconnect) {
                                if (listener != null) {
                                    listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                                return;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    // A reply with a different header or an unsuccessful flag ends here.
                    if (reportDisconnect) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        });
                    } else if (!reportDisconnect && listener != null) {
                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                }
            }
        });
    }


    /**
     * Single status for the incoming-call alert.
     */
    interface BSNoticeCallInternalListener {
        void onNoticeCall(EnumCmdStatus status);
    }


    /**
     * 设置提醒来电
     */
    synchronized void noticeCall(final String phoneNumber, final BSNoticeCallInternalListener listener) {
        // Sends BB 00 00 01 00. When the text is not all digits, 0x04, a length byte and the
        // dot-matrix bytes of at most the first six characters are appended. Success only needs a
        // reply marked successful.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // call state
                ArrayList<Byte> listbyte = new ArrayList<Byte>();
                // These five bytes are the whole payload for an all-digit number; the digits
                // themselves are not added.
                listbyte.add((byte) 0xBB);
                listbyte.add((byte) 0x00);
                listbyte.add((byte) 0x00);// param4
                listbyte.add((byte) 0x01);// payLoadLen
                listbyte.add((byte) 0x00);// payLoad

                // AttrUtil.isAllNumber decides whether the text is drawn as a bitmap.
                if (!AttrUtil.isAllNumber(phoneNumber)) {//非数字
                    // 点阵数据，最多取前 6 个字符
                    listbyte.add((byte) 0x04);
                    // Longer text is cut to six characters before drawing.
                    String text = phoneNumber.length() > 6 ? phoneNumber.substring(0, 6) : phoneNumber;
                    // getDotMatrix pads width to a multiple of 16 and gives two bytes per column,
                    // so a 40-column drawing becomes 48 columns and 96 bytes.
                    ArrayList<Byte> telData = getDotMatrix(text);
                    // The length is a single byte, so a bitmap of 256 bytes or more wraps; 96 is
                    // sent as 0x60.
                    listbyte.add((byte) telData.size());
                    // Inserting at size() appends the bitmap after the length byte.
                    listbyte.addAll(listbyte.size(), telData);
                }

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listbyte, 5_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (recvCmd.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Status callback for setUserInfo.
     */
    interface BSSetUserInfoInternalListener {
        void onSetUserInfo(EnumCmdStatus status);
    }


    /**
     * 发送用户信息
     */

    synchronized void setUserInfo(final BSUserInfo userInfo, final BSSetUserInfoInternalListener listener) {
        // 返回执行状态值
        executor.execute(new Runnable() {
            // Same flow as setAlarm, but every result is posted to the main thread.
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // BSUserInfo.toBytes builds the payload; the reply must start AA 85 0E.
                ArrayList<Byte> listByte = userInfo.toBytes();
                CmdItem.appendChecksum(listByte);

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 3_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }
                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (recvCmd.isSuccess()) {
                        int byte0 = recvCmd.getPayload().get(0) & 0xFF;
                        int byte1 = recvCmd.getPayload().get(1) & 0xFF;
                        int byte2 = recvCmd.getPayload().get(2) & 0xFF;
                        if (byte0 == 0xAA && byte1 == 0x85 && byte2 == 0x0E) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 进入设备遥控模式
     */
    synchronized void enterRemoteMode(final BSRemoteMode.RemoteMode remoteMode, final BSEnterRemoteModeListener listener,
                                      final BSRemoteEventListener eventListener) {
        // Null arguments return silently, with no callback.
        if (remoteMode == null)//参数异常
            return;

        if (listener == null)//参数异常
            return;

        if (eventListener == null)//参数异常
            return;

        // Checked on the calling thread, before any work is queued.
        if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, remoteMode);
                }
            });
            return;
        }

        // The event listener is stored before the command is sent and stays set even if entering
        // remote mode fails.
        remoteEventListener = eventListener;

        // 返回执行状态值
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sends 43 02 01 and the mode byte; a reply starting 43 02 counts as accepted.
                ArrayList<Byte> listByte = new ArrayList<>();
                listByte.add((byte) 0x43);
                listByte.add((byte) 0x02);
                listByte.add((byte) 0x01);
                listByte.add(remoteMode.getMode());

                CmdItem recvCmd = null;

                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 5_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, remoteMode);
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, remoteMode);
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, remoteMode);
                        }
                    });
                    return;
                }

                if (recvCmd.isSuccess()) {
                    int byte0 = recvCmd.getPayload().get(0) & 0xFF;
                    int byte1 = recvCmd.getPayload().get(1) & 0xFF;
                    if (byte0 == 0x43 && byte1 == 0x02) {
                        // Only the photo remote mode switches the local mode. After that,
                        // onDataReceived routes incoming frames to the event listener and other
                        // commands report CMD_STATUS_IN_REMOTE_MODE until exitRemoteMode.
                        switch (remoteMode) {
                            case REMOTE_MODE_PHOTO:
                                // CODE_REMOTE (1) is stored on the constant and later sent back by
                                // exitRemoteMode.
                                setDeviceModeValue(DeviceMode.MODE_REMOTE, DeviceMode.CODE_REMOTE);
                                break;
                            default:
                                setDeviceModeValue(DeviceMode.MODE_NORMAL_CMD, DeviceMode.CODE_NORMAL);
                                break;
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, remoteMode);
                            }
                        });
                        return;
                    }
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, remoteMode);
                    }
                });
            }
        });
    }





    /**
     * Status callback for setDeviceTime.
     */
    interface BSSetTimeInternalListener {
        /**
         * 时间设置回调
         *
         * @param status 时间设置回调状态
         */
        void onSetDeviceTime(EnumCmdStatus status);
    }


    /**
     * 设置设备时间
     */
    synchronized void setDeviceTime(final BSSetTimeInternalListener listener) {
        // 返回执行状态值
        executor.execute(new Runnable() {
            // Takes the phone's current local time and sends it as AA 0A 07 followed by seven BCD
            // bytes: year within the century, month, day, hour, minute, second and weekday.
            // Success requires a reply starting AA 8A 07.
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // Time reads the clock in the phone's current time zone.
                Time t = new Time(Time.getCurrentTimezone());// 获取Android手机时区
                t.setToNow(); // 取得系统时间
                // Only the last two digits of the year are sent.
                int year = t.year % 100;
                int month = t.month + 1;
                int day = t.monthDay;
                // Time counts weekdays from Sunday as 0, so Monday becomes 0 and Sunday becomes
                // -1.
                int week = t.weekDay - 1;
                int hour = t.hour; // 0-23
                int minute = t.minute;
                int second = t.second;

                Logger.d("BSBandCore", "setBandTime--->" + year + " " + month + " " + day + " " + hour + " " + minute + " "
                        + second + " " + week);

                // 0x0A is the request code; 0x07 matches the seven time bytes that follow.
                ArrayList<Byte> listByte = new ArrayList<Byte>();
                listByte.add((byte) 0xAA);
                listByte.add((byte) 0x0A);
                listByte.add((byte) 0x07);

                // 十进制数值按十六进制解析，即 BCD 编码
                listByte.add(Byte.parseByte(Integer.toString(year), 16));
                // Each decimal value is parsed as hex text, which gives BCD: month 12 becomes 0x12
                // and minute 45 becomes 0x45. Sunday's -1 parses to byte -1, sent as 0xFF.
                listByte.add(Byte.parseByte(Integer.toString(month), 16));
                listByte.add(Byte.parseByte(Integer.toString(day), 16));
                listByte.add(Byte.parseByte(Integer.toString(hour), 16));
                listByte.add(Byte.parseByte(Integer.toString(minute), 16));
                listByte.add(Byte.parseByte(Integer.toString(second), 16));
                listByte.add(Byte.parseByte(Integer.toString(week), 16));

                CmdItem.appendChecksum(listByte);

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 3_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (recvCmd.isSuccess()) {
                        int byte0 = recvCmd.getPayload().get(0) & 0xFF;
                        int byte1 = recvCmd.getPayload().get(1) & 0xFF;
                        int byte2 = recvCmd.getPayload().get(2) & 0xFF;

                        // 0x8A is the request's 0x0A with the high bit set.
                        if (byte0 == 0xAA && byte1 == 0x8A && byte2 == 0x7) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                            return;
                        }
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 组装发给手环的命令帧
     */
    synchronized void sendItemList(ArrayList<Byte> listByte) {
        // Needs Bluetooth on, a bound link (state 4) and a payload.
        if (!isBluetoothReady() || cmdState != 4 || listByte == null)
            return;

        // Fields are set in the same order and with the same values sendCommand uses for opcode 1,
        // param4 0, param5 4.
        CmdItem item = new CmdItem();
        item.setOpcode((byte) 0x01);
        item.setCmdType((byte) 0x00);

        // Takes a frame index like a real send, so cachedId advances when a base is set.
        byte[] indexBytes = nextFrameIndexBytes();

        item.setSubType(indexBytes[0]);
        item.setParam3(indexBytes[1]);
        item.setParam4((byte) 0x00);

        item.setParam5((byte) 0x04);
        item.setPayload(listByte);
        // Uses the same protocol byte choice as sendCmdList.
        item.buildFrame(devFunc != null ? devFunc.commProtocol : 0);
    }


    /**
     * bandInfo is null on every failure.
     */
    interface BSGetAlarmInternalListener
    {
        void onGetAlarm(EnumCmdStatus status, BSBandInfo bandInfo);
    }





    /**
     * resp is the reply payload on success and null otherwise.
     */
    interface BSApduInternalListener
    {
        void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> resp);
    }


    /**
     * Sends the given payload with param4 0x01 and param5 0x04 and no checksum step, returning the
     * reply payload on success. The timeout is chosen by the caller.
     */
    synchronized void sendApdu(final ArrayList<Byte> payload, final int timeoutMs, final BSApduInternalListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    });
                    return;
                }

                CmdItem item = null;
                try {
                    // Same parameters as sendCmdForData, but asynchronous with a listener.
                    item = sendCommand((byte)0x01, (byte)0x01, (byte)0x04, payload, timeoutMs);
                } catch (CmdException e) {
                    e.printStackTrace();
                    // This switch has no default, so other exception types end with no callback.
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                // null means no usable link.
                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                        }
                    });
                } else if (respCmd.isSuccess()) {
                    // 设置成功
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, respCmd.getPayload());
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    });
                }
            }
        });
    }


    /**
     * Reports the settings echoed by the band, or zeros on failure.
     */
    interface BSSetLocBroadcastSwitchInternalListener
    {
        void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean enable, int interval, int freq, byte vol);
    }


    /**
     * Sends 43 01, the on flag, two big-endian 16-bit values and one byte. interval and freq are
     * clamped to 1 to 100 and vol to 1 to 9 before sending. A reply marked successful is decoded
     * from bytes 2 to 7 without checking its header.
     */
    synchronized void setLocBroadcastSwitch(final boolean enable, final int interval, final int freq, final byte vol, final BSSetLocBroadcastSwitchInternalListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, 0, 0, (byte)0);
                        }
                    });
                    return;
                }

                ArrayList<Byte> payload = new ArrayList<Byte>();
                payload.add((byte)0x43);
                payload.add((byte)0x01);
                payload.add(enable ? (byte)0x01 : (byte)0x00);
                // Clamping happens before encoding: an interval of 250 becomes 100 and is sent as
                // 00 64, and 0 becomes 1.
                int _interval = Math.min(100, Math.max(interval, 1));
                int _freq = Math.min(100, Math.max(freq, 1));
                // vol is a byte, so negative inputs are raised to 1 as well.
                byte _vol = (byte)(Math.min(9, Math.max(vol, 1)) & 0xFF);
                // With the clamp the high byte is always 0, but the field stays two bytes wide.
                payload.add((byte)((_interval >> 8) & 0xFF));
                payload.add((byte)(_interval & 0xFF));
                payload.add((byte)((_freq >> 8) & 0xFF));
                payload.add((byte)(_freq & 0xFF));
                payload.add(_vol);

                CmdItem item = null;
                try {
                    item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, payload, 5000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte)0);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte)0);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte)0);
                        }
                    });
                } else if (respCmd.isSuccess()) {
                    // 设置成功
                    final boolean respEnable = (((int)respCmd.getPayload().get(2)) & 0xFF) == 1;
                    // Reply interval and freq come from bytes 3 to 4 and 5 to 6, read as two bytes
                    // each.
                    final int respInterval = respCmd.getPayload().get(3) << 8 | respCmd.getPayload().get(4);
                    final int respFreq = respCmd.getPayload().get(5) << 8 | respCmd.getPayload().get(6);
                    final byte respVol = (byte)(((int)respCmd.getPayload().get(7)) & 0xFF);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, respEnable, respInterval, respFreq, respVol);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0);
                        }
                    });
                }
            }
        });
    }


    /**
     * enable echoes the requested value, or false on most failures.
     */
    interface BSSeInternalListener
    {
        void onSwitchSE_Async(EnumCmdStatus status, boolean enable);
    }


    /**
     * Sends param4 0x01 with param5 0x02 to enable or 0x01 to disable, and no payload. Enabling
     * requires a two-byte reply payload, stored as the frame index base so that later frames
     * continue from it; disabling clears the base so frames go back to index 00 00.
     */
    synchronized void switchSE(final boolean enable, final int timeoutMs, final BSSeInternalListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false);
                        }
                    });
                    return;
                }

                CmdItem item = null;
                try {
                    // The cast picks the list overload of sendCommand for the null payload.
                    item = sendCommand((byte)0x01, (byte)0x01, enable ? (byte)0x02 : (byte)0x01, (ArrayList<Byte>) null, timeoutMs);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false);
                        }
                    });
                } else if (respCmd.isSuccess()) {
                    // Only enabling uses the reply payload.
                    if (enable) {
                        // A missing payload, or one not exactly two bytes long, is reported as
                        // incorrect data and leaves the base unchanged.
                        if (respCmd.getPayloadBytes() == null || respCmd.getPayloadBytes().length != 2) {
                            // payload数量不正确
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, enable);
                                }
                            });
                            return;
                        }
                        // Big-endian: reply bytes 12 34 store 0x1234, so the next frame carries 12
                        // 35.
                        cachedId = ((((int)respCmd.getPayload().get(0)) << 8) & 0xFF00) | (((int)respCmd.getPayload().get(1)) & 0xFF);
                    } else {
                        // Every later frame carries index 00 00 again.
                        cachedId = null;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                // 设置成功
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, enable);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends 3F 05 and 01 or 00. onSwitchWeChat receives whether the band's reported state equals
     * the request, and that state.
     */
    synchronized void switchWeChat(final boolean enable, final BSOnWeChatSwitchListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Not connected reports (false, false), like remote mode below.
                if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    // 设备未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSwitchWeChat(false, false);
                        }
                    });
                    return;
                }

                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    // 远程调试模式不支持该操作
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 获取失败
                            if (listener != null)
                                listener.onSwitchWeChat(false, false);
                        }
                    });
                    return;
                }

                // Same 0x3F prefix as checkWeChatSwitch, with sub-code 0x05 instead of 0x85.
                ArrayList<Byte> payload = new ArrayList<Byte>();
                payload.add((byte)0x3F);
                payload.add((byte)0x05);
                payload.add((byte)(enable ? 0x01 : 0x00));

                CmdItem item = null;
                try {
                    item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, payload, 5000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 获取失败
                                        listener.onSwitchWeChat(false, false);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 获取失败
                                        listener.onSwitchWeChat(false, false);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                // Failures after sending report false with the requested value in second place.
                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 获取失败
                            listener.onSwitchWeChat(false, enable);
                        }
                    });
                } else if (respCmd.isSuccess()) {
                    // 设置成功
                    final int cmd = ((int)respCmd.getPayload().get(0)) & 0xFF;
                    final int cmdSub = ((int)respCmd.getPayload().get(1)) & 0xFF;
                    final int state = ((int)respCmd.getPayload().get(2)) & 0xFF;
                    // A reply with another header is treated as a failure.
                    if (cmd != 0x3F || cmdSub != 0x05)
                    {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSwitchWeChat(false, enable);
                            }
                        });
                    }
                    else
                    {
                        // The expression groups as (state == 1) == enable: enabling with state 1
                        // reports (true, true), and enabling with state 0 reports (false, false).
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSwitchWeChat(state == 1 == enable, state == 1);
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSwitchWeChat(false, enable);
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends AA 08 00 plus checksum. A reply AA 88 0D is handed to BSBandInfo.fromBytes, and only a
     * true result counts as success. routeToMain chooses main-thread or worker-thread delivery for
     * not-connected, success and incorrect-data results.
     */
    synchronized void getAlarm(final boolean routeToMain, final BSGetAlarmInternalListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    // 远程调试模式不支持该操作
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 获取失败
                            if (listener != null)
                                listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    });
                    return;
                }

                // 0x88 in the reply is the request's 0x08 with the high bit set.
                ArrayList<Byte> payload = new ArrayList<Byte>();
                payload.add((byte)0xAA);
                payload.add((byte)0x08);
                payload.add((byte)0x00);

                CmdItem.appendChecksum(payload);

                CmdItem item = null;
                try {
                    item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, payload, 3000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 获取失败
                                        listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 获取失败
                                        listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                // Remote-mode and exception results above are always posted to the main thread;
                // routeToMain only applies from here on.
                if (respCmd == null) {
                    // 未连接
                    if (routeToMain) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    // 获取失败
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        });
                    } else {
                        if (listener != null)
                            // 获取失败
                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                    }
                } else {
                    if (respCmd.isSuccess()) {
                        // 获取成功
                        final int cmd = ((int)respCmd.getPayload().get(0)) & 0xFF;
                        final int cmdSub = ((int)respCmd.getPayload().get(1)) & 0xFF;
                        final int payloadLen = ((int)respCmd.getPayload().get(2)) & 0xFF;
                        // 0x0D is the length byte the reply must carry.
                        if (cmd == 0xAA && cmdSub == 0x88 && payloadLen == 0x0D) {
                            final BSBandInfo bandInfo = new BSBandInfo();
                            if (bandInfo.fromBytes(respCmd.getPayload())) {
                                // Without routeToMain the listener runs on the executor thread.
                                if (!routeToMain) {
                                    if (listener != null)
                                        listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, bandInfo);
                                } else {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null)
                                                listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, bandInfo);
                                        }
                                    });
                                }
                                return;
                            }
                        }
                    }

                    if (routeToMain) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    // 获取失败
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        });
                    } else {
                        if (listener != null)
                            // 获取失败
                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                    }
                }
            }
        });
    }



    /**
     * Sends 43 04, the on flag and alarmMode's time value, and reads the on flag back from a reply
     * starting 43 04. A null listener means nothing is sent.
     */
    synchronized void setDisconnectAlarmSwitch(final boolean enabled, final BSDisconnectAlarmMode alarmMode,
            final BSSetDisconnectAlarmSwitchListener listener)
    {
        // The listener is needed for every outcome, so without it the command is skipped.
        if (listener == null) {
            return;
        }

        // Checked on the calling thread, before anything is queued.
        if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
                }
            });
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 设置防丢器状态报文 43 0x04 0x00/0x01 时间
                ArrayList<Byte> payload = new ArrayList<Byte>();
                payload.add((byte)0x43);
                payload.add((byte)0x04);
                payload.add(enabled ? (byte)0x01 : (byte)0x00);
                // getTime is cast to one byte, so values above 255 lose their high bits.
                payload.add((byte)alarmMode.getTime());

                CmdItem item = null;
                try {
                    item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, payload, 5000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 设置失败
                                        listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 设置失败
                                        listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 设置失败
                            listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
                        }
                    });
                } else {
                    if (respCmd.isSuccess()) {
                        final int cmd = ((int)respCmd.getPayload().get(0)) & 0xFF;
                        final int cmdSub = ((int)respCmd.getPayload().get(1)) & 0xFF;
                        // Reply byte 3 is read into alarmType but not passed on.
                        if (cmd == 0x43 && cmdSub == 0x04)
                        {
                            final boolean _enabled = (((int)respCmd.getPayload().get(2)) & 0xFF) == 1;
                            final int alarmType = ((int)respCmd.getPayload().get(3)) & 0xFF;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 设置成功，回报的模式总是默认模式
                                    listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                            _enabled, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT);
                                }
                            });
                            return;
                        }
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 设置失败
                            listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends 3A 07 and a state byte encoding the two switches: 01 both on, 02 only ancsOn, 03 only
     * smsOn, 00 both off. The band's echoed state is decoded with the same table, and a state
     * outside 0 to 3 gives no callback.
     */
    synchronized void setAncsSwitch(final boolean ancsOn, final boolean smsOn, final BSSetAncsSwitchInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()) == false) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, false);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> payLoad = new ArrayList<>();

                payLoad.add((byte) 0x3a);
                payLoad.add((byte) 0x07);
                // This is the same table getAncsSwitch decodes.
                if (ancsOn == true && smsOn == true) {
                    payLoad.add((byte) 0x01);
                } else if (ancsOn == true && smsOn == false) {
                    payLoad.add((byte) 0x02);
                } else if (ancsOn == false && smsOn == true) {
                    payLoad.add((byte) 0x03);
                } else {
                    payLoad.add((byte) 0x00);
                }

                int timeoutMs = 5 * 1000;
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, payLoad, timeoutMs);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, false);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, false);
                                    }
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }
                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, false);
                            }
                        }
                    });
                    return;
                }
                if (cmdItem.isSuccess() == false) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                            }
                        }
                    });
                    return;
                }

                // Header bytes are checked before the state byte is used.
                int mainCmd = cmdItem.getPayload().get(0) & 0xFF;
                int subCmd = cmdItem.getPayload().get(1) & 0xFF;
                final int ancsSwitchStatus = cmdItem.getPayload().get(2) & 0xFF;

                if (mainCmd != 0x3a || subCmd != 0x07) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                            }
                        }
                    });
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each known state maps back to the pair that produced it.
                        switch (ancsSwitchStatus) {
                            case 0x00:
                                if (listener != null) {
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, false);
                                }
                                break;
                            case 0x01:
                                if (listener != null) {
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, true);
                                }
                                break;
                            case 0x02:
                                if (listener != null) {
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, false);
                                }
                                break;
                            case 0x03:
                                if (listener != null) {
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, true);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }




    /**
     * Binds the connected band with 02 followed by the key bytes, using param5 0x05 and a 25 s
     * reply wait. Success moves to state 4 and calls onBind. A reply marked unsuccessful, or any
     * CmdException, resets to state 0, reports onFailToConnect and disconnects. A null result (no
     * usable link) does nothing. All callbacks run on the executor thread.
     */
    void bindDevice(final byte[] key) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Byte> payLoad = new ArrayList<>();

                // The payload is the 0x02 marker followed by the key bytes unchanged.
                payLoad.add((byte) 0x02);
                int len = key.length;
                for (int i = 0; i < len; i++) {
                    payLoad.add((byte) key[i]);
                }

                // Much longer than the other commands; the executor thread stays blocked for the
                // whole wait.
                int timeoutMs = 25 * 1000;
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x05, payLoad, timeoutMs);
                } catch (CmdException e) {
                    e.printStackTrace();
                    // The state is reset before disconnect, so the later disconnect callback sees
                    // state 0 and reports nothing more.
                    setDevStatus(STATE_DISCONNECTED);
                    internalCallback.onFailToConnect();
                    disconnect();
                    return;
                }
                // No link means nothing to report; the connection callbacks already handle that
                // case.
                if (cmdItem == null) {
                    return;
                }

                // State 4 copies pendingDevice into connectedDevice and clears pendingDevice.
                if (cmdItem.isSuccess() == true) {
                    setDevStatus(STATE_BOUND);
                    internalCallback.onBind();
                } else {
                    setDevStatus(STATE_DISCONNECTED);
                    internalCallback.onFailToConnect();
                    disconnect();
                }
            }
        });
    }


    /**
     * Must succeed before any other call: it stores the callback and cache, creates the
     * main-thread handler, gets the adapter and builds the GATT callback, queues and locks.
     * Returns false when an argument is null or Bluetooth is unavailable, leaving the object
     * unusable.
     */
    boolean init(BSBandInternalCallback callback, BSBandCache cache) {
        if (callback == null || cache == null) {
            return false;
        }
        internalCallback = callback;
        bandCache = cache;
        // Results are posted to the main Looper whichever thread calls init.
        mainHandler = new Handler(Looper.getMainLooper());

        // 获取蓝牙
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        // The GATT callback is built once here and shared by every later connection.
        initCallbacks();
        // Queues and locks are created after initCallbacks but before any connection can deliver
        // callbacks.
        scanLock = new ReentrantLock();
        cmdQueue = new ArrayList<>();
        dataQueue = new ArrayList<>();
        cmdQueueLock = new ReentrantLock();
        dataQueueLock = new ReentrantLock();
        dataLock = new ReentrantLock();
        cmdLock = new ReentrantLock();
        connectLock = new ReentrantLock();
        return true;
    }


    /**
     * Starts connecting to device. Allowed only from state 0 or 1; any scan is stopped first, and
     * the state must then be 0. Returns true once the GATT connect is queued on the main thread;
     * the outcome arrives through onConnect or onFailToConnect.
     */
    boolean connect(BSBluetoothDevice device) {
        if (isBluetoothReady() == false) {
            return false;
        }
        // A connect while connecting, connected or bound is refused.
        if (cmdState != STATE_DISCONNECTED && cmdState != STATE_SCANNING) {
            return false;
        }
        // Stopping a scan can move the state to 3 or 4 when the system still reports the device
        // connected, and the check below then refuses.
        stopScanBleDev();
        if (cmdState != STATE_DISCONNECTED) {
            return false;
        }
        // Cleared so that discovery must set both again for this connection.
        isReady = false;
        connected = false;

        final String address = device.getmAddress();

        // An empty address is refused before any state change.
        if (address == null || address.length() <= 0) {
            return false;
        }
        // pendingDevice is set right after; setDevStatus(2) itself does not read it.
        setDevStatus(2); // 连接中
        pendingDevice = device;

        // connectGatt runs on the main thread; the gatt field is assigned there and may lag behind
        // this return.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                // autoConnect false asks for a direct connection attempt.
                gatt = remoteDevice.connectGatt(context, false, gattCallback);
            }
        });
        return true;
    }


    /**
     * Synchronous version of switchSE: same command and index-base handling, with the result
     * returned as a boolean on the caller's thread. false covers remote mode, exceptions, no link,
     * unsuccessful replies and a bad payload length.
     */
    synchronized boolean setWorkMode(boolean isAlarm, int timeoutMs) {
        if (DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()) == false) {
            return false;
        }

        byte index;
        // 0x02 enables and 0x01 disables, as in switchSE.
        if (isAlarm) {
            index = 0x02;
        } else {
            index = 0x01;
        }
        CmdItem cmdItem = null;
        try {
            cmdItem = sendCommand((byte) 0x01, (byte) 0x01, index, (ArrayList<Byte>) null, timeoutMs);
        } catch (CmdException e) {
            e.printStackTrace();
            return false;
        }
        if (cmdItem == null || cmdItem.isSuccess() == false) {
            return false;
        }

        if (isAlarm) {
            if (cmdItem.getPayloadBytes() == null || cmdItem.getPayloadBytes().length != 2) {
                return false;
            }
            int high = cmdItem.getPayload().get(0) << 8;
            // Big-endian, the same as switchSE: bytes 12 34 store 0x1234.
            cachedId = high & 0xFF00 | (cmdItem.getPayload().get(1) & 0xFF);
        } else {
            cachedId = null;
        }
        return true;
    }


    /**
     * Synchronous version of requestAtr: same command, with the reply payload returned, or null in
     * remote mode, on exception or on failure.
     */
    synchronized ArrayList<Byte> readStatusBytes(int timeoutMs) {
        if (DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()) == false) {
            return null;
        }
        CmdItem cmdItem = null;
        try {
            cmdItem = sendCommand((byte) 0x01, (byte) 0x01, (byte) 0x03, (ArrayList<Byte>) null, timeoutMs);
        } catch (CmdException e) {
            e.printStackTrace();
            return null;
        }
        if (cmdItem != null && cmdItem.isSuccess() == true) {
            return cmdItem.getPayload();
        }
        return null;
    }


    /**
     * Reports whether the adapter is enabled, and resets state whenever it is not: cmdState goes
     * to 0, the queues are cleared and the scan loop is told to stop. Every connection guard calls
     * it, so any command attempted with Bluetooth off performs this reset.
     */
    boolean isBluetoothReady() {
        boolean isEnabled = false;
        // Without an adapter, init failed or never ran; the queues are not touched because init
        // may not have created them.
        if (bluetoothAdapter == null) {

            if (scanTask != null) {
                scanTask.running = false;
            }
            setDevStatus(STATE_DISCONNECTED);

        } else {

            isEnabled = bluetoothAdapter.isEnabled();
            // Clearing here ensures chunks of an interrupted write are not sent after Bluetooth
            // comes back.
            if (!isEnabled) {

                setDevStatus(STATE_DISCONNECTED);
                cmdQueueLock.lock();
                cmdQueue.clear();
                cmdQueueLock.unlock();
                dataQueueLock.lock();
                dataQueue.clear();
                dataQueueLock.unlock();
                connectionReady = false;

                if (scanTask != null) {
                    scanTask.running = false;
                }
            }
        }
        return isEnabled;
    }


    /**
     * Asks the link to close; the result arrives in onConnectionStateChange. Returns false when
     * Bluetooth is off or no GATT object exists.
     */
    boolean disconnect() {
        // Cleared first, so the disconnect callback cannot match the pending device and no
        // onFailToConnect follows a disconnect the app asked for.
        pendingDevice = null;
        if (isBluetoothReady() == false || gatt == null) {
            return false;
        }
        // Only disconnect is called; close is done by the state callback.
        gatt.disconnect();
        return true;
    }


    /**
     * Queries the band's function table and stores it in devFunc, reporting it through
     * onCheckDevType on the executor thread. The table is kept only when the reply is valid for
     * opcode 0xAC and BSDevFuncManager marks it complete; otherwise null is reported.
     */
    void checkDeviceType() {
        // Cleared at once, so frames built until the reply arrives use protocol byte 0.
        devFunc = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike other commands this one uses its own opcode, with param4 0x20 and param5
                // 0x01.
                byte cmdId = (byte) 0xAC;
                CmdItem cmdItem = null;
                try {
                    // 3 s reply wait, plus the write wait in sendBytes.
                    cmdItem = sendCommand(cmdId, (byte) 0x20, (byte) 0x01, (ArrayList<Byte>) null, 3000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    internalCallback.onCheckDevType(null);
                    return;
                }
                if (cmdItem == null || cmdItem.isResponseValid(cmdId) == false) {
                    internalCallback.onCheckDevType(null);
                    return;
                }
                // Payload length comes from the two header length bytes, big-endian: 0x01 and 0x2C
                // give 300.
                int payLoadLength = ((cmdItem.getLengthHigh() << 8) & 0x0000FF00) + (cmdItem.getLengthLow() & 0x000000FF);
                BSDevFuncManager.BSDevFunc devFunc = BSDevFuncManager
                        .createDevFuncTable(cmdItem.getPayloadBytes(), payLoadLength);
                // An incomplete table counts as failure, so devFunc stays null.
                if (devFunc == null || devFunc.completeCmd == false) {
                    internalCallback.onCheckDevType(null);
                    return;
                }
                Logger.log("BSBandCore", "onCheckDevType--->" + devFunc.toDetailString());
                // From here on every frame uses this table's commProtocol byte.
                BSBandCore.this.devFunc = devFunc;
                internalCallback.onCheckDevType(devFunc);
            }
        });
    }


    /**
     * Bluetooth off takes precedence; otherwise only states 3 and 4 count as connected, so
     * commands work before binding.
     */
    EnumCmdStatus getConnectionStatus() {
        if (isBluetoothReady() == false) {
            return EnumCmdStatus.CMD_STATUS_BLE_NOT_OPEN;
        }
        if (cmdState != STATE_BOUND && cmdState != STATE_CONNECTED) {
            return EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED;
        }
        return EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
    }


    /**
     * Finds connectedDevice among the devices the system reports as connected over GATT, matching
     * address and name. Returns null when there is no GATT object, no recorded device or no match.
     */
    BluetoothDevice getConnectedDevice() {
        if (gatt == null || bluetoothManager == null) {
            return null;
        }
        Logger.log("BSBandCore", "getConnectedDevice--->111111");
        if (connectedDevice != null) {
            // Asks BluetoothManager, so the answer reflects the system's view of the link rather
            // than cmdState.
            List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
            for (BluetoothDevice dev : devices) {
                Logger.log("BSBandCore", "getConnectedDevice--->dev.getAddress()=" + dev.getAddress()
                        + " mCurDevice.getmAddress()=" + connectedDevice.getmAddress());
                // Both address and name must match; a device whose name is null would throw here.
                if (dev.getAddress().equals(connectedDevice.getmAddress())
                        && dev.getName().equals(connectedDevice.getmName())) {
                    return dev;
                }
            }
        }
        return null;
    }


    /**
     * Reads under modeLock so executor threads and the receive thread see the mode set by
     * setDeviceModeValue.
     */
    DeviceMode getDeviceMode() {
        DeviceMode deviceMode;
        modeLock.lock();
        deviceMode = this.deviceMode;
        modeLock.unlock();
        return deviceMode;
    }


    /**
     * Starts or resumes the background scan with callback. Any running scan loop keeps going and
     * picks up the new callback on its next restart; a new thread is started only when none is
     * alive or the loop was told to stop. Returns false when Bluetooth is off.
     */
    public boolean startScanBleDev(BluetoothAdapter.LeScanCallback callback) {
        if (!isBluetoothReady()) {
            return false;
        }

        leScanCallback = callback;
        // scanTask is non-null whenever scanThread is, so the last test is reached only with a
        // task present.
        if (scanThread == null || scanThread.isAlive() == false || scanTask.running == false) {
            // The same ScanRunnable is reused across starts, keeping its interval.
            if (scanTask == null) {
                scanTask = new ScanRunnable();
            }
            scanTask.running = true;
            scanThread = new Thread(scanTask);
            scanThread.start();
        }
        return true;
    }


    /**
     * Stops scanning and, if the state was scanning, restores the state that fits the link. A
     * device still reported connected goes back to 4 when its status is CONNECTED and to 3
     * otherwise; without one the state becomes 0.
     */
    public void stopScanBleDev() {

        // The loop stops at its next poll, within about 10 ms.
        if (scanThread != null && scanThread.isAlive()) {
            scanTask.running = false;
        }
        stopScan(leScanCallback);
        // 仅在扫描状态下复位状态
        if (cmdState == STATE_SCANNING) {
            // Scanning overwrote cmdState even while a link existed, so the link state is rebuilt
            // from deviceStatus, which scanning does not change.
            int newState = STATE_DISCONNECTED;
            // getConnectedDevice asks the system, so a link that dropped meanwhile leads to state
            // 0.
            if (getConnectedDevice() != null) {
                newState = deviceStatus.equals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED) ? STATE_BOUND : STATE_CONNECTED;
            }
            setDevStatus(newState);
        }
    }


    /**
     * The booleans follow the same table as the state byte setAncsSwitch sends.
     */
    interface BSSetAncsSwitchInternalListener {
        void onSetAncsSwitch(EnumCmdStatus status, boolean callSwitch, boolean smsSwitch);
    }
}
