/*
 * Runs a firmware update to a band over Bluetooth LE, driven by notifications from the device.
 * startDfu turns on notifications. A device reply with type 0x01 carries the band's versions and
 * starts a chain of executor tasks. PrepareFileTask unzips the package, checks the manifest MD5
 * and loads the .bin. VersionTask validates versions and sends the version and size commands, then
 * TransferTask streams the image. A type 0x02 reply triggers CrcTask. A type 0x03 reply reports
 * the final result. The tasks share the header-derived command buffers, the received-version
 * arrays and the otaFailed flag.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.FileUtils;

/**
 * A single instance is shared via getInstance. The gatt handle and the three characteristics are
 * public fields that must be assigned before startDfu, because no code here looks them up.
 */
public final class OtaUpgrader extends DfuOperation {
    /**
     * Service and characteristic UUIDs for the update channel. Only CLIENT_CONFIG_UUID is used
     * inside this class.
     */
    public static final String OTA_SERVICE_UUID = "0000fd01-0000-1000-8000-00805f9b34fb";
    public static final String OTA_CHAR_UUID = "0000fd02-0000-1000-8000-00805f9b34fb";
    /**
     * Standard client characteristic configuration descriptor; startDfu writes the
     * enable-notification value to it.
     */
    public static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Cleared in release, so the next getInstance call builds a fresh upgrader.
     */
    private static OtaUpgrader instance = null;

    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic dataCharacteristic;
    public BluetoothGattCharacteristic ctrlCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;

    private File manifestFile;
    private File binFile;
    private File contentDir;

    /**
     * Set when the device rejects the final check (type 0x03 reply). CrcTask consumes and resets
     * it so it does not report success after that rejection.
     */
    private boolean otaFailed;
    private final boolean verifyEnabled = false;

    /**
     * First 16 bytes of the firmware image; validateVersions splits them into the three control
     * commands below.
     */
    private byte[] headerBuffer = new byte[16];
    /**
     * Command 0x01 followed by header bytes 0 to 7. Slots 3 to 8 mirror boot, stack and the four
     * app version bytes, and validateVersions may overwrite some of them with values the device
     * reported.
     */
    private byte[] versionPacket = new byte[9];
    /**
     * Command 0x02 followed by header bytes 8 to 11.
     */
    private byte[] codeSizeBuf = new byte[5];
    /**
     * Command 0x03 followed by header bytes 12 to 15. CrcTask sends it after the device
     * acknowledges the transfer.
     */
    private byte[] crcBuffer = new byte[5];
    /**
     * Whole .bin content including the 16-byte header. Null until PrepareFileTask loads it, and
     * cleared in release.
     */
    private byte[] firmwareBuffer = null;

    /**
     * Versions parsed from the package header: boot from byte 2, stack from byte 3, app from bytes
     * 4 to 7.
     */
    byte[] stackVersion = new byte[1];
    byte[] appVersion = new byte[4];
    byte[] bootVersion = new byte[1];

    /**
     * App version bytes 3 and 2, which validateVersions compares with the device's boot and stack
     * versions before an app-only update.
     */
    byte[] appBoot = new byte[1];
    byte[] appStack = new byte[1];

    /**
     * Versions reported by the device in its type 0x01 notification; every other step reads them
     * from here.
     */
    byte[] recvStackVersion = new byte[1];
    byte[] recvAppVersion = new byte[4];
    byte[] recvBootVersion = new byte[1];
    byte[] recvFlag9 = new byte[1];
    byte[] recvFlag8 = new byte[1];


    /**
     * Double-checked locking on the class object, so concurrent first calls create only one
     * instance.
     */
    static OtaUpgrader getInstance(Context context) {
        if (instance == null) {
            synchronized (OtaUpgrader.class) {
                if (instance == null) {
                    instance = new OtaUpgrader(context);
                }
            }
        }
        return instance;
    }

    private OtaUpgrader(Context context) {
        super(context);
    }

