/*
 * Carries the state of a firmware update check: old and new versions as strings and as major/minor
 * numbers, the firmware file and name, and the name and address the band uses in update mode. It
 * also holds the check time, the update flag and the device type. Public getters expose the
 * numeric state, and package-private setters fill everything. copy() duplicates only the eight
 * primitive fields, and toTypeConstant turns a 0/1 flag into TYPE_NORMAL or TYPE_SPECIAL.
 */
package com.caltevan.bsbandlib.sdk;

import java.io.File;

public class UpdateInfo {
    public static final int TYPE_NORMAL = 1000;
    public static final int TYPE_SPECIAL = 1001;

    private String oldVersion;
    private String newVersion;
    private File firmwareFile;
    private String firmwareName;
    private String dfuName; // the name and address the band advertises in update mode
    private String dfuAddress;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds.
     */
    final int checkInterval = 10 * 60 * 1000; // 10 minutes
    /**
     * Starts true, so a fresh object reports that an update is needed until setNeedUpdate(false)
     * is called.
     */
    private boolean needUpdate = true; //is there any new firmware?
    private int versionFlag = TYPE_NORMAL; // 1000 : common;  1001 : special
    private long checkTime = 0; // when check firmware
    /**
     * A value of -1 here and in the four version fields below marks the value as not yet set.
     */
    private int deviceType = -1;
    private int oldMajorVersion = -1; // version before update
    private int oldMinorVersion = -1; // version before update
    private int newMajorVersion = -1; // version after update
    private int newMinorVersion = -1; // version after update

    /**
     * The version strings start empty, not null. The file, firmware name and update-mode name and
     * address start as null.
     */
    UpdateInfo() {
        this.oldVersion = "";
        this.newVersion = "";
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public int getVersionFlag() {
        return versionFlag;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getNewMajorVersion() {
        return newMajorVersion;
    }

    public int getNewMinorVersion() {
        return newMinorVersion;
    }

    public int getOldMajorVersion() {
        return oldMajorVersion;
    }

    public int getOldMinorVersion() {
        return oldMinorVersion;
    }

    File getFirmwareFile() {
        return firmwareFile;
    }

    String getFirmwareName() {
        return firmwareName;
    }

    String getDfuName() {
        return dfuName;
    }

    String getDfuAddress() {
        return dfuAddress;
    }

    void setDfuName(String dfuName) {
        this.dfuName = dfuName;
    }

    void setDfuAddress(String dfuAddress) {
        this.dfuAddress = dfuAddress;
    }

    String getOldVersion() {
        return oldVersion;
    }

    String getNewVersion() {
        return newVersion;
    }

    void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    void setVersionFlag(int versionFlag) {
        this.versionFlag = versionFlag;
    }

    void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    void setNewMajorVersion(int newMajorVersion) {
        this.newMajorVersion = newMajorVersion;
    }

    void setNewMinorVersion(int newMinorVersion) {
        this.newMinorVersion = newMinorVersion;
    }

    void setOldMajorVersion(int oldMajorVersion) {
        this.oldMajorVersion = oldMajorVersion;
    }

    void setOldMinorVersion(int oldMinorVersion) {
        this.oldMinorVersion = oldMinorVersion;
    }

    void setFirmwareFile(File firmwareFile) {
        this.firmwareFile = firmwareFile;
    }

    void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * Returns null for null input. Only the check time, flag, update need, device type and the
     * four version numbers are copied. The copy's version strings are back to "", and its file,
     * name and update-mode fields are null.
     */
    static UpdateInfo copy(UpdateInfo origInfo) {
        UpdateInfo result = null;

        if (origInfo == null) {
            return null;
        } else {
            result = new UpdateInfo();

            result.needUpdate = origInfo.needUpdate;
            result.checkTime = origInfo.checkTime;
            result.versionFlag = origInfo.versionFlag;
            result.deviceType = origInfo.deviceType;
            result.oldMajorVersion = origInfo.oldMajorVersion;
            result.oldMinorVersion = origInfo.oldMinorVersion;
            result.newMajorVersion = origInfo.newMajorVersion;
            result.newMinorVersion = origInfo.newMinorVersion;
        }

        return result;
    }

    // convert 0/1 to 1000/1001
    static int toTypeConstant(int flagFwUpdate) {
        int result;

        // 0 gives 1000 and 1 gives 1001. Any other value, for example 5, falls back to 1000.
        switch (flagFwUpdate) {
            case 0:
                result = UpdateInfo.TYPE_NORMAL;
                break;
            case 1:
                result = UpdateInfo.TYPE_SPECIAL;
                break;
            default:
                result = UpdateInfo.TYPE_NORMAL;
        }

        return result;
    }

    @Override
    public String toString() {
        // Prints only the numeric and boolean fields, one per line. The version strings, file and
        // update-mode fields are left out.
        StringBuffer sbResult = new StringBuffer();

        sbResult.append("[mCheckTime]:" + this.checkTime).append("\n");
        sbResult.append("[isNeedUpdate]:" + this.needUpdate).append("\n");
        sbResult.append("[mVersionFlag]:" + this.versionFlag).append("\n");
        sbResult.append("[mDeviceType]:" + this.deviceType).append("\n");
        sbResult.append("[mOldMajorVersion]:" + this.oldMajorVersion).append("\n");
        sbResult.append("[mOldMinorVersion]:" + this.oldMinorVersion).append("\n");
        sbResult.append("[mNewMajorVersion]:" + this.newMajorVersion).append("\n");
        sbResult.append("[mNewMinorVersion]:" + this.newMinorVersion);
        return sbResult.toString();
    }

}
