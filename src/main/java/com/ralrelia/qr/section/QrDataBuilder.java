/*
 * Assembles the full elevator QR payload. It builds the header, config, device-auth and validity
 * sections from a DeviceInfo, joins their contents in that order and pads the result with zeros to
 * a multiple of eight characters. It then encrypts the text with LKeeloqUtils.encrypt using the
 * DeviceInfo key bytes and appends the key string. The first device acts as the master: its serial
 * number goes into ConfigSection and is the base that DeviceAuthSection measures the other devices
 * against.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.util.Logger;
import com.talvelio.ddkm.LKeeloq.LKeeloqUtils;
import com.ralrelia.device.model.Device;
import com.ralrelia.device.model.DeviceInfo;

import java.util.List;

/**
 * Class QrDataBuilder
 */

public class QrDataBuilder {

    private HeaderSection header;
    private ConfigSection configSection;
    private DeviceAuthSection authSection;
    private ValiditySection validitySection;
    private KeySection keySection;

    private String data;
    private String encryptedData;  // the encrypted string

    public QrDataBuilder(DeviceInfo params, List<Device> devices) {
        this.header = new HeaderSection(params.getLlingId());

        // The first device is the master. Removing it changes the caller's list, and an empty list
        // makes get(0) throw.
        Device master = devices.get(0); //master  sn
        devices.remove(master);
        this.configSection = new ConfigSection(params, master.getSerialNumber());

        this.authSection = new DeviceAuthSection(master.getSerialNumber(), devices);

        this.validitySection = new ValiditySection(
                params.getMaxAutoFloor(),params.getFloorList(),params.getMinAutoFloor());

        this.keySection = new KeySection(params.getEncryptKey());



        StringBuilder buffer = new StringBuilder();
        buffer.append(this.header.getContent());
        buffer.append(this.configSection.getContent());
        buffer.append(this.authSection.getContent());
        buffer.append(this.validitySection.getContent());

        // keeloq算法 要求8字节块 不足补零
        while (buffer.toString().length() % 8 != 0) {
            buffer.append("0");
        }

        this.data = buffer.toString();

        Logger.debug("data = " + data);

        byte[] encryptedBytes = new byte[1024];
        // The cipher writes into a 1024-byte buffer and returns the count of bytes used, which
        // limits the String built next. The plain key string is then appended after that result.
        int length = LKeeloqUtils.encrypt(data.getBytes(), data.length(), params.getEncryptKey().getBytes(), encryptedBytes);

        this.encryptedData = new String(encryptedBytes, 0, length);
        this.encryptedData += params.getEncryptKey();

    }

    public String getEncryptedData() {
        Logger.debug("getEncryptData=" + encryptedData);
        return encryptedData;
    }
}
