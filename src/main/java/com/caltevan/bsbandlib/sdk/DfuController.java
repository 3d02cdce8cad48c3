/*
 * Runs a firmware update for the band as a chain of background tasks. startDfu queues a file check
 * on the device executor, and each stage queues the next one only after it succeeds. The file
 * check unzips the package next to itself and verifies the EEPROM data file against the MD5 in
 * manifest.json. It then parses that file into fileBuffer and records a byte count and an additive
 * checksum. After that the device is queried, sent the size and checksum, and fed the data in
 * packets of the size it returns. The stages share the controller's fields, and a stage that fails
 * reports through listener.onError and does not queue the next one.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import org.json.JSONObject;

import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.FileUtils;

import static com.caltevan.bsbandlib.sdk.DfuOperation.DfuListener.DfuError.*;
import static com.caltevan.bsbandlib.sdk.DfuOperation.DfuListener.DfuStatus.*;

/**
 * 固件升级通道
 * 该类不对外提供接口
 */
public final class DfuController extends DfuOperation {

    /**
     * This is a constant false, so the MD5 step at the file check is decided by the MD5 comparison
     * alone.
     */
    private final boolean enabled = !true;

    /**
     * Shared singleton. release() resets it to null, so the next getInstance call builds a fresh
     * controller with the new package file.
     */
    private static DfuController instance = null;

    /**
     * Directory the package is unzipped into. It is set by FileChecker and deleted by release().
     */
    private File contentDir;

    private File manifestFile;

    private File eepromFile;

    /**
     * Payload of the first device reply. It is only logged and null-checked before the size step.
     */
    private byte[] protocolBytes = null;

    /**
     * Parsed firmware bytes from parseHexFile. PacketSender reads the first fileSize entries, so
     * both must come from the same parse.
     */
    private byte[] fileBuffer = null;

    /**
     * Number of non-empty lines parsed, which is also the length of fileBuffer.
     */
    private int fileSize = 0;

    /**
     * Sum of every unsigned byte value. The file check rejects 0, so a file of only zero bytes
     * fails even when it parses.
     */
    private int checkSum = 0;

    private DfuController(Context context, File srcFile) {
        super(context, srcFile);
    }

    /**
     * Double-checked creation. srcFile and context are used only when no instance exists, so later
     * calls return the existing controller with its original file.
     */
    static DfuController getInstance(Context context, File srcFile) {
        if (instance == null) {
            synchronized (DfuController.class) {
                if (instance == null) {
                    instance = new DfuController(context, srcFile);
                }
            }
        }

        return instance;
    }

    @Override
    protected void init() {
        // Every stage reads device from here and reports DFU_ERR_SDK_IS_DESTROIED when it is null.
        device = BandCommander.getInstance(context);
    }

    @Override
    protected synchronized boolean startDfu(DfuListener listener) {
        // A null listener returns false without starting anything, because errors would have
        // nowhere to be reported.
        if (listener != null) {
            this.listener = listener;
            if (device == null) {
                this.listener.onError(DFU_ERR_SDK_IS_DESTROIED);
                return false;
            }

            //判断固件包文件是否可用
            listener.onStatus(DFU_STATUS_PREPARING);
            device.executor.execute(new FileChecker());
            // True only means the check was queued. The outcome arrives later through the listener
            // on the executor thread.
            return true;
        }

        return false;
    }

    @Override
    protected void release() {
        //删除升级固件包
        if (firmwareFile != null && firmwareFile.exists()) {
            FileUtils.delete(firmwareFile);
        }

        //删除升级固件包
        if (firmwareFile != null && firmwareFile.exists()) {
            FileUtils.delete(firmwareFile);
        }

        //删除升级固件包解压目录
        if (contentDir != null && contentDir.exists()) {
            FileUtils.delete(contentDir);
        }

        // Dropping the buffer and the singleton means a later update must parse the package again.
        fileBuffer = null;
        instance = null;
    }

    private class FileChecker implements Runnable {

