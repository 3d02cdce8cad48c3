/*
 * Holds the decoded data of one device key and answers questions about it: whether the key is
 * still valid, whether it expires within ten days, and whether the device is new enough for QR
 * codes. The validity checks compare effectiveDate, in milliseconds, against the current clock on
 * every call, and subclasses supply the type.
 */
package com.ralrelia.device.model;

import android.text.TextUtils;

import com.talvelio.api.lling.util.Logger;

public abstract class Device {
    protected String key;
    protected String fid;//设备编号
    protected int type = 0;//设备型号
    protected String name;//设备名称
    protected String password;//设备密码
    protected String mac;//设备mac
    protected String serialNumber;//sn
    protected long effectiveDate;//有效期

    public Device(String key, String fid, int type, String name, String password, String mac, String serialNumber, long effectiveDate) {
        this.key = key;
        this.fid = fid;
        this.type = type;
        this.name = name;
        this.password = password;
        this.mac = mac;
        this.serialNumber = serialNumber;
        this.effectiveDate = effectiveDate;
    }

    public abstract int getType();

    /** 设置修改后的设备名*/
    public void setName(String name) {
        this.name = name;
    }

    public String getFid() {
        return fid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getKey() {
        return key;
    }

    /** 密钥有效期判断*/
    public boolean isEffective(){
        // Exactly at effectiveDate the key already counts as expired, because the comparison is
        // strict.
        boolean isEffect = effectiveDate > System.currentTimeMillis();
        return isEffect;
    }

    /** 密钥即将过期判断,十天以内即将过期*/
    public boolean isExpiringSoon(){
        long diff = effectiveDate - System.currentTimeMillis();
        // 864000000 ms is 10 × 24 × 3600 × 1000, or ten days; a key that has already expired gives
        // a negative diff and so also counts as expiring soon.
        return diff < 864000000;
    }

    /**
     * description 老设备不支持二维码的判断
     **/
    public boolean supportsQrCode(){
        Logger.debug("hasSupportQRCode:"+ serialNumber);
        boolean hasSupportQRCode = true;
        // Only the first character of the serial is read, as a hex digit: a serial starting with 0
        // or 1 gives false, and one starting with 2 through F gives true. A first character that
        // is not hex makes parseInt throw NumberFormatException instead of returning false.
        if (  (TextUtils.isEmpty(serialNumber)) || (Integer.parseInt(serialNumber.substring(0,1),16) < 2) ){
            Logger.error("hasSupportQRCode Exception!!!"+ serialNumber);
            hasSupportQRCode = false;
        }

        return hasSupportQRCode;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("key:"+key)
                .append(",fid:"+fid)
                .append(",type:"+type)
                .append(",name:"+name)
                .append(",pwd:"+password)
                .append(",mac:"+mac)
                .append(",SNCode:"+serialNumber)
                .append(",effecDate:"+effectiveDate);
        return buffer.toString();
    }
}
