/*
 * Decodes type-3 health packets. The caller feeds raw bytes through appendData, sets the expected
 * length, then calls parseRecords(recordSize), normally with RECORD_SIZE of 8. The accumulated
 * data is cut into fixed-size slices, and each slice becomes one HealthRecord via parseRecord. A
 * successful parse replaces the contents of the records list.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.support.Logger;

import java.util.ArrayList;
import java.util.List;

// this class is for type3 packet : health datas

public final class HealthPacketParser extends PacketParser {

    /**
     * The same list is reused across parses and is cleared only when a parse actually begins.
     */
    private List<HealthRecord> records = new ArrayList<>();
    protected static final int RECORD_SIZE = 8;


    /**
     * TYPE_THREE (value 3) is passed as the header length of the base class.
     */
    HealthPacketParser(CommandStatus source) {
        // do not change, this class is for type3
        super(source, TYPE_THREE);
    }

    @Override
    public byte[] getData() {
        return data;
    }

    public List<HealthRecord> getRecords() {
        return records;
    }

    @Override
    protected int getDataLength() {
        return (data == null ? 0 : data.length);
    }

    @Override
    protected boolean parseRecords(int recordSize) {
        boolean isSuccess = true;
        int currentLength = this.getDataLength();

        // No data and no expected length counts as success and leaves any earlier records
        // untouched.
        if (currentLength == 0 && expectedLength == 0) {
            isSuccess = true;
        } else if (expectedLength > currentLength) {
            isSuccess = false;
        } else if (currentLength % recordSize != 0) {// check the size of data for parse
            isSuccess = false;
        } else {
            if (!records.isEmpty()) {
                records.clear();
            }

            try {
                HealthRecord current = null;
                // For example, 24 bytes / 8 gives 3 records.
                int loop = currentLength / recordSize;

                for (int i = 0; i < loop; i++) {
                    byte[] rawStepRecord = new byte[recordSize];
                    System.arraycopy(data, i * recordSize, rawStepRecord, 0, recordSize);
                    current = parseRecord(rawStepRecord, recordSize);
                    // If parseRecord throws partway (for example, a recordSize below 8 overruns
                    // origPkg[7]), records decoded so far stay in the list while the method
                    // returns false.
                    records.add(current);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * Slice layout: bytes 0-3 are the timestamp, byte 4 is the type, byte 5 goes to quantity1,
     * byte 6 to quantity3 and byte 7 to quantity2. The quantity bytes are stored raw and signed.
     */
    private static HealthRecord parseRecord(byte[] origPkg, int recordSize) {
        HealthRecord result = null;

        Logger.debug(TAG, "parseData--->" + Logger.toHexString(origPkg, "[origPkg]"));
        if (origPkg == null || origPkg.length != recordSize) {
            return null;
        } else {
            result = new HealthRecord();

            // bytes 0-3: big-endian timestamp in seconds
            long timeStamp = (origPkg[0] << 24 & 0xFF000000) | (origPkg[1] << 16 & 0x00FF0000)
                    | (origPkg[2] << 8 & 0x0000FF00) | (origPkg[3] & 0x000000FF);
            // Seconds are converted to milliseconds for java.util.Date. For example, 1000 s
            // becomes 1000000 ms.
            result.setTime(timeStamp * 1000);

            // [type]
            int healthType = Math.max(0, origPkg[4] & 0xFF);
            // Type bytes beyond the enum's range become index 0. With four values, a type byte of
            // 7 maps to HEALTH_TYPE_OTHER.
            healthType = (healthType >= HealthRecord.HealthType.values().length ? 0 : healthType);

            // The type byte is used as an ordinal into HealthType.values(), so index 0 and the
            // clamped values land in default as OTHER.
            switch (HealthRecord.HealthType.values()[healthType]) {
                case HEALTH_TYPE_HEART_RATE:
                    result.setType(HealthRecord.HealthType.HEALTH_TYPE_HEART_RATE);
                    break;
                case HEALTH_TYPE_BLOOD_OXYGEN:
                    result.setType(HealthRecord.HealthType.HEALTH_TYPE_BLOOD_OXYGEN);
                    break;
                case HEALTH_TYPE_BLOOD_PRESSURE:
                    result.setType(HealthRecord.HealthType.HEALTH_TYPE_BLOOD_PRESSURE);
                    break;
                default:
                    result.setType(HealthRecord.HealthType.HEALTH_TYPE_OTHER);
                    break;
            }

            // [quantity1(sbp)]
            result.setQuantity1(origPkg[5]);
            // [quantity3(dbp)]
            result.setQuantity3(origPkg[6]);
            // [quantity2(?)]
            result.setQuantity2(origPkg[7]);
        }

        return result;
    }

}
