/*
 * Holds the outcome of a firmware version check for one device: old and new version numbers,
 * whether and how urgently an update is needed, and where the new image comes from. Package code
 * fills it through the setters and copy, while outside callers can only read it, because the
 * constructor is package-private.
 */
package com.caltevan.bsbandlib.sdk;

import java.io.File;

public class BSDfuCheckResult {
    public static final int FLAG_VERSION_NORMAL = 1000;
    public static final int FLAG_VERSION_FORCE_TO_UPDATE = 1001;

    /**
     * 600000 ms is ten minutes.
     */
    final int timeoutMs = 600000;

    private long checkTime = 0;
    /**
     * Starts true, so a result whose flag is never set reports that an update is needed.
     */
    private boolean needUpdate = true;

    private int versionFlag = FLAG_VERSION_NORMAL;
    private int deviceType = -1;
    private int oldMajorVersion = -1;
    private int oldMinorVersion = -1;
    private int newMajorVersion = -1;
    private int newMinorVersion = -1;

    private String firmwareVersion;
    private String downloadUrl = "";
    private String releaseNote = "";
    private File firmwareFile;


    /**
     * Only a source value of 1 maps to FLAG_VERSION_FORCE_TO_UPDATE; every other value, including
     * 0 and negatives, maps to FLAG_VERSION_NORMAL.
     */
    static int toVersionFlag(int srcFlag) {
        int flag = FLAG_VERSION_NORMAL;
        switch (srcFlag) {
            case 1:
                // With no break this falls into default, which only breaks, so the chosen flag is
                // kept.
                flag = FLAG_VERSION_FORCE_TO_UPDATE;
            default:
                break;
        }

        return flag;
    }

    /**
     * Returns null for a null source; otherwise only the status and version fields carry over, so
     * in the copy firmwareVersion and firmwareFile are null and downloadUrl and releaseNote are
     * empty.
     */
    static BSDfuCheckResult copy(BSDfuCheckResult src) {
        if (src == null) return null;

        BSDfuCheckResult des = new BSDfuCheckResult();
        des.needUpdate = src.needUpdate;
        des.checkTime = src.checkTime;
        des.versionFlag = src.versionFlag;
        des.deviceType = src.deviceType;
        des.oldMajorVersion = src.oldMajorVersion;
        des.oldMinorVersion = src.oldMinorVersion;
        des.newMajorVersion = src.newMajorVersion;
        des.newMinorVersion = src.newMinorVersion;

        return des;
    }

    File getFirmwareFile() {
        return firmwareFile;
    }

    void setVersionFlag(int versionFlag) {
        this.versionFlag = versionFlag;
    }

    void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    void setFirmwareFile(File firmwareFile) {
        this.firmwareFile = firmwareFile;
    }

    void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    String getFirmwareVersion() {
        return firmwareVersion;
    }

    void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    void setNewMajorVersion(int newMajorVersion) {
        this.newMajorVersion = newMajorVersion;
    }

    String getReleaseNote() {
        return releaseNote;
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

    BSDfuCheckResult() {
        super();
    }

    /**
     * The public getters keep the m-prefixed names that toString uses as labels.
     */
    public long getmCheckTime() {
        return checkTime;
    }

    public int getmDeviceType() {
        return deviceType;
    }

    public int getmNewMajorVersion() {
        return newMajorVersion;
    }

    public int getmNewMinorVersion() {
        return newMinorVersion;
    }

    public int getmOldMajorVersion() {
        return oldMajorVersion;
    }

    public int getmOldMinorVersion() {
        return oldMinorVersion;
    }

    public int getmVersionFlag() {
        return versionFlag;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * Prints the same eight fields that copy carries over, one per line, leaving out the URL,
     * note, version string and file.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[mCheckTime]:" + checkTime)
                .append("\n[isNeedUpdate]:" + needUpdate)
                .append("\n[mVersionFlag]:" + versionFlag)
                .append("\n[mDeviceType]:" + deviceType)
                .append("\n[mOldMajorVersion]:" + oldMajorVersion)
                .append("\n[mOldMinorVersion]:" + oldMinorVersion)
                .append("\n[mNewMajorVersion]:" + newMajorVersion)
                .append("\n[mNewMinorVersion]:" + newMinorVersion);

        return sb.toString();
    }

}