    /**
     * Takes the zipped package, not the raw .bin; PrepareFileTask unpacks it later.
     */
    public void setFirmwarePackage(File firmwarePackage) {
        this.firmwareFile = firmwarePackage;
    }

    @Override
    protected void init() {
        device = BandCommander.getInstance(context);
    }

    /**
     * Returns false without any callback when the listener is null or when gatt or
     * notifyCharacteristic is unset. Returns true once the descriptor write is issued, not once it
     * completes. Everything after this is driven by onNotifyValueChanged.
     */
    @Override
    protected synchronized boolean startDfu(DfuListener dfuListener) {
        if(dfuListener != null)
            listener = dfuListener;
        else
            return false;

        boolean ret = false;

        if (device == null) {
            listener.onError(DfuListener.DfuError.DFU_ERR_SDK_IS_DESTROIED);
        } else {
            listener.onStatus(DfuListener.DfuStatus.DFU_STATUS_PREPARING);

            //enabled notification for ota process
            Logger.trace(tag, "---OPEN OTA Notification --->>");
            // Enabling notification needs both the local setCharacteristicNotification call and
            // the descriptor write that tells the device to send them.
            if (gatt != null && notifyCharacteristic != null) {
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Deletes the package and its unzipped directory, drops the image bytes and clears the
     * singleton. Any later use must go through getInstance again.
     */
    @Override
    protected void release() {

        if (firmwareFile != null && firmwareFile.exists()) {
            FileUtils.delete(firmwareFile);
        }

        if (firmwareFile != null && firmwareFile.exists()) {
            FileUtils.delete(firmwareFile);
        }

        if (contentDir != null && contentDir.exists()) {
            FileUtils.delete(contentDir);
        }

        firmwareBuffer = null;
        instance = null;
    }

    /**
     * Entry point for notification bytes from the device. Frames must start with 16, and byte 1
     * selects the stage. Frames that are too short for their stage are ignored silently.
     */
    public void onNotifyValueChanged(byte[] buffer) {
        Logger.debug(tag, Logger.bytesToString(buffer, "notifyValueChanged--->"));
        if (buffer.length < 2) {
            return;
        }
        if (buffer[0] != 16) {
            return;
        }

        switch (buffer[1]) {
            case 0x01:
                if (buffer.length < 10) {
                    break;
                }
                // Type 0x01 layout needs at least 10 bytes: byte 4 is boot, byte 5 is stack, bytes
                // 6 to 8 are app version bytes, and bytes 8 and 9 are flags. Byte 8 lands both in
                // recvAppVersion[2] and in recvFlag8.
                recvBootVersion[0] = buffer[4];
                recvStackVersion[0] = buffer[5];
                System.arraycopy(buffer, 6, recvAppVersion, 0, 3);
                recvFlag9[0] = buffer[9];
                recvFlag8[0] = buffer[8];
                // The file work runs on the device executor, which keeps unzip and disk reads off
                // the caller's thread.
                device.executor.execute(new PrepareFileTask());
                break;

            case 0x02:
                // 0x55 in byte 2 marks the device's acknowledgement of the streamed data. Any
                // other value does nothing, leaving the update waiting.
                if (buffer.length > 2 && buffer[2] == 0x55) {
                    device.executor.execute(new CrcTask());
                }
                break;

            case 0x03:
                if (buffer.length < 4) {
                    break;
                }
                // 0x55 in byte 3 means the device accepted the image. Otherwise otaFailed is set
                // so a CrcTask that is still running does not also report success.
                if (buffer[3] == 0x55) {
                    listener.onStatus(DfuListener.DfuStatus.DFU_STATUS_SETUP_FINISH);
                } else {
                    otaFailed = true;
                    listener.onError(DfuListener.DfuError.DFU_ERR_DFU_ERROR);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the package changes exactly one component that differs from the
     * device. Boot is checked first, then stack, then app. For a returned false caused by a
     * version mismatch, an error is also sent to the listener. A missing or short buffer returns
     * false without a callback.
     */
    public boolean validateVersions() {
        boolean ret = true;

        if (firmwareBuffer == null || firmwareBuffer.length < headerBuffer.length) {
            ret = false;
        } else {
            System.arraycopy(firmwareBuffer, 0, headerBuffer, 0, 16);

            if (headerBuffer.length == 16) {
                // Leading command bytes 0x01, 0x02 and 0x03 identify the three control writes that
                // the device receives.
                versionPacket[0] = 0x01;
                codeSizeBuf[0] = 0x02;
                crcBuffer[0] = 0x03;

                // Header split: bytes 0 to 7 go to the version command, 8 to 11 to the size
                // command and 12 to 15 to the CRC command, each after its command byte.
                System.arraycopy(headerBuffer, 0, versionPacket, 1, 8);
                System.arraycopy(headerBuffer, 8, codeSizeBuf, 1, 4);

                System.arraycopy(headerBuffer, 12, crcBuffer, 1, 4);


                bootVersion[0] = headerBuffer[2];
                Logger.log(tag, "boot_version：" + String.format("%02x", bootVersion[0]));

                stackVersion[0] = headerBuffer[3];
                Logger.log(tag, "stack_version：" + String.format("%02x", stackVersion[0]));

                System.arraycopy(headerBuffer, 4, appVersion, 0, 4);
                Logger.log(tag, "app_version：" + String.format("%02x", appVersion[1]) + String.format("%02x", appVersion[0]));

                // The last two app version bytes state which boot and stack versions the app
                // needs.
                appBoot[0] = appVersion[3];
                Logger.log(tag, "app_boot：" + String.format("%02x", appBoot[0]));
                appStack[0] = appVersion[2];
                Logger.log(tag, "app_stack：" + String.format("%02x", appStack[0]));

                // A non-zero boot version selects a boot update. Only a differing version
                // proceeds, and downgrades are merely logged.
                if (bootVersion[0] != 0x00) {
                    if (bootVersion[0] != recvBootVersion[0]) {
                        if (bootVersion[0] < recvBootVersion[0]) {
                            Logger.debug(tag, "Be careful, Press Start will update to an older root version.");
                        } else
                            Logger.debug(tag, "You can ota.");

                        // For a boot update, the stack, app and flag slots are replaced with the
                        // device's current values, so only the boot field carries the new version.
                        versionPacket[4] = recvStackVersion[0];
                        versionPacket[5] = recvAppVersion[0];
                        versionPacket[6] = recvAppVersion[1];
                        versionPacket[7] = recvFlag8[0];
                        versionPacket[8] = recvFlag9[0];
                    } else {
                        listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                        Logger.debug(tag, "You can not ota.");
                        ret = false;
                    }
                } else if (stackVersion[0] != 0x00) {
                    if (stackVersion[0] != recvStackVersion[0]) {
                        if (stackVersion[0] < recvStackVersion[0])
                            Logger.debug(tag, "Be careful, Press Start will update to an older stack version.");
                        else
                            Logger.debug(tag, "Stack version unequal,Press Start to update stack.");

                        versionPacket[3] = recvBootVersion[0];

                        versionPacket[5] = recvAppVersion[0];
                        versionPacket[6] = recvAppVersion[1];
                        versionPacket[7] = recvFlag8[0];
                        versionPacket[8] = recvFlag9[0];
                    } else {
                        Logger.debug(tag, "You can not ota.");
                        listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                        ret = false;
                    }
                } else if (appVersion[1] + (appVersion[0] << 8) != 0x00) {
                    int appVersionValue = appVersion[1] + (appVersion[0] << 8);
                    int recvAppVersionValue = recvAppVersion[1] + (recvAppVersion[0] << 8);
                    if (appVersionValue != recvAppVersionValue) {
                        if (appVersionValue < recvAppVersionValue) {
                            Logger.debug(tag, "Be careful, You will update to an older app version.");
                        } else {
                            Logger.debug(tag, "You can ota.");
                        }

                        Logger.debug(tag,
                                "App_in_boot[0] = " + appBoot[0] + " recv_root_version[0] = " + recvBootVersion[0] +
                                        " App_in_stack = " + String.format("%02x", appStack[0]) + " App_in_stack[0] = " + String.format("%02x", recvStackVersion[0]));

                        // An app update also requires the app's required boot and stack versions
                        // to match the device's exactly. Otherwise it fails with DFU_ERR_DFU_ERROR
                        // rather than DFU_ERR_FILE_IS_WRONG.
                        if (appBoot[0] == recvBootVersion[0] && appStack[0] == recvStackVersion[0]) {

                            versionPacket[3] = recvBootVersion[0];
                            versionPacket[4] = recvStackVersion[0];

                            Logger.log(tag, Logger.bytesToString(versionPacket, "mOtaCtrlVersion--->"));
                            Logger.log(tag, Logger.bytesToString(codeSizeBuf, "mOtaCtrlCodeSize--->"));
                            Logger.log(tag, Logger.bytesToString(crcBuffer, "mOtaCtrlCrc--->"));
                        } else {
                            Logger.debug(tag, "You can not ota, because Boot/Stack Version is unequal.");
                            listener.onError(DfuListener.DfuError.DFU_ERR_DFU_ERROR);
                            ret = false;
                        }
                    } else {
                        versionPacket[3] = recvBootVersion[0];
                        versionPacket[4] = recvStackVersion[0];

                        Logger.debug(tag, "You can not ota.");
                        listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                        ret = false;
                    }
                } else {
                    // All three versions are zero, so nothing is updated and the attempt is
                    // reported as a wrong file.
                    versionPacket[3] = recvBootVersion[0];
                    versionPacket[4] = recvStackVersion[0];

                    Logger.debug(tag, "You need not to ota.");
                    listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);

                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Runs after the version and size commands succeed. A false result or a CommandException
     * becomes DFU_ERR_DFU_ERROR. On success, nothing is reported here, because the device's type
     * 0x02 reply drives the next step.
     */
    private class TransferTask implements Runnable {
        @Override
        public void run() {
            Logger.debug(tag, "size = " + firmwareBuffer.length);
            if (device == null) {
                listener.onError(DfuListener.DfuError.DFU_ERR_SDK_IS_DESTROIED);
            } else {
                listener.onStatus(DfuListener.DfuStatus.DFU_STATUS_START_SETUP);
                try {
                    if (!transferFirmware()) {
                        listener.onError(DfuListener.DfuError.DFU_ERR_DFU_ERROR);
                    }
                } catch (CommandException e) {
                    e.printStackTrace();
                    Logger.debug(tag, "BSException ---> " + e.toString());
                    listener.onError(DfuListener.DfuError.DFU_ERR_DFU_ERROR);
                }
            }
        }
    }

    /**
     * Sends the CRC command once the device acknowledges the data, then reports setup finished
     * unless a write failed or a type 0x03 rejection already set otaFailed.
     */
    private class CrcTask implements Runnable {
        @Override
        public void run() {
            if (device == null) {
                listener.onError(DfuListener.DfuError.DFU_ERR_SDK_IS_DESTROIED);
            } else {
                boolean isSucceed;
                try {
                    isSucceed = device.writeBytes(crcBuffer, false, ctrlCharacteristic);
                } catch (CommandException e) {
                    e.printStackTrace();
                    isSucceed = false;
                }
                // The flag is reset here so a later attempt does not start in the failed state.
                if (otaFailed) {
                    otaFailed = false;
                } else if (!isSucceed) {
                    listener.onError(DfuListener.DfuError.DFU_ERR_DFU_ERROR);
                } else {
                    Logger.debug(tag, "RunCmdCRC isSucceed--->" + true);
                    listener.onStatus(DfuListener.DfuStatus.DFU_STATUS_SETUP_FINISH);
                }
            }
        }
    }

    /**
     * Sends the version command and then the size command in that order; the size write is skipped
     * if the first one fails. Transfer starts only after both succeed.
     */
    private class VersionTask implements Runnable {

        @Override
        public void run() {
            if (device == null) {
                listener.onError(DfuListener.DfuError.DFU_ERR_SDK_IS_DESTROIED);
            } else if (validateVersions()) {

                boolean isSucceed = true;
                try {
                    isSucceed = device.writeBytes(versionPacket, false, ctrlCharacteristic);
                    if (isSucceed)
                        isSucceed = device.writeBytes(codeSizeBuf, false, ctrlCharacteristic);
                } catch (CommandException e) {
                    e.printStackTrace();
                    // Timeouts are reported separately from other command errors, and either way
                    // the chain stops.
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            listener.onError(DfuListener.DfuError.DFU_ERR_DFU_TRANSMIT_TIMEOUT);
                            return;
                        default:
                            listener.onError(DfuListener.DfuError.DFU_ERR_DFU_ERROR);
                            return;
                    }
                }
                if (!isSucceed) {
                    listener.onError(DfuListener.DfuError.DFU_ERR_DFU_ERROR);
                } else {
                    Logger.debug(tag, "RunCmdVersionInformation isSucceed--->" + isSucceed);
                    device.executor.execute(new TransferTask());
                }
            }
        }
    }

    /**
     * Unpacks the package and loads the .bin named in the manifest, checking its MD5. Each failure
     * reports DFU_ERR_FILE_IS_WRONG and stops the chain. Success schedules VersionTask.
     */
    private class PrepareFileTask implements Runnable {
        @Override
        public void run() {
            if (firmwareFile == null) {
                listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
            } else {
                Logger.debug(tag, "firmwarePkg=" + firmwareFile.getAbsolutePath() + " " + firmwareFile.exists());
                if (firmwareFile != null && firmwareFile.exists() && firmwareFile.isFile()) {
                    // Unpacks into a sibling directory named after the package plus "-Content";
                    // for example fw.zip goes to fw.zip-Content, which release deletes.
                    contentDir = new File(firmwareFile.getParentFile().getAbsolutePath() + "/" + firmwareFile.getName() + "-Content");
                    Logger.debug(tag, "mDfuPkg--->" + contentDir.getAbsolutePath() + " " + contentDir.exists() + " " + contentDir.isDirectory());
                    try {
                        if (!FileUtils.unzip(firmwareFile, contentDir)) {
                            listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }

                        // The manifest is searched under the unzipped tree, using true as the last
                        // argument.
                        manifestFile = FileUtils.findFile(contentDir, "manifest.json", true);

                        if (manifestFile == null) {
                            listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }

                        String manifestJson = FileUtils.readString(manifestFile);
                        if (TextUtils.isEmpty(manifestJson)) {
                            listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }

                        // Reads manifest.application; a missing object makes JSONObject throw,
                        // which the catch below turns into DFU_ERR_FILE_IS_WRONG. The MD5 defaults
                        // to an empty string when absent.
                        JSONObject json = new JSONObject(manifestJson).getJSONObject("manifest");
                        json = json.getJSONObject("application");
                        String fileMd5Value = json.getJSONObject("init_packet_data").optString("firmware_md5", "");
                        String binFileName = json.optString("bin_file");

                        Logger.debug(tag, "config md5 = " + fileMd5Value + " bin_file = " + binFileName);

                        // A manifest without bin_file falls back to a fixed file name.
                        if (TextUtils.isEmpty(binFileName)) {
                            binFileName = "wristband_1013.bin";
                        }
                        binFile = FileUtils.findFile(contentDir, binFileName, true);
                        if (binFile == null) {
                            listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }
                        if (!FileUtils.verifyMd5(binFile, fileMd5Value)) {
                            listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                        return;
                    }
                    // Loaded only after the MD5 check passes, so the bytes sent are the verified
                    // file.
                    firmwareBuffer = readFileBytes(binFile);
                    Logger.debug(tag, "mFileBuffer--->" + (firmwareBuffer == null ? "null" : ("size=" + firmwareBuffer.length)));
                    if (firmwareBuffer == null) {
                        listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                    } else {
                        device.executor.execute(new VersionTask());
                    }
                } else {
                    listener.onError(DfuListener.DfuError.DFU_ERR_FILE_IS_WRONG);
                }
            }
        }
    }

    /**
     * Streams the image after its 16-byte header in 20-byte writes to the data characteristic,
     * reporting progress after each write. It returns the last write's result, so an image of only
     * 16 bytes sends nothing and returns false. It stops at the first failed write, and an
     * IOException also returns false.
     */
    private boolean transferFirmware() throws CommandException {
        if (device == null) {
            listener.onError(DfuListener.DfuError.DFU_ERR_SDK_IS_DESTROIED);
        } else {
            int byteReaded = 0;
            // Skips the header, whose contents already went out in the version, size and CRC
            // commands.
            int startPos = 16;
            int totalRead = 0;
            byte[] buff = new byte[20];
            boolean isSucceed = false;
            InputStream is = new ByteArrayInputStream(firmwareBuffer);
            try {
                is.skip(startPos);
                while ((byteReaded = is.read(buff)) != -1) {
                    // A short final read is copied to an exact-size array so no stale bytes from
                    // the previous chunk are sent.
                    if (byteReaded != buff.length) {
                        byte[] tmpBuff = new byte[byteReaded];
                        System.arraycopy(buff, 0, tmpBuff, 0, byteReaded);
                        isSucceed = device.writeBytes(tmpBuff, false, dataCharacteristic);
                    } else {
                        isSucceed = device.writeBytes(buff, false, dataCharacteristic);
                    }
                    if (!isSucceed) {
                        break;
                    } else {
                        totalRead += byteReaded;
                        // Progress counts only the bytes after the header and rounds up. With 1000
                        // payload bytes, the first 20 give 2.0, which becomes 2, and the last
                        // chunk gives 100. The min caps the value at 100.
                        float totalProgress = (float) totalRead / (float) (firmwareBuffer.length - startPos) * 100;
                        int progress = (int) Math.min(Math.ceil(totalProgress), 100);

                        listener.onProgress(progress);
                    }
                }
                is.close();
                // On success the last write's result is true, so this returns true only if every
                // chunk was written.
                return isSucceed;
            } catch (IOException e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {

                    }
                }
            }

        }
        return false;
    }

    /**
     * Returns null when the file is missing or not a regular file, or when reading fails before
     * the copy to the array.
     */
    private byte[] readFileBytes(File srcFile) {
        byte[] buffer = null;
        if (srcFile != null && srcFile.exists() && srcFile.isFile()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = null;
            try {
                is = new FileInputStream(srcFile);
                // Reads in 1 KiB blocks into a growing buffer, so file size needs no advance
                // check.
                byte[] b = new byte[1024];
                int n;
                while ((n = is.read(b)) != -1) {
                    baos.write(b, 0, n);
                }
                buffer = baos.toByteArray();
                Logger.debug(tag, "parseDfuFile--->buffer.length = " + buffer.length);

                StringBuffer tmp = new StringBuffer();
                // The header bytes are logged only for images longer than 16 bytes.
                if (buffer.length > 16) {
                    for (int i = 0; i < 16; i++) {
                        tmp.append(String.format("%02x", buffer[i]) + " ");
                    }
                    Logger.debug(tag, "DfuFile BEGIN 16 BYTES--> " + tmp.toString());
                }

                is.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            } catch (Throwable t) {
                // any other failure returns whatever has been read so far
            }
        }
        return buffer;
    }
}
