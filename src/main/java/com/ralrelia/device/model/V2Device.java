/*
 * Device built by the V2 key path. It copies identity fields from a DeviceRecord, prefixes the
 * name with LLING, keeps the registration code and reports type 2.
 */
package com.ralrelia.device.model;

import android.text.TextUtils;

import com.talvelio.api.lling.util.Logger;

public class V2Device extends Device {
    private final int version = 2;
    private String registrationCode;

    public V2Device(DeviceRecord deviceInfo, String key, String password, long effecDate, String regCode) {
        // deviceInfo is dereferenced for every copied field, so it must not be null.
        super(key, deviceInfo.getFid(), deviceInfo.getType(), "LLING" + deviceInfo.getName(), password, deviceInfo.getMac(), deviceInfo.getSerialNumber(), effecDate);
        this.registrationCode = regCode;
    }

    @Override
    public int getType() {
        // Returns the fixed version 2, not the type copied from the DeviceRecord into the base
        // field.
        return version;
    }

    /** 密钥有效期判断*/
    @Override
    public boolean isEffective(){
        boolean isEffect = effectiveDate > System.currentTimeMillis();
        return isEffect;
    }

    /** 密钥即将过期判断,十天以内即将过期*/
    @Override
    public boolean isExpiringSoon(){
        long diff = effectiveDate - System.currentTimeMillis();
        return diff < 864000000;
    }

    @Override
    public boolean supportsQrCode() {
        boolean hasSupportQRCode = true;
        Logger.debug("hasSupportQRCode:"+ serialNumber);

        try{
            // The threshold is higher than in Device: the first serial-number hex digit must be at
            // least 7. For example, '6' gives false and 'A' (10) gives true. Any parse failure is
            // caught here and also yields false.
            if (  (TextUtils.isEmpty(serialNumber)) || (Integer.valueOf(serialNumber.substring(0,1),16) < 7) ){
                hasSupportQRCode = false;
            }
        }catch(Exception ex){
            hasSupportQRCode = false;
            Logger.debug("V2 hasSupportQRCode exception");
            ex.printStackTrace();
        }

        return hasSupportQRCode;
    }
}
