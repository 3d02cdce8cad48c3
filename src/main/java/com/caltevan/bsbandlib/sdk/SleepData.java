/*
 * Turns sleep data into a list of SleepSample entries and a SleepSummary from one of two sources:
 * a binary buffer via parseRecords, using data and expectedLength inherited from PacketParser, or
 * text lines via parseFile. Both paths fill samples and then call updateSummary, which runs
 * SleepAnalyzer with the inherited offset over the whole list. baseTime is state shared across
 * parseRecords calls: it is read from the buffer header only once and then advanced per record.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.sleep2.SleepAnalyzer;
import com.caltevan.bsbandlib.support.Logger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 睡眠数据解析器
 */
public final class SleepData extends PacketParser {
    /**
     * Spacing between consecutive binary samples: each record is stamped 120 seconds after the one
     * before it.
     */
    private static int SECONDS_PER_SLOT = 60 * 2;
    protected static final int TYPE_ID = 2;
    /**
     * Negative means the header timestamp has not been read yet; once read, it holds the time of
     * the next slot, so a later parseRecords call continues from there instead of re-reading the
     * header.
     */
    private int baseTime = -1;
    private SleepSummary summary;
    private List<SleepSample> samples = new ArrayList<>();

    SleepData(CommandStatus host) {
        super(host, TYPE_ID);
    }

    public List<SleepSample> getSamples() {
        return samples;
    }

