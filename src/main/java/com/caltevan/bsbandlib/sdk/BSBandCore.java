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
import com.caltevan.bsbandlib.cmd.Logger;
import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类说明：核心类，负责与设备进行交互
 */

public class BSBandCore {

   static final int STATE_DISCONNECTED = 0;
   static final int STATE_SCANNING = 1;
   static final int CMD_TYPE_WRITE = 2;
   static final int STATE_CONNECTED = 3;
   static final int STATE_BOUND = 4;
   private static final String TAG = "BSBandCore";
   private static final int FLAG_OFF = 0;
   private static final int FLAG_ON = 1;
   private static final int ACK_TIMEOUT_MS = 3000;
   private static final int MODE_ONE = 1;
   private static final int MODE_TWO = 2;
   static final byte[] ENCRYPT_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   static UUID serviceUuid = null;
   static UUID serviceUuid2 = null;
   static UUID notifyCharUuid = null;
   static UUID writeCharUuid = null;
   static UUID descriptorUuid = null;
   static UUID notifyCharUuid2 = null;
   private static final byte[] ackPatternF0 = {-16, -16, -16, -16, -16, -16};
   private static final byte[] ackPatternFE = {-2, -2, -2, -2, -2, -2};
   private static final byte[] ackPatternFD = {-3, -3, -3, -3, -3, -3};
   private static final byte[] ackPatternFA = {-6, -6, -6, -6, -6, -6};
   private static final byte[] ackPatternFB = {-5, -5, -5, -5, -5, -5};

   private static BSBandCore instance;
   Handler mainHandler;
   private BluetoothAdapter bluetoothAdapter;
   private BluetoothGattCharacteristic sendCharacteristic;
   private ReentrantLock connectLock;
   boolean connectionReady;
   BSBluetoothDevice connectedDevice;
   private Context context;
   DeviceMode deviceMode;
   BSDevFuncManager.BSDevFunc devFunc;
   int protocolVersion;
   private BluetoothManager bluetoothManager;
   private BluetoothGatt gatt;
   private boolean connected;
   private boolean isReady;
   private boolean isRunning;
   private BluetoothGattCharacteristic notifyChar;
   private int cmdState;
   private BSBluetoothDevice.BSDeviceStatus deviceStatus;
   private Integer cachedId;
   private BSGetHealthDataInternalListener healthDataListener;
   private ReentrantLock cmdLock;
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
   private ExecutorService healthExecutor;
   private BluetoothAdapter.LeScanCallback leScanCallback;
   private BSBandInternalCallback internalCallback;
   private BSBandCache bandCache;
   private ExecutorService sendExecutor;
   private ReentrantLock modeLock;
   private boolean responseReceived;
   private boolean progressFlag;
   private byte[] decodedPacket;
   private byte[] recvBuffer;
   private int packetIndex;
   private int expectedSequence;
   private int expectedLength;
   private byte[] lastCmdBytes;
   private BSRemoteEventListener remoteEventListener;
   private BluetoothGattCallback gattCallback;
   private int readMode;
   private Thread scanThread;
   private ScanRunnable scanTask;
   private ReentrantLock scanLock;
   private BSBluetoothDevice pendingDevice;
   ExecutorService executor;

   /**
    * 战士说明：单例模式，私有的构造方法
    */
   private BSBandCore(Context ctx) {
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
      // The UUID strings come from the JNI config. UUID.fromString throws IllegalArgumentException
      // on a malformed string, which aborts construction.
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
      // Only the Context from the first call is kept; later calls ignore their argument.
      if(instance == null) {
         instance = new BSBandCore(ctx);
      }
      return instance;
   }

   /**
    * The frame index is taken and the command is sent under the same monitor, so two callers
    * cannot interleave between taking an index and sending with it.
    */
   private synchronized CmdItem sendCommand(byte cmd_type, byte cmd_id, byte type, ArrayList<Byte> data, int timeout) throws CmdException {
      byte[] index_bytes = nextFrameIndexBytes();
      return sendCmdList(cmd_type, index_bytes, cmd_id, type, data, timeout);
   }

   private synchronized CmdItem sendCommand(byte cmd_type, byte cmd_id, byte type, byte[] data, int timeout) throws CmdException {
      byte[] index_bytes = nextFrameIndexBytes();
      return sendCmdBytes(cmd_type, index_bytes, cmd_id, type, data, timeout);
   }


   /**
    * Returns null when the link is not usable. Callers report this null as
    * CMD_STATUS_DEVICE_NOT_CONNECTED.
    */
   private CmdItem sendAndParse(byte[] packet, boolean is_write, int timeout) throws CmdException {
      if(!sendBytes(packet, is_write)) {
         return null;
      }
      return waitForCmd(timeout);
   }