        @Override
        public void run() {
            // Every failure in this task reports DFU_ERR_FILE_IS_WRONG and returns, so no later
            // stage is queued.
            if (firmwareFile == null) {
                listener.onError(DFU_ERR_FILE_IS_WRONG);
                return ;
            }

            Logger.debug(tag, "firmwarePkg=" + firmwareFile.getAbsolutePath() + " " + firmwareFile.exists());
            if (firmwareFile == null || !firmwareFile.exists() || !firmwareFile.isFile()) {
                listener.onError(DFU_ERR_FILE_IS_WRONG);
                return ;
            }

            //解压升级固件包
            contentDir = new File(firmwareFile.getParentFile().getAbsolutePath() + "/"
                    + firmwareFile.getName() + "-Content");
            // The target is a sibling of the package named after it. For example, /x/fw.zip
            // unpacks to /x/fw.zip-Content.
            Logger.debug(tag, "mDfuPkg--->" + contentDir.getAbsolutePath() + " " + contentDir.exists()
                          + " " + contentDir.isDirectory());
            try {
                boolean unpacked = FileUtils.unzip(firmwareFile, contentDir);
                if (!unpacked) {
                    listener.onError(DFU_ERR_FILE_IS_WRONG);
                    return ;
                }

                //读取manifest.json
                manifestFile = FileUtils.findFile(contentDir, "manifest.json", true);
                if (manifestFile == null) {
                    listener.onError(DFU_ERR_FILE_IS_WRONG);
                    return ;
                }

                //读取固件hex文件
                eepromFile = FileUtils.findFile(contentDir, "YC1021_EEPROM.dat", true);
                if (eepromFile == null) {
                    listener.onError(DFU_ERR_FILE_IS_WRONG);
                    return ;
                }

                //校验升级固件包里固件hex文件的完整性
                String manifestStr = FileUtils.readString(manifestFile);
                if (TextUtils.isEmpty(manifestStr)) {
                    listener.onError(DFU_ERR_FILE_IS_WRONG);
                    return ;
                }

                //提取对应的MD5指文
                JSONObject manifestObj = new JSONObject(manifestStr);
                // If any of the nested objects is missing, a JSON exception is thrown and lands in
                // the catch below. A missing firmware_md5 key yields an empty string, which is
                // then passed to the MD5 comparison.
                String md5 = manifestObj.getJSONObject("manifest")
                        .getJSONObject("application")
                        .getJSONObject("init_packet_data")
                        .optString("firmware_md5", "");

                //计算md5指文并比较，若不同，则说明固件升级包不完整，出错结束
                Logger.debug(tag, "config md5 = " + md5);
                if (enabled || !FileUtils.verifyMd5(eepromFile, md5)) {
                    listener.onError(DFU_ERR_FILE_IS_WRONG);
                    return ;
                }
            } catch (Exception e) {

                e.printStackTrace();
                listener.onError(DFU_ERR_FILE_IS_WRONG);
                return ;
            }

            //将固件写入内存缓冲区
            fileBuffer = parseHexFile(eepromFile);
            Logger.debug(tag, "mFileBuffer--->" + (fileBuffer == null ? "null" : "size=" + fileBuffer.length)
                           + " mFileSize=" + fileSize
                           + " mFileCheckSum=" + checkSum);
            if (fileBuffer == null || fileSize == 0 || checkSum == 0) {
                listener.onError(DFU_ERR_FILE_IS_WRONG);
                return ;
            }

            //启动升级
            device.executor.execute(new ProtocolRequester());
        }
    }

    private class ProtocolRequester implements Runnable {

        @Override
        public void run() {
            //清除协议信息
            protocolBytes = null;
            if (device == null) {
                listener.onError(DFU_ERR_SDK_IS_DESTROIED);
                return ;
            }

            CmdItem cmdItem = null;
            try {
                // This is the first of three exchanges that reuse the command byte -82 and step
                // the fourth argument through 0x01, 0x02 and 0x03. Here it is sent with no
                // payload.
                cmdItem = device.sendCommandWithSequence((byte) -82, new byte[] {0x00, 0x00},
                        (byte) 0, (byte) 0x01, null, 3000);
            } catch (CommandException e) {

                e.printStackTrace();
                // A timeout maps to DFU_ERR_DFU_TRANSMIT_TIMEOUT and every other command error
                // maps to DFU_ERR_DFU_ERROR. The size and packet stages use the same mapping.
                switch (e.getErrorType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        listener.onError(DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                        break;

                    default:
                        listener.onError(DFU_ERR_DFU_ERROR);
                        break;
                }
                return ;
            }
            if (cmdItem == null) {
                listener.onError(DFU_ERR_DFU_ERROR);
                return ;
            }

            // A reply that exists but does not match the command is reported as a protocol error
            // rather than a transfer error.
            if (!cmdItem.checkResponse((byte) -82)) {
                listener.onError(DFU_ERR_DFU_PROTOCOL_ERROR);
                return ;
            }

            protocolBytes = cmdItem.getPayload();

            Logger.debug(tag, Logger.formatBytes(protocolBytes, "DFU_PROTOCOL"));
            if (protocolBytes == null) {
                listener.onError(DFU_ERR_DFU_PROTOCOL_ERROR);
                return ;
            }

            //上一步请求成功，继续发送后续通讯
            device.executor.execute(new SizeSender());
        }
    }

