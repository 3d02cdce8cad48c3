/*
 * Splits a binary buffer into fixed-size sports records and decodes each into a SportsRecord.
 * parseRecords checks the inherited data against expectedLength and the record size, clears the
 * previous list and passes each slice to parseRecord; callers read the results through getRecords.
 * The buffer has no header, so the first record starts at byte 0.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.support.Logger;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 运动数据解析器
 */
public final class SportsData extends PacketParser {
    private List<SportsRecord> records = new ArrayList<>();
    /**
     * parseRecord reads bytes 0 through 15 of each record, matching this size.
     */
    protected static final int RECORD_SIZE = 16;

    SportsData(CommandStatus hostRef) {
        super(hostRef, 1);
    }

    @Override
    public byte[] getData() {
        return data;
    }

    public List<SportsRecord> getRecords() {
        return records;
    }

    @Override
    protected int getDataLength() {
        return data == null ? 0 : data.length;
    }

    @Override
    protected boolean parseRecords(int recordSize) {
        boolean result = true;
        int length = getDataLength();

        //无数据，预期也无数据
        if (length == 0 && expectedLength == 0) {
            return result;
        }

        //包不完整
        if (expectedLength > length) {
            return false;
        }

        //数据长度须为记录长度的整数倍
        if (length % recordSize != 0) {
            return false;
        }

        //清空数据包
        if (!records.isEmpty()) {
            records.clear();
        }

        try {
            byte[] record;
            SportsRecord sportsRecord;
            int count = length / recordSize;
            for (int i = 0; i < count; i++) {
                record = new byte[recordSize];
                System.arraycopy(data, i * recordSize, record, 0, recordSize);
                sportsRecord = parseRecord(record, recordSize);
                records.add(sportsRecord);
            }

            for (SportsRecord item : records) {
                Logger.debug(TAG, "--->" + item.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * Decodes one big-endian record: bytes 0-3 start time in seconds, 4-5 duration, 6-7 type
     * index, 8-11 quantity, 12-13 calories in tenths, 14-15 distance. A null or wrong-sized packet
     * returns null.
     */
    private static SportsRecord parseRecord(byte[] packet, int packetSize) {
        Logger.debug(TAG, "parseData--->" + Logger.formatBytes(packet, "[origPkg]"));

        if (packet == null) {
            return null;
        }
        int packetLen = packet.length;
        if (packetLen != packetSize) {
            return null;
        }
        SportsRecord record = new SportsRecord();
        long timestamp = 0;
        timestamp = ((packet[0] << 24) & 0xff000000) | ((packet[1] << 16) & 0x00ff0000)
                | ((packet[2] << 8) & 0x0000ff00) | (packet[3] & 0x000000ff);
        // Seconds become milliseconds, the unit SportsRecord.toString passes to Date; the
        // multiplication happens on the long, so it cannot overflow.
        timestamp *= 1000;
        record.setTimestamp(timestamp);

        int duration = 0;
        duration = ((packet[4] << 8) & 0x0000ff00) | (packet[5] & 0x000000ff);
        // Scaled by 1000 like the timestamp; the largest 16-bit value, 65535, becomes 65,535,000,
        // well within int range.
        duration *= 1000;
        record.setDuration(duration);

        int type = Math.max(0, ((packet[6] << 8) & 0x0000ff00) | (packet[7] & 0x000000ff));
        // An index past the end of the enum falls back to 0, SPORTS_TYPE_OTHER: 2 decodes as
        // SPORTS_TYPE_RUN and 5 as SPORTS_TYPE_OTHER.
        if (type >= SportsRecord.SportsType.values().length) {
            type = 0;
        }
        switch (SportsRecord.SportsType.values()[type]) {
            case SPORTS_TYPE_WALK: {
                record.setType(SportsRecord.SportsType.SPORTS_TYPE_WALK);
                break;
            }
            case SPORTS_TYPE_RUN: {
                record.setType(SportsRecord.SportsType.SPORTS_TYPE_RUN);
                break;
            }
            case SPORTS_TYPE_OTHER:
            default:
                record.setType(SportsRecord.SportsType.SPORTS_TYPE_OTHER);
                break;
        }

        int step = 0;
        step = ((packet[8] << 24) & 0xff000000) | ((packet[9] << 16) & 0x00ff0000)
                | ((packet[10] << 8) & 0x0000ff00) | (packet[11] & 0x000000ff);
        record.setQuantity(step);

        int calories = ((packet[12] << 8) & 0x0000ff00) | (packet[13] & 0x000000ff);
        // The raw value counts tenths, so 300 gives 30.0; it is rounded half-up to three decimals,
        // which trims float noise before it is stored.
        BigDecimal bd = new BigDecimal(0.1f * calories);
        bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
        record.setCalories(bd.floatValue());

        int distance = 0;
        distance = ((packet[14] << 8) & 0x0000ff00) | (packet[15] & 0x000000ff);
        record.setDistance(distance);
        return record;
    }
}