   /**
    * Converts the text into a 16-row dot matrix and packs it column by column. The first half of
    * the output holds rows 0-7, and the second half holds rows 8-15, with the row number as the
    * bit index, so row 0 or row 8 is the lowest bit. The encoder must return 16 rows.
    */
   private ArrayList<Byte> getDotMatrix(String s_dianzhen) {
      s_dianzhen.length();
      final ArrayList<Byte> byteList = new ArrayList<>();
      Logger.debug(TAG, "getDianZhen--->" + s_dianzhen);
      byte[][] matrix = new DotMatrixEncoder(context).encode(s_dianzhen);
      int matrixHeight = matrix[0].length;
      // Pads the width up to a multiple of 16 with zero columns. For example, a width of 20 leaves
      // 4 extra columns, so 12 are added for a width of 32, and the output is 2 × 32 = 64 bytes.
      int extraBytes = matrixHeight % 16;
      byte[][] data_extra;
      if(extraBytes != 0) {
         data_extra = new byte[16][16 - extraBytes];
         for(int i = 0; i < 16; ++i) {
            for(int j = 0; j < 16 - extraBytes; ++j) {
               data_extra[i][j] = 0;
            }
         }
         byte[][] data = new byte[16][matrix[0].length + 16 - extraBytes];
         for(int i = 0; i < 16; ++i) {
            System.arraycopy(matrix[i], 0, data[i], 0, matrix[i].length);
            System.arraycopy(data_extra[i], 0, data[i], matrix[i].length, data_extra[i].length);
         }
         matrix = data;
      }
      for(int column = 0; column < matrix[0].length; ++column) {
         int byteValue = 0;
         for(int row = 7; row >= 0; --row) {
            // A set cell in row 7 contributes 1 << 7 = 0x80, and a set cell in row 0 contributes
            // 0x01.
            byteValue = byteValue + ((matrix[row][column] << row) & 0xFF);
         }
         byteList.add((byte) byteValue);
      }
      for(int column = 0; column < matrix[0].length; ++column) {
         int byteValue = 0;
         for(int row = 15; row >= 8; --row) {
            byteValue = byteValue + ((matrix[row][column] << (row - 8)) & 0xFF);
         }
         byteList.add((byte) byteValue);
      }
      Logger.debug(TAG, "getDianZhen--->" + matrix.length + " " + matrix[0].length + " " + byteList.size());
      return byteList;
   }

   /**
    * Runs on the single-thread sendExecutor, so commands go out one at a time. With success_flag
    * true the result is posted to the main thread; otherwise the callback runs on the executor
    * thread. Exception types other than timeout and params error end without any callback.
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
                     // The callback is called here without a null check, so callers of this path
                     // pass a non-null callback.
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
    * The scan is stopped before it is started, so each call begins a fresh scan with the same
    * callback.
    */
   private void restartLeScan(final BluetoothAdapter.LeScanCallback leScanCallback) {
      bluetoothAdapter.stopLeScan(leScanCallback);
      bluetoothAdapter.startLeScan(leScanCallback);
   }