    private class SizeSender implements Runnable {

        @Override
        public void run() {

            Logger.debug(tag, "size = " + fileSize + " checkSum = " + checkSum);

            //发送数据包
            ArrayList<Byte> payloadList = new ArrayList<Byte>();
            // Size then checksum, each 4 bytes little-endian. For example, fileSize 0x00012345 is
            // sent as 45 23 01 00.
            payloadList.add((byte) (fileSize & 0xff));
            payloadList.add((byte) ((fileSize >> 8) & 0xff));
            payloadList.add((byte) ((fileSize >> 16) & 0xff));
            payloadList.add((byte) ((fileSize >> 24) & 0xff));
            payloadList.add((byte) (checkSum & 0xff));
            payloadList.add((byte) ((checkSum >> 8) & 0xff));
            payloadList.add((byte) ((checkSum >> 16) & 0xff));
            payloadList.add((byte) ((checkSum >> 24) & 0xff));

            Logger.debug(tag, Logger.formatBytes(payloadList, "data"));

            if (device == null) {
                listener.onError(DFU_ERR_SDK_IS_DESTROIED);
                return ;
            }

            CmdItem cmdItem = null;
            try {
                cmdItem = device.sendCommandWithSequence((byte) -82, new byte[] {0x00, 0x00},
                        (byte) 0, (byte) 0x02, payloadList, 3000);
            } catch (CommandException e) {

                e.printStackTrace();
                switch (e.getErrorType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        listener.onError(DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                        break;

                    default:
                        listener.onError(DFU_ERR_DFU_ERROR);
                        break;
                }
                return ;
            }

            if (cmdItem == null) {
                listener.onError(DFU_ERR_DFU_ERROR);
                return ;
            }

            // At this stage a rejected reply is reported as DFU_ERR_NO_MORE_SPACE.
            if (!cmdItem.checkResponse((byte) -82)) {
                listener.onError(DFU_ERR_NO_MORE_SPACE);
                return ;
            }

            int size = 0;

            //提取包大小(2byte)
            size = (cmdItem.getPayloadList().get(1) & 0xff) << 8;
            size |= (cmdItem.getPayloadList().get(0) & 0xff);

            Logger.debug(tag, "singlePkgSize = " + size);

            // A zero size would make the packet loop never send a full packet, so it is rejected.
            if (size <= 0) {
                listener.onError(DFU_ERR_FILE_IS_WRONG);
                return ;
            }

            //上一步请求成功，继续发送后续通讯
            device.executor.execute(new PacketSender(size));
        }
    }

    /**
     * A new instance is made for each transfer, so the counters below start at zero every time.
     */
    private class PacketSender implements Runnable {

        private int singlePkgSize = 0;

        /**
         * Packet sequence number, starting at 0 and incremented once per packet sent.
         */
        private int index = 0;

        /**
         * Bytes sent so far, including the current packet, used for progress.
         */
        private int sendSize = 0;

        /**
         * Running sum of all bytes so far. After the last byte it equals checkSum. It is only
         * logged.
         */
        private int tmpSum = 0;

        private boolean done = false;

        public PacketSender(int size) {
            singlePkgSize = size;
        }