    public SleepSummary getSummary() {
        return summary;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    protected int getDataLength() {
        return data == null ? 0 : data.length;
    }

    /**
     * Appends one sample per line without clearing the existing list; a malformed line throws
     * inside parseLine, the stack trace is printed and false is returned, with the lines before it
     * already added. Null or empty input returns false at once.
     */
    boolean parseFile(List<String> records) {
        Logger.debug(TAG, "parseFile--->");
        if (records == null || records.isEmpty()) {
            return false;
        }
        boolean result = false;
        try {
            for (String record : records) {
                samples.add(parseLine(record));
            }
            updateSummary();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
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

        //首包含4字节时间戳
        if ((length - 4) % recordSize != 0) {
            return false;
        }

        //清空数据包
        if (!samples.isEmpty()) {
            samples.clear();
        }

        try {
            if (baseTime < 0) {
                // The first four bytes form a big-endian seconds value; each byte is shifted into
                // place and masked so that sign extension from a negative byte cannot spill into
                // the other bits.
                baseTime = (data[0] << 24) & 0xff000000;
                baseTime |= (data[1] << 16) & 0x00ff0000;
                baseTime |= (data[2] << 8) & 0x0000ff00;
                baseTime |= (data[3] & 0x000000ff);
            }

            byte[] record;
            SleepSample sample;
            // With 3 records and header time T, the samples are stamped T, T+120 and T+240, and
            // baseTime ends at T+360.
            int count = (length - 4) / recordSize;
            for (int i = 0; i < count; i++) {
                record = new byte[recordSize];
                //首包含4字节时间戳
                System.arraycopy(this.data, i * recordSize + 4, record, 0, recordSize);
                sample = parsePacket(record, baseTime, recordSize);
                samples.add(sample);
                baseTime += SECONDS_PER_SLOT;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The summary is recomputed only on success; the early false returns skip this and leave
        // the summary from the previous parse.
        updateSummary();
        return result;
    }

    /**
     * 解析单条睡眠记录
     */
    private static SleepSample parsePacket(byte[] packet, int baseTimestamp, int packetSize) {
        Logger.debug(TAG, "parseData--->" + Logger.formatBytes(packet, "[origPkg]"));

        // Returns null when the record size differs from packetSize or the timestamp is 0.
        if (packet == null || packet.length != packetSize || baseTimestamp == 0) {
            return null;
        }

        // Two bytes make a big-endian 16-bit value whose top 4 bits are the posture and whose low
        // 12 bits are the quantity; bytes 0x31 0x2C give raw 0x312C, posture 3 and quantity 0x12C
        // = 300.
        int raw = ((packet[0] << 8) & 0x0000ff00) | (packet[1] & 0x000000ff);
        SleepSample record = new SleepSample();
        record.setTimestamp(baseTimestamp);
        record.setPosture((byte) ((raw >> 12) & 0x0f));
        record.setQuantity(raw & 0x0fff);
        return record;
    }

    /**
     * 解析外部文件中的一行文本
     */
    private static SleepSample parseLine(String data) throws Exception {
        Logger.debug(TAG, "parseData--->" + data);
        // Expects "yyyy-M-d H:m:s|posture|quantity", the same layout SleepSample.toString prints,
        // so that output can be read back; missing fields or non-numeric parts throw.
        String[] array = data.split("\\|");

        String timeStr = array[0];
        int postureId = Integer.parseInt(array[1]);
        int step = Integer.parseInt(array[2]);

        String[] sections = timeStr.split(" ");
        String[] dateStr = sections[0].split("-");
        String[] timeStr2 = sections[1].split(":");
        int year = Integer.parseInt(dateStr[0]);
        int month = Integer.parseInt(dateStr[1]);
        int day = Integer.parseInt(dateStr[2]);
        int hour = Integer.parseInt(timeStr2[0]);
        int minute = Integer.parseInt(timeStr2[1]);
        int second = Integer.parseInt(timeStr2[2]);

        // Calendar months are zero-based, hence month - 1; the default time zone is used, and
        // milliseconds are zeroed so the stored seconds come only from the text.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);

        SleepSample record = new SleepSample();
        record.setTimestamp((int) (calendar.getTimeInMillis() / 1000));
        // Only the low 4 bits are kept, matching the width of the posture field in the binary
        // form.
        record.setPosture((byte) (postureId & 0x0f));
        record.setQuantity(step);
        return record;
    }

    private void updateSummary() {
        if (samples == null || samples.isEmpty()) {
            summary = null;
        }
        // offset is inherited from PacketParser; the analyzer always sees the whole sample list,
        // not just the records added by the latest call.
        SleepAnalyzer sleepAnalyzer = new SleepAnalyzer(offset);
        summary = sleepAnalyzer.analyze(samples);
    }

    /**
     * @Name SleepSample
     * @Description 睡眠样本
     */
    public static class SleepSample {
        /**
         * Posture codes 0 to 6; the binary form carries 4 bits, so any value up to 15 can still
         * arrive.
         */
        public static final byte POSTURE_0 = 0;
        public static final byte POSTURE_1 = 1;
        public static final byte POSTURE_2 = 2;
        public static final byte POSTURE_3 = 3;
        public static final byte POSTURE_4 = 4;
        public static final byte POSTURE_5 = 5;
        public static final byte POSTURE_6 = 6;

        private int timestamp = 0;
        private byte posture = POSTURE_0;
        private int quantity = 0;

        /**
         * 时间戳（秒）
         */
        public int getTimestamp() {
            return timestamp;
        }

        /**
         * The setters are private, so only SleepData can fill a sample; each returns this for
         * chaining.
         */
        private SleepSample setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * 睡眠姿势
         */
        public byte getPosture() {
            return posture;
        }

        private SleepSample setPosture(byte posture) {
            this.posture = posture;
            return this;
        }

        /**
         * 数值
         */
        public int getQuantity() {
            return quantity;
        }

        private SleepSample setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        @Override
        public String toString() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            StringBuffer info = new StringBuffer();
            // The timestamp is in seconds; multiplying by 1000L switches to long arithmetic, since
            // an int product would overflow for present-day times.
            info.append(sdf.format(new Date(timestamp * 1000L)));
            info.append("|" + posture);
            info.append("|" + quantity);
            return info.toString();
        }

        /**
         * Same content as toString, but with the class name and a label on each field,
         * tab-separated.
         */
        public String describe() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            StringBuffer info = new StringBuffer();
            info.append("[" + getClass().getSimpleName() + "]:");

            String timeStr = "[time]:" + sdf.format(new Date(timestamp * 1000L));
            info.append("\t").append(timeStr);
            String postureStr = "[posture]:" + posture;
            info.append("\t").append(postureStr);
            String dataStr = "[quantity]:" + quantity;
            info.append("\t").append(dataStr);

            return info.toString();
        }
    }
}
