/*
 * Builds the plain text of an owner or visitor QR code for a set of keys and encodes it with
 * KeyCodec. generateQr looks up the devices for the configured keys. If any of them fails
 * supportsQrCode, the visitor layout is used for all of them; otherwise the owner layout is used.
 * Both layouts are comma-separated, start with an id, list the devices joined by '|', and carry
 * the current time and an end time.
 */
package com.ralrelia.qr.handler;

import android.content.Context;

import com.talvelio.api.account.AccountInfo;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.util.BleCrypto;
import com.talvelio.api.lling.util.DeviceLoader;
import com.talvelio.api.lling.util.KeyHelper;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;
import com.ralrelia.device.model.V2Device;
import com.smart.ssm.util.KeyCodec;

import java.util.List;
import java.util.UUID;

/**
 * class OwnerVisitorQr
 * description 获取业主和访客二维码数据类
 */
public class OwnerVisitorQr {
    Context context = null;
    DeviceLoader deviceStore = null;
    KeyHelper keyHelper;
    AccountInfo accountInfo;
    String deviceId;

    public OwnerVisitorQr(Context context) {
        super();
        this.context = context;
        this.keyHelper = KeyHelper.getInstance();
        this.accountInfo = AccountInfo.getInstance(context);
        this.deviceId = BleCrypto.getDeviceId(context);
        this.deviceStore = new DeviceLoader(context);
    }

    /**
     * 访客二维码数据
     */
    private String buildVisitorQr(List<Device> devices, int seconds){
        StringBuffer buffer = new StringBuffer();
        buffer.append(UUID.randomUUID().toString()).append(",");

        for (Device device:devices) {
            // The visitor path casts each device to V2Device, so a device of another class here
            // throws ClassCastException.
            V2Device sDevice = (V2Device)device;
            Logger.debug("deviceDesc.getFid()="+sDevice.getFid());
            buffer.append(sDevice.getFid()).append("|");
        }

        buffer.append(",");
        long now = System.currentTimeMillis();
        buffer.append(now).append(",");
        // Multiplying by 1000L keeps the product in long: with seconds = 60 the end time is now +
        // 60000, and large counts cannot overflow int.
        buffer.append(now + seconds * 1000L).append(",");
        buffer.append("1").append(",");
        buffer.append("0").append(",");
        buffer.append("0|");
        Logger.debug("getVisitorQR:"+buffer.toString());

        return KeyCodec.encode(buffer.toString());
    }



    /**
     * 业主二维码数据
     */
    private String buildOwnerQr(List<Device> devices, String[] accounts, int seconds){
        StringBuffer buffer = new StringBuffer();

        // The owner layout starts with the account id instead of a random UUID and lists serial
        // numbers rather than fids; the same now value is repeated at the end, after the fixed
        // fields.
        buffer.append(accountInfo.getAccountId()).append(",");
        for (Device device:devices) {
            buffer.append(device.getSerialNumber()).append("|");
        }

        buffer.append(",");
        long now = System.currentTimeMillis();
        buffer.append(now).append(",");
        buffer.append(now + seconds * 1000L).append(",");
        buffer.append("3").append(",");
        buffer.append("0").append(",");
        buffer.append("0|").append(",");
        buffer.append("V1.2").append(",");
        buffer.append("01").append(",");
        buffer.append(now);
        Logger.debug("getOwnerQR:"+buffer.toString());

        return KeyCodec.encode(buffer.toString());
    }


    public String generateQr(LLingOpenDoorConfig config, int seconds) {
        // findDevices is called with true as its second argument; an empty result gives an owner
        // code with no serials.
        List<Device> findDevices = deviceStore.findDevices(config.getOpenKeys(), true);
        for (Device device : findDevices) {
            if (!device.supportsQrCode()) {
                return buildVisitorQr(findDevices, seconds);
            }
        }

        return buildOwnerQr(findDevices, config.getAccounts(), seconds);
    }
}