        @Override
        public void run() {
            listener.onStatus(DFU_STATUS_START_SETUP);
            ArrayList<Byte> singleDatList = new ArrayList<Byte>();
            // Bytes are grouped into packets of singlePkgSize. For example, 45 bytes with a size
            // of 20 go as packets 0 and 1 of 20 bytes each, and the remaining 5 go out below as
            // packet 2.
            for (int i = 0; i < fileSize; i++) {
                int tmp = fileBuffer[i] & 0xff;
                sendSize ++;
                tmpSum += tmp;
                singleDatList.add((byte) tmp);
                try {
                    if (singleDatList.size() == singlePkgSize) {
                        if (!sendPacket(singleDatList, index++, sendSize, tmpSum)) {
                            // sendPacket has already reported the error
                            done = false;
                            return ;
                        }

                        singleDatList.clear();
                    }
                } catch (CommandException e) {

                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            listener.onError(DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                            break;

                        default:
                            listener.onError(DFU_ERR_DFU_ERROR);
                            break;
                    }
                    return ;
                }
            }

            // This sends the partial last packet. It is skipped when fileSize is an exact multiple
            // of singlePkgSize, because the loop already sent and cleared everything.
            if (!singleDatList.isEmpty()) {
                try {
                    if (sendPacket(singleDatList, index++, sendSize, tmpSum)) {
                        singleDatList.clear();
                    } else {
                        done = false;
                        return ;
                    }
                } catch (CommandException e) {

                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            listener.onError(DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                            break;

                        default:
                            listener.onError(DFU_ERR_DFU_ERROR);
                            break;
                    }
                    return ;
                }
            }

            // done is true only when every byte has been sent. If the tail send fails, sendPacket
            // has already reported the error and the method has returned above.
            done = singleDatList.isEmpty();
            if (done) {
                listener.onStatus(DFU_STATUS_SETUP_FINISH);
            } else {
                listener.onError(DFU_ERR_DFU_ERROR);
            }
        }

        private boolean sendPacket(ArrayList<Byte> dataList, int index, int sendSize, int tmpSum) throws CommandException {
            if (device == null) {
                listener.onError(DFU_ERR_SDK_IS_DESTROIED);
                return false;
            }

            // The sequence bytes come from the packet index. The timeout is longer than in the
            // earlier exchanges.
            CmdItem cmdItem = device.sendCommandWithSequence(
                    (byte) -82,
                    BandCommander.intToBytes(index),
                    (byte) 0,
                    (byte) 0x03,
                    dataList,
                    1000 * 5
            );

            Logger.debug(tag, "ssc = " + index
                            + " tmpSum = " + tmpSum
                            + String.format(" %X", tmpSum));
            if (cmdItem == null) {
                listener.onError(DFU_ERR_DFU_ERROR);
                return false;
            }

            //校验应答包是否正确
            if (!cmdItem.checkResponse((byte) -82)) {
                listener.onError(DFU_ERR_DFU_ERROR);
                return false;
            }

            // Progress is rounded up and capped at 100. With 45 bytes in packets of 20, it reports
            // 45, 89 and then 100.
            int progress = (int) (Math.min(100, Math.ceil(sendSize * 1f / fileSize * 100)));
            listener.onProgress(progress);
            return true;
        }
    }

    /**
     * Each non-empty line is read as one hex number and only its low 8 bits are kept. For example,
     * lines "1A" and "FF" give fileSize 2 and checkSum 0x119. On an IO error or an empty file,
     * null is returned.
     */
    private byte[] parseHexFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }

        byte[] buffer = null;
        // These are reset first so that values from an earlier parse never survive a failed or
        // empty one.
        fileSize = 0;
        checkSum = 0;
        ArrayList<Byte> dataList = new ArrayList<>();

        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new FileReader(file));
            String res = null;
            while ((res = reader.readLine()) != null) {
                if (TextUtils.isEmpty(res)) {
                    continue;
                }

                fileSize++;
                int tmp = Integer.parseInt(res, 16) & 0xff;
                dataList.add((byte) tmp);
                checkSum += tmp;

                Logger.debug(tag, "parseYiChipFile--->size = " + fileSize
                        + " res = " + res
                        + " resInt = " + (Integer.parseInt(res, 16) & 0xff)
                        + " sum = " + checkSum
                        + String.format(" %X", checkSum));
            }

            reader.close();
            // Nulling the reader after closing it keeps the finally block from closing it a second
            // time.
            reader = null;

            if (dataList != null && !dataList.isEmpty()) {
                buffer = new byte[fileSize];
                for (int i = 0; i < fileSize; i++) {
                    // Removing from the front each time copies the list into the array in file
                    // order.
                    buffer[i] = dataList.remove(0);
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        return buffer;
    }
}
