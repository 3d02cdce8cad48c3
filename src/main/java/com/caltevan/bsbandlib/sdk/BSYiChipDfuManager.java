/*
 * Runs a firmware update for a band over the BLE core. It unzips the package beside itself, finds
 * manifest.json and the EEPROM data file, checks the data file's MD5 against the manifest, and
 * parses it into bytes. It then sends 0xAE commands with fourth argument 1, then 2, then 3 (once
 * per chunk). Each step is a Runnable that queues the next one on bleCore.executor only when it
 * succeeds, so the steps run in that order and any failure reports one error to the listener and
 * ends the chain. The steps share the content directory, EEPROM file, parsed buffer, byte count
 * and checksum held in the outer fields.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.log.Logger;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import org.json.JSONObject;

public final class BSYiChipDfuManager extends BSDfuBaseManager {
    private final boolean debugEnabled = false;
    /**
     * Single manager shared by every caller until release() sets it back to null.
     */
    private static BSYiChipDfuManager instance = null;
    private File contentDir;
    private File manifestFile;
    private File eepromFile;
    /**
     * Payload of the reply to the first 0xAE command; reset to null at the start of that step, so
     * it stays null if the step fails.
     */
    private byte[] dfuVersion = null;
    private byte[] fileBuffer = null;
    /**
     * Number of bytes parsed from the EEPROM file, which is also the length of fileBuffer and the
     * denominator for progress.
     */
    private int fileSize = 0;
    /**
     * Plain sum of every byte read as unsigned 0–255, kept in an int. For example, lines "FF" and
     * "01" give 0xFF + 0x01 = 0x100.
     */
    private int fileCheckSum = 0;

    private BSYiChipDfuManager(Context context, File firmwarePkg) {
        super(context, firmwarePkg);
    }

    /**
     * When a manager already exists, its context and package are returned unchanged and both
     * arguments here are ignored.
     */
    static BSYiChipDfuManager getInstance(Context context, File firmwarePkg) {
        if (instance == null) {
            synchronized (BSYiChipDfuManager.class) {
                if (instance == null) {
                    instance = new BSYiChipDfuManager(context, firmwarePkg);
                }
            }
        }
        return instance;
    }



    // Each non-empty line of the file is one byte in hex; the byte count and byte sum are kept in fileSize and fileCheckSum.
    private byte[] parseYiChipFile(File file) {
        // Returns null for a null or missing file, a directory, an IOException, or a file with no
        // non-empty lines.
        final byte[] noData = null;
        if (file == null)
            return noData;
        if (!file.exists() || !file.isFile())
            return noData;
        // Reset before reading so that parsing a second time does not add to the previous count
        // and sum.
        fileSize = 0;
        fileCheckSum = 0;
        ArrayList<Byte> data = new ArrayList();
        FileReader reader = null;
        LineNumberReader r = null;
        try {
            reader = new FileReader(file);
            r = new LineNumberReader(reader);
            String res;
            while ((res = r.readLine()) != null) {
                if (TextUtils.isEmpty(res))
                    continue;
                fileSize++;
                // The value is masked to its low 8 bits, so "A5" becomes 165, and "1FF" becomes
                // 0xFF and adds 255 to the sum.
                int resInt = Integer.parseInt(res, 16) & 0xff;
                data.add((byte) resInt);
                fileCheckSum += resInt;
                Logger.d(tag, "parseYiChipFile--->size = " + fileSize + " res = " + res + " resInt = " + resInt + " sum = " + fileCheckSum + String.format(" %X", fileCheckSum));

            }
            r.close();
            r = null;

            if (data == null || data.isEmpty())
                return noData;

            // fileSize was incremented once per added byte, so it equals data.size() here.
            byte[] buffer = new byte[fileSize];

            // Removing from the front copies the bytes in the order they appeared in the file.
            for (int i = 0; i < fileSize; i++)
                buffer[i] = data.remove(0);
            return buffer;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the LineNumberReader also closes the FileReader it wraps. After the normal
            // close above, r is null, so the FileReader is closed a second time, which has no
            // effect on an already closed reader.
            if (r != null) {
                try {
                    r.close();
                    r = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return noData;

    }

    @Override
    protected void init() {
        // startDfu and every step check bleCore for null and report DFU_ERR_SDK_IS_DESTROIED if it
        // is unset.
        bleCore = BSBandCore.getInstance(context);
    }

    @Override
    synchronized protected boolean startDfu(OnDfuManagerListener listener) {
        if (listener == null)
            return false;
        this.listener = listener;
        if (bleCore == null) {
            this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            return false;
        }
        this.listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_PREPARING);
        // Unzipping, parsing and sending all run on the core's executor, not on the caller's
        // thread.
        bleCore.executor.execute(new RunInit());
        return true;
    }


    private class RunInit implements Runnable {

        @Override
        public void run() {
            if (firmwareFile == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            Logger.d(tag, "firmwarePkg=" + firmwareFile.getAbsolutePath() + " " + firmwareFile.exists());
            if (firmwareFile == null || !firmwareFile.exists() || !firmwareFile.isFile()) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            // The package is unpacked into a sibling directory named after it, e.g. /x/fw.zip is
            // unpacked to /x/fw.zip-Content.
            contentDir = new File(firmwareFile.getParentFile().getAbsolutePath() + "/" + firmwareFile.getName() + "-Content");
            Logger.d(tag, "mDfuPkg--->" + contentDir.getAbsolutePath() + " " + contentDir.exists() + " " + contentDir.isDirectory());
            try {
                //解压缩文件到目录
                if (!FileUtil.unpackZip(firmwareFile, contentDir)) {
                    listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                    return;
                } else {
                    //查找配置文件目录
                    manifestFile = FileUtil.searchFile(contentDir, "manifest.json", true);
                    if (manifestFile == null) {
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                        return;
                    }
                    //查找eeprom文件目录
                    eepromFile = FileUtil.searchFile(contentDir, "YC1021_EEPROM.dat", true);
                    if (eepromFile == null) {
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                        return;
                    }
                    String manifestContent = FileUtil.readFileStringContent(manifestFile);
                    if (TextUtils.isEmpty(manifestContent)) {
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                        return;
                    }
                    // A missing manifest, application or init_packet_data key throws
                    // JSONException, which the catch below reports as DFU_ERR_FILE_IS_WRONG.
                    JSONObject configObj = new JSONObject(manifestContent).getJSONObject("manifest").getJSONObject("application").getJSONObject("init_packet_data");
                    String configMd5 = configObj.optString("firmware_md5", "");
                    Logger.d(tag, "config md5 = " + configMd5);
                    if (!FileUtil.checkFileMD5(eepromFile, configMd5)) {
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                        return;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            // The data file is parsed only after its MD5 matched the manifest.
            fileBuffer = parseYiChipFile(eepromFile);
            Logger.d(tag, "mFileBuffer--->" + (fileBuffer == null ? "null" : ("size=" + fileBuffer.length)) + " mFileSize=" + fileSize + " mFileCheckSum=" + fileCheckSum);
            // A checksum of zero is also rejected, so a file whose bytes are all 00 counts as
            // wrong.
            if (fileBuffer == null || fileSize == 0 || fileCheckSum == 0) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }


            //准备完成，开始发送升级指令
            bleCore.executor.execute(new RunCmdGetDfuVersion());

        }
    }


    private class RunCmdGetDfuVersion implements Runnable {

        @Override
        public void run() {
            dfuVersion = null;
            if (bleCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }
            CmdItem item = null;
            try {
                // Asks for the DFU version with fourth argument 1 and no data. The last argument
                // is 3000, and a CmdException of type EXCEPTION_TYPE_TIMEOUT is mapped to a
                // transmit timeout below.
                item = bleCore.sendCmdList(
                        (byte) 0xAE,
                        new byte[]{0x00, 0x00},
                        (byte) 0,
                        (byte) 1,
                        null,
                        3000);
            } catch (CmdException e) {
                e.printStackTrace();
                // Timeouts become DFU_ERR_DFU_TRANSMIT_TIMEOUT and every other command failure
                // becomes DFU_ERR_DFU_ERROR; the later steps use the same mapping.
                switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                        break;
                    default:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                        break;
                }
                return;
            }
            if (item == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return;
            }
            // A reply that is not a valid 0xAE response is reported as a protocol error and stops
            // the chain.
            if (!item.isResponseValid((byte) 0xAE)) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_PROTOCOL_ERROR);
                return;
            }
            dfuVersion = item.getPayloadBytes();
            Logger.d(tag, Logger.formatBytes(dfuVersion, "DFU_PROTOCOL"));
            if (dfuVersion == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_PROTOCOL_ERROR);
                return;
            }

            //发送升级文件信息
            bleCore.executor.execute(new RunCmdGetDfuInfo());


        }
    }

    private class RunCmdGetDfuInfo implements Runnable {

        @Override
        public void run() {
            Logger.d(tag, "size = " + fileSize + " checkSum = " + fileCheckSum);
            // Eight bytes, little-endian: the 32-bit size, then the 32-bit checksum. For example,
            // fileSize 0x012345 is sent as 45 23 01 00.
            ArrayList<Byte> data = new ArrayList<>();
            data.add((byte) (fileSize & 0xff));//fileSize first byte low
            data.add((byte) ((fileSize >> 8) & 0xff)); //fileSize first byte high
            data.add((byte) ((fileSize >> 16) & 0xff)); //fileSize second byte low
            data.add((byte) ((fileSize >> 24) & 0xff)); //fileSize second byte high
            data.add((byte) (fileCheckSum & 0xff));//fileCheckSum first byte low
            data.add((byte) ((fileCheckSum >> 8) & 0xff)); //fileCheckSum first byte high
            data.add((byte) ((fileCheckSum >> 16) & 0xff)); //fileCheckSum second byte low
            data.add((byte) ((fileCheckSum >> 24) & 0xff)); //fileCheckSum second byte high
            Logger.d(tag, Logger.formatByteList(data, "data"));
            if (bleCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return;
            }
            CmdItem item = null;
            try {
                item = bleCore.sendCmdList(
                        (byte) 0xAE,
                        new byte[]{0x00, 0x00},
                        (byte) 0,
                        (byte) 2,
                        data,
                        3000);
            } catch (CmdException e) {
                e.printStackTrace();
                switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                        break;
                    default:
                        listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                        break;
                }
                return;
            }
            if (item == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return;
            }
            if (!item.isResponseValid((byte) 0xAE)) {
                // An invalid reply at this step is reported as DFU_ERR_NO_MORE_SPACE rather than
                // as a protocol error.
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_NO_MORE_SPACE);
                return;
            }
            // Chunk size is a little-endian 16-bit value from payload bytes 0 and 1, so it ranges
            // from 0 to 65535. For example, payload F4 01 gives 0x01F4 = 500.
            int singlePkgSize = (((((int) item.getPayload().get(0) & 0xff) << 0) & 0xff) | (((((int) item.getPayload().get(1) & 0xff) << 8) & 0xff00)));
            Logger.d(tag, "singlePkgSize = " + singlePkgSize);
            // Since the value cannot be negative, this rejects only a chunk size of zero.
            if (singlePkgSize <= 0) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
                return;
            }
            //开始下一步
            bleCore.executor.execute(new RunCmdSetupFirmware(singlePkgSize));

        }
    }

    private class RunCmdSetupFirmware implements Runnable {
        /**
         * Chunk number sent with each 0xAE command, starting at 0 and increasing by one per chunk.
         */
        private int packetIndex = 0;
        /**
         * Running totals over the whole file, not per chunk, passed to sendChunk as they stand
         * after the chunk's last byte.
         */
        private int bytesSent = 0;
        private int runningSum = 0;
        private boolean isSetupFirmwareSuccess = false;
        private int singlePkgSize = 0;

        public RunCmdSetupFirmware(int singlePkgSize) {
            this.singlePkgSize = singlePkgSize;
        }

        @Override
        public void run() {
            listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_START_SETUP);
            ArrayList<Byte> data = new ArrayList<>();
            // Bytes are collected until exactly singlePkgSize are buffered, then sent. For
            // example, 1200 bytes with a size of 500 send chunks 0 and 1 of 500 bytes each here;
            // the last 200 bytes are sent as chunk 2 after the loop.
            for (int index = 0; index < fileSize; index++) {
                int fileByte = fileBuffer[index] & 0xff;
                bytesSent += 1;
                runningSum += fileByte;
                data.add((byte) fileByte);
                if (data.size() != singlePkgSize)
                    continue;
                try {
                    // packetIndex++ passes the current index and then advances it. The buffer is
                    // cleared only after the device accepts the chunk.
                    if (!sendChunk(data, packetIndex++, bytesSent, runningSum)) {
                        isSetupFirmwareSuccess = false;
                        return;
                    } else {
                        data.clear();
                    }
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                            break;
                        default:
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                            break;
                    }
                    return;
                }
            }
            // Sends the final partial chunk when fileSize is not a multiple of singlePkgSize. When
            // it is a multiple, data is already empty and nothing more is sent.
            if (!data.isEmpty()) {
                try {
                    if (sendChunk(data, packetIndex++, bytesSent, runningSum)) {
                        data.clear();
                    } else {
                        isSetupFirmwareSuccess = false;
                        return;
                    }
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                            break;
                        default:
                            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                            break;
                    }
                    return;
                }
            }
            // data is cleared only after sendChunk returns true; a rejected chunk has already been
            // reported by sendChunk and returned above.
            isSetupFirmwareSuccess = data.isEmpty();

            if (isSetupFirmwareSuccess)
                listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
            else
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
        }

        /**
         * Returns false after it has already reported its own error. A CmdException from the send
         * is not caught here and is handled by run(). The chunk index goes in place of the 00 00
         * used by the earlier steps, and runningSum is only logged.
         */
        private boolean sendChunk(ArrayList<Byte> data, int packetIndex, int bytesSent, int runningSum) throws CmdException {
            CmdItem item = null;
            if (bleCore == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
                return false;
            }
            item = bleCore.sendCmdList((byte) 0xAE,
                    BSBandCore.intToBytes(packetIndex),
                    (byte) 0,
                    (byte) 3,
                    data,
                    5000);
            Logger.d(tag, "ssc = " + packetIndex + " tmpSum = " + runningSum + String.format(" %X", runningSum));
            if (item == null) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return false;
            }
            if (!item.isResponseValid((byte) 0xAE)) {
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR);
                return false;
            }
            // Progress is the percentage of bytes sent, rounded up with float division. For
            // example, 500 of 1200 gives 41.67, which becomes 42; min keeps float rounding from
            // going above 100.
            int ratio = (int) Math.ceil(bytesSent * 1.0F / fileSize * 100);
            ratio = Math.min(ratio, 100);
            listener.onDfuProgress(ratio);
            return true;
        }
    }


    @Override
    protected void release() {
        // Deletes the downloaded package and the unpacked content directory. contentDir is only
        // set once RunInit gets past the file checks.
        if (firmwareFile != null && firmwareFile.exists())
            FileUtil.deleteFileCleanly(firmwareFile);
        if (firmwareFile != null && firmwareFile.exists())
            FileUtil.deleteFileCleanly(firmwareFile);
        if (contentDir != null && contentDir.exists())
            FileUtil.deleteFileCleanly(contentDir);
        fileBuffer = null;
        // Clearing the singleton lets the next getInstance build a new manager for a new package.
        instance = null;
    }


}