   private void getFirmVersion(final BSGetFirmVersionInternalListener listener) {
      executor.execute(new Runnable() {
         @Override
         public void run() {
            // The firmware version is refused while the band is in remote mode, and the listener
            // is told CMD_STATUS_IN_REMOTE_MODE.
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
               // A valid reply starts with 0xAA, 0x82, 3, followed by three version bytes, so the
               // payload must hold at least 6 bytes. Any other reply is reported as
               // CMD_STATUS_RECV_INFO_INCORRECT.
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
    * The code is stored on the shared enum constant, so it stays with that constant for every
    * later user. The lock keeps the mode and its code changing together.
    */
   private void setDeviceModeValue(DeviceMode deviceMode, byte mode) {
      modeLock.lock();
      BSBandCore.this.deviceMode = deviceMode;
      BSBandCore.this.deviceMode.code = mode;
      modeLock.unlock();
   }

   private boolean sendBytes(byte[] data, boolean is_write) throws CmdException {
      // Returns false without throwing when there is no usable link. This check runs before the
      // data check, so empty data on a disconnected link yields false, not a params error.
      if(gatt == null || //
            isReady == false || //
            sendCharacteristic == null || //
            (cmdState != STATE_CONNECTED && cmdState != STATE_BOUND)) {
         return false;
      }
      Logger.debug(TAG, "sendBytes");
      if(data == null || data.length == 0) {
         throw new CmdException(CmdException.CmdExceptionType.EXCEPTION_TYPE_PARAMS_ERROR);
      }
      // Only write commands are escaped; other packets are sent as given.
      if(is_write) {
         data = escapeFrame(data);
      }
      Logger.debug(TAG, Logger.toHexString(data, "Send"));

      int length = data.length;
      // Splits the frame into 20-byte chunks. For example, 45 bytes gives ceil(45/20) = 3 chunks
      // of 20, 20 and 5 bytes. Only the first chunk is written here; the rest go to dataQueue
      // under dataQueueLock.
      int count = (int) Math.ceil(length / 20f);
      // Both flags are cleared before the write so that a value left over from the previous
      // command cannot end the wait early.
      progressFlag = false;
      responseReceived = false;
      long beginTs;

      if(count > 1) {
         byte[] first = null;
         for(int i = 0; i < count; i++) {
            int size = length - i * 20 > 20 ? 20 : length - i * 20;
            byte[] current = Arrays.copyOfRange(data, i * 20, i * 20 + size);
            if(i == 0) {
               first = Arrays.copyOf(current, current.length);
            } else {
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

      // Busy-waits until responseReceived turns true. Each time progressFlag is raised, the 3000
      // ms window restarts, so a long multi-chunk transfer only times out after 3000 ms with no
      // progress.
      while(!responseReceived && SystemClock.elapsedRealtime() - beginTs < 3000) {
         if(progressFlag) {
            progressFlag = false;
            beginTs = SystemClock.elapsedRealtime();
         }
      }

      if(responseReceived == false) {
         throw new CmdException(CmdException.CmdExceptionType.EXCEPTION_TYPE_TIMEOUT);
      }

      return true;
   }


   //将整型拆分为两个字节的byte数组
   static byte[] intToBytes(int i) {
      // Packs the low 16 bits big-endian and drops any higher bits. For example, 0x1234 gives
      // {0x12, 0x34}, and 70000 (0x11170) gives {0x11, 0x70}.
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

   private void onDataReceived(byte[] data_recv) {
      if(data_recv == null || data_recv.length == 0) {
         return;
      }

      //以0xC0开头的数据包，重新开始缓冲
      if((data_recv[0] & 0xFF) == 0xC0 && data_recv.length > 1) {
         recvBuffer = data_recv;
      } else {
         //不完整的数据包，就拼接到缓冲区中
         if(recvBuffer == null) {
            return;
         }
         //合并数据包
         int recv_length = recvBuffer.length;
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

      // In remote mode, only payloads with cmd_type 67 and cmd_id 3 are reported, and only types 0
      // and 1 map to a click. Unescaped frames shorter than 12 bytes are ignored.
      if(DeviceMode.MODE_REMOTE.equals(getDeviceMode())) {
         byte[] byte_array = unescapeFrame(recvBuffer);
         if(byte_array == null || byte_array.length < 12) {
            return;
         }
         CmdItem cmdItem = CmdItem.parseFrame(byte_array);
         if(false == cmdItem.isSuccess()) {
            return;
         }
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
         // In normal command mode the unescaped frame is only stored in decodedPacket; nothing is
         // dispatched from here.
         decodedPacket = unescapeFrame(recvBuffer);//去除掉转义
      }
   }

   enum DeviceMode {
      MODE_NORMAL_CMD, MODE_REMOTE;

      static final byte CODE_NORMAL = 0x00;
      static final byte CODE_REMOTE = 0x01;
      static final byte CODE_RESERVED = 0x02;

      /**
       * Every constant starts with CODE_NORMAL until setDeviceModeValue changes it.
       */
      private byte code = CODE_NORMAL;

      byte getValue() {
         return code;
      }
   }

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

   interface BSGetHealthDataInternalListener {
      void onGetHealthData(EnumCmdStatus causeId, ArrayList<BSSportsData> sportsDataArrayList, ArrayList<BSSleepData> sleepDataArrayList);
   }

   /**
    * 内部类，回调接口
    */
   interface BSBandInternalCallback {
      void onCheckDevType(BSDevFuncManager.BSDevFunc devFunc);

      /**
       * 设备To设备的关系绑定成功
       */
      void onBind();

      void onBluetoothError(BSBandSDKManager.EnumBleState status, String description);

      void onConnect();

      void onDisconnect();

      void onFailToConnect();
   }

   private interface BSCmdCallback {
      void onCmdResponse(EnumCmdStatus causeId, CmdItem cmdItem);
   }

   /**
    * Restarts the LE scan every rescanIntervalMs, checking in 10 ms steps. The loop ends when
    * running is cleared, when Bluetooth is no longer ready, or when the thread is interrupted.
    */
   private class ScanRunnable implements Runnable {
      private final int stepMs = 10;
      private int rescanIntervalMs = 900;
      private int elapsedMs = 0;
      private boolean running = true;

      public ScanRunnable() {

      }

      public ScanRunnable(int interval) {
         // Intervals below 10 ms are raised to 10, the length of one step.
         this.rescanIntervalMs = Math.max(10, interval);
      }

      @Override
      public void run() {
         restartLeScan(leScanCallback);
         elapsedMs = 0;
         try {
            while(running && isBluetoothReady()) {
               if(elapsedMs >= rescanIntervalMs) {
                  elapsedMs = 0;
                  restartLeScan(leScanCallback);
                  // Passes 1, the same value as STATE_SCANNING, after each restart.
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
}
