/*
 * Encodes a list of device serial numbers relative to one random serial. It stores one
 * length-tagged entry for each distinct nonzero difference and puts the total length in front as
 * the section content.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;
import com.ralrelia.qr.util.QrNumberFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * class DeviceAuthSection
 *
 */

public class DeviceAuthSection extends Section {

    private String randomSn;
    private List<String> snList;
    private String lengthPrefix;
    private StringBuilder diffBuffer;

    public DeviceAuthSection(String randomSn, List<Device> devices) {
        Logger.debug("DeviceAuthSection devices.size=" + devices.size());
        // Only the last 12 characters are used; a shorter string makes substring throw.
        this.randomSn = randomSn.substring(randomSn.length() - 12);

        this.snList = new ArrayList<String>();
        for (Device device : devices) {
            String sn = device.getSerialNumber();
            sn = sn.substring(sn.length() - 12);
            this.snList.add(sn);
        }

        this.diffBuffer = new StringBuilder();
        List<Long> seenDiffs = new ArrayList<Long>();

        Logger.debug("Random SN=" + this.randomSn);

        //计算差值 如果是负长则补零
        String prefix = "";
        for (String sn : snList) {
            Logger.debug("** SN=" + sn);
            // Both tails are read as hex. For example, 000000000008 against 000000000010 gives 8 -
            // 16 = -8, so the entry is 0 followed by the encoding of 8.
            long diff = Long.parseLong(sn, 16) - Long.parseLong(this.randomSn, 16);
            // A device whose tail equals the random serial adds nothing, and a repeated difference
            // is kept only once.
            if (diff != 0) {
                if (diff < 0L) {
                    prefix = "0";
                }

                if (!seenDiffs.contains(diff)) {//机器码重复判断
                    seenDiffs.add(diff);
                    String entry = prefix + QrNumberFormat.encode(Math.abs(diff));
                    this.diffBuffer.append(QrNumberFormat.format(entry.length(), 1) + entry);
                }

                // Reset so that the marker for a negative diff applies only to its own entry.
                prefix = "";
            }
        }

        this.lengthPrefix = QrNumberFormat.format(this.diffBuffer.toString().length(), 3);
        this.content = this.lengthPrefix + this.diffBuffer.toString();
        Logger.debug("DeviceAuthSection.content=" + this.content);
    }
}
