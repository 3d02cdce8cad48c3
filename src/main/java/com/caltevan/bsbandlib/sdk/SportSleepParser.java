/*
 * Turns frames read from the band into timed sport and sleep records, then runs sleep analysis on
 * the sleep records. Callers set the expected frame count and length, add frames with addOriFrame
 * until getRemainingFrames reaches zero, then call parseOriData. That splits each frame into two
 * halves, routes the halves into a sport list and a sleep list according to the last header half
 * seen, and decodes each list with its own small state machine. Sport halves become ten-minute
 * records; sleep halves become samples 200 seconds apart, which go to SleepAlgoManager using the
 * version chosen by the sleep header. parseFile is a second entry that builds sleep records from
 * text lines instead of frames.
 */
package com.caltevan.bsbandlib.sdk;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.sleep.algo.SleepAlgoManager;
import com.caltevan.bsbandlib.util.TimeCodec;

/** @hide */
public class SportSleepParser {
    final private String tag = getClass().getSimpleName();

    /**
     * Each pattern is compared with a whole half-frame, so a half is a header only when its length
     * equals the pattern length.
     */
    private static final byte[] headerPattern  = new byte[]{ -16, -16, -16, -16, -16, -16 };
    private static final byte[] sportHeaderPattern  = new byte[]{ -2, -2, -2, -2, -2, -2 };
    private static final byte[] sleepHeadDPattern = new byte[] {-3, -3, -3, -3, -3, -3};
    private static final byte[] sleepHeadAPattern = new byte[] {-6, -6, -6, -6, -6, -6};
    private static final byte[] sleepHeadBPattern = new byte[] {-5, -5, -5, -5, -5, -5};
    private static final int STATE_SPORT = 1;
    private static final int STATE_SLEEP = 2;
    /**
     * Both counts stay zero with the no-argument constructor, so only empty frames are then
     * accepted and parsing succeeds with no frames at all.
     */
    private int totalFrameCount = 0;
    private int singleFrameLength = 0;
    /**
     * Holds STATE_SPORT, STATE_SLEEP or 0 and decides where non-header halves go; it is a field,
     * so it keeps its value between calls.
     */
    private int currentSegmentType = 0;
    private List<byte[]> oriFrames;
    private List<SportsRecord> sportRecords;
    private List<TimedRecord> sleepRecords;
    private List<byte[]> sportFrames;
    private List<byte[]> sleepFrames;
    private SleepSummary sleepResult;
    /**
     * Starts at 2003 and is overwritten by the last sleep header seen; it selects the analysis
     * variant and whether zero samples are dropped.
     */
    private int sleepVersion = 2003;

    SportSleepParser() {
        oriFrames = new ArrayList<>();
        sportRecords = new ArrayList<>();
        sleepRecords = new ArrayList<>();
    }

    protected SportSleepParser(int frameCount, int frameLen){
        this();
        totalFrameCount = frameCount;
        singleFrameLength = frameLen;
    }

    protected List<byte[]> getOriFrames(){
        return oriFrames;
    }

    protected int getTotalFrameCount() {
        return totalFrameCount;
    }

    int getSingleFrameLength() {
        return singleFrameLength;
    }

    protected List<SportsRecord> getSportRecords() {
        return sportRecords;
    }

    protected List<TimedRecord> getSleepRecords() {
        return sleepRecords;
    }

    protected SleepSummary getSleepResult() {
        return sleepResult;
    }

    /**
     * addOriFrame does not check the count, so extra frames make this negative and parseOriData
     * then refuses to parse.
     */
    protected synchronized int getRemainingFrames() {
        return totalFrameCount - oriFrames.size();
    }

    /**
     * 添加数据帧
     */
    protected synchronized boolean addOriFrame(byte[] item){

        Logger.d(tag, "addOriFrame--->[singleFrameLength]:"
                + singleFrameLength
                + Logger.formatBytes(item, " [frame]"));

        boolean result = false;
        // Null frames and frames of any other length are rejected and not counted.
        if(item != null
                && item.length == singleFrameLength){
            result = oriFrames.add(item);
        }

        return result;
    }

    /**
     * 处理原始数据
     */
    protected synchronized boolean parseOriData() {
        boolean result = false;
        if(oriFrames == null){
            result = false;
        }else if(getRemainingFrames() != 0){
            result = false;
        }else{
            // separate frames
            // 将一帧分成两帧
            int frameLength = this.singleFrameLength / 2;
            // The halves hold singleFrameLength / 2 bytes each; for example 12-byte frames give
            // 6-byte halves, and with an odd length the last byte of each frame is dropped.
            List<byte[]> frames = new ArrayList<>();
            for(byte[] item: oriFrames){
                byte[] frame1 = new byte[frameLength];
                byte[] frame2 = new byte[frameLength];
                System.arraycopy(item, 0, frame1, 0, frameLength);
                System.arraycopy(item, frameLength, frame2, 0, frameLength);
                frames.add(frame1);
                frames.add(frame2);
            }
            // separate sport data and sleep data
            sportFrames = new ArrayList<>();
            sleepFrames = new ArrayList<>();
            result = separateOriData(frames);

            if(result){ // 解析运动与睡眠数据
                parseSportData();
                // A failure in sleep parsing makes the result false, although the sport records
                // parsed just before remain available.
                try{
                    parseSleepData();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                    result = false;
                }

                // debug only
                for(SportsRecord record: this.sportRecords){
                    Logger.d(tag, record.toString());
                }
                for(TimedRecord record: this.sleepRecords){
                    Logger.d(tag, record.toString());
                }
            }
        }

        return result;
    }

    /**
     * Empties the given list through remove(0) while routing it; returns true for any non-null
     * list.
     */
    private boolean separateOriData(List<byte[]> frames){
        boolean result = false;
        if(frames == null){
            result = false;
        }else{
            byte[] item;
            int size = frames.size();
            for(int i = 0; i < size; i++){
                item = frames.remove(0);
                Logger.d(tag, "separatOriData--->"
                        + Logger.formatBytes(item, String.format("[%d]", i)));
                // Only a first half that is no header is dropped; later non-header halves follow
                // currentSegmentType and are discarded while it is still 0.
                if(i == 0
                        && !isSportHeader(item)
                        && !isSleepHeader(item)){
                    // just skip
                    continue;
                }
                if(isSportHeader(item)){
                    currentSegmentType = STATE_SPORT;
                    sportFrames.add(item);
                }else if(isSleepHeader(item)){
                    currentSegmentType = STATE_SLEEP;
                    sleepFrames.add(item);
                }else{
                    switch (currentSegmentType){
                        case STATE_SPORT:
                            sportFrames.add(item);
                            break;
                        case STATE_SLEEP:
                            sleepFrames.add(item);
                            break;
                        default:
                            break;
                    }
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * 解析运动数据
     */
    private void parseSportData() {
        if(sportFrames == null || sportFrames.isEmpty()){
            return;
        }
        sportRecords.clear();
        // Halves before the first sport header are ignored; the half after a header is read as a
        // start time, and later halves as data.
        boolean nextFrameMightBeAnHead = true;
        boolean nextFrameMightBeABeginTime = false;
        GregorianCalendar curCal = null;
        for(byte[] frame: sportFrames){
            if(isSportHeader(frame)){
                nextFrameMightBeAnHead = false;
                nextFrameMightBeABeginTime = true;
                continue;
            }
            if(nextFrameMightBeAnHead){
                continue;
            }
            if(nextFrameMightBeABeginTime){
                // An all-zero half or a sleep header where a start time should be ends the
                // segment, and the parser waits for the next sport header.
                if(isAllZero(frame)
                        || isSleepHeader(frame)){
                    nextFrameMightBeAnHead = true;
                    nextFrameMightBeABeginTime = false;
                    continue;
                }else{
                    // BCD-encoded start time, shifted back by ten minutes
                    int year = TimeCodec.bcdToInt(frame[0]) * 100
                            + TimeCodec.bcdToInt(frame[1]);
                    int month = TimeCodec.bcdToInt(frame[2]);
                    int day = TimeCodec.bcdToInt(frame[3]);
                    int hour = TimeCodec.bcdToInt(frame[4]);
                    // Because the calendar is lenient, a negative minute rolls back an hour:
                    // decoded 08:05 becomes 07:55, which is the timestamp of the first data
                    // record.
                    int minute = TimeCodec.bcdToInt(frame[5]) - 10;

                    curCal = new GregorianCalendar(year, month - 1, day, hour, minute, 0);
                    curCal.set(Calendar.MILLISECOND, 0);

                    nextFrameMightBeAnHead = false;
                    nextFrameMightBeABeginTime = false;
                    continue;
                }
            }
            // each data frame covers ten minutes
            SportsRecord record = new SportsRecord();
            record.setType(SportsRecord.SportsType.SPORTS_TYPE_WALK);
            record.setDuration(10 * 60 * 1000);
            // The record takes the current time before the calendar moves forward ten minutes, so
            // consecutive halves get times 10 minutes apart.
            record.setTimestamp(curCal.getTimeInMillis());
            curCal.set(Calendar.MINUTE, curCal.get(Calendar.MINUTE) + 10);
            // All-zero halves still advance the time, so they leave a gap instead of shifting
            // later records.
            if(isAllZero(frame)){
                continue;
            }
            // Each value is an unsigned big-endian 16-bit number; bytes 0x01 and 0x2C give 300.
            int quantity = ((frame[0] << 8)&0xFF00)
                    | (frame[1]&0xFF);
            int calories = ((frame[2] << 8)&0xFF00)
                    | (frame[3]&0xFF);
            int distance = ((frame[4] << 8)&0xFF00)
                    | (frame[5]&0xFF);
            record.setQuantity(quantity);
            // Calories arrive in tenths: a raw 123 becomes 12.3, rounded half up to three
            // decimals.
            float cal = new BigDecimal(calories * 0.1f).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            record.setCalories(cal);
            record.setDistance(distance);
            sportRecords.add(record);
        }
    }

    /**
     * 解析睡眠数据文本行
     */
    boolean parseFile(List<String> lines) {
        Logger.d(tag, "parseFile--->");
        boolean result = false;
        // Null or empty input returns false and leaves the existing sleep records untouched.
        if(lines == null || lines.isEmpty()){
            return result;
        }
        sleepRecords.clear();

        // parse file content to sleepRecords
        try{
            for(String line: lines){
                TimedRecord record = parseSleepDataFromString(line);
                if(record != null){
                    sleepRecords.add(record);
                }
            }
            // analyse sleep data
            sleepResult = new SleepAlgoManager(2003).analyze(sleepRecords);
            result = true;
        }catch (Exception e){
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 解析单行睡眠数据
     */
    private TimedRecord parseSleepDataFromString(String item){
        Logger.d(tag, "parseSleepDataFromString--->" + item);
        TimedRecord record = null;

        // The time is the text between the first '[' and the last ']'; the quantity is the text
        // starting two characters after the last ':' in the line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            int idxStart = item.indexOf("[");
            int idxEnd = item.lastIndexOf("]");
            int idxColon = item.lastIndexOf(":");
            String timeItem = item.substring(
                    idxStart + 1, idxEnd).trim();
            String quantityItem = item.substring(
                    idxColon + 2, item.length()).trim();
            Date date = format.parse(timeItem);
            record = new TimedRecord();
            record.setTimestamp(date.getTime());
            record.setLabel(item);
            record.setQuantity(Integer.parseInt(quantityItem));
        } catch (ParseException e) {
            e.printStackTrace();
            record = null;
        }
        return record;
    }

    /**
     * 解析睡眠数据
     */
    private void parseSleepData() {
        if(sleepFrames == null || sleepFrames.isEmpty()){
            return;
        }
        // Records from an earlier parse are dropped, and the calendar stays null until a start
        // time is read after a sleep header.
        sleepRecords.clear();
        boolean nextFrameMightBeABeginTime = false;
        GregorianCalendar curCal = null;
        for(byte[] frame: sleepFrames){
            if(isSleepHeader(frame)){

                // set sleep version according to header
                if(isSleepHeaderA(frame)){
                    Logger.d(tag, "checkSleepHead_A--->");
                    sleepVersion = 2001;
                } else if(isSleepHeaderB(frame)) {
                    Logger.d(tag, "checkSleepHead_B--->");
                    sleepVersion = 2002;
                } else if(isSleepHeaderD(frame)) {
                    Logger.d(tag, "checkSleepHead_D--->");
                    sleepVersion = 2003;
                }

                nextFrameMightBeABeginTime = true;
                continue;
            }
            if(nextFrameMightBeABeginTime){
                // BCD-encoded start time, shifted back by ten minutes
                int year = TimeCodec.bcdToInt(frame[0]) * 100
                        + TimeCodec.bcdToInt(frame[1]);
                int month = TimeCodec.bcdToInt(frame[2]);
                int day = TimeCodec.bcdToInt(frame[3]);
                int hour = TimeCodec.bcdToInt(frame[4]);
                // The same ten-minute rollback as in sport parsing applies to the start time.
                int minute = TimeCodec.bcdToInt(frame[5]) - 10;

                curCal = new GregorianCalendar(year, month - 1, day, hour, minute, 0);
                curCal.set(Calendar.MILLISECOND, 0);

                nextFrameMightBeABeginTime = false;
                continue;
            }
            // each data frame holds three values, 200 seconds apart
            for(int i = 0; i < 3; i++){
                // Three big-endian 16-bit values are read from bytes 0 to 5, so each half covers
                // 600 seconds.
                int value = ((frame[2*i] << 8)&0xFF00)
                        + (frame[2*i+1]&0xFF);
                // In version 2003 a zero sample is dropped but its 200 seconds still pass, keeping
                // later timestamps aligned.
                if(sleepVersion == 2003
                        && value == 0){             //data is zero in sleep version D
                    curCal.set(Calendar.SECOND, curCal.get(Calendar.SECOND) + 200);
                    continue;
                }
                TimedRecord record = new TimedRecord();
                record.setTimestamp(curCal.getTimeInMillis());
                curCal.set(Calendar.SECOND, curCal.get(Calendar.SECOND) + 200);
                record.setQuantity(value);
                sleepRecords.add(record);
            }
        }

        // The analysis runs once over all sleep records of every segment.
        sleepResult = new SleepAlgoManager(
                sleepVersion).analyze(sleepRecords);
    }

    /**
     * 高四位头
     */
    private boolean isHighNibbleHeader(byte[] item) {
        boolean result = false;

        // The do-while(false) block only lets the length check break out early.
        do {
            if (item == null || item.length != headerPattern.length) {
                result = false;
                break;
            }

            boolean shouldAdd = true;
            for (int i = 0, iCount = headerPattern.length; i < iCount; i++) {
                // Only the upper four bits of each item byte are compared with the full unsigned
                // pattern byte.
                if ((item[i] & 0xF0) != (headerPattern[i] & 0xFF)) {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                result = true;
            }
        } while (false);

        return result;
    }

    private boolean isSportHeader(byte[] item) {
        boolean result = false;

        do {
            if (item == null || item.length != sportHeaderPattern.length) {
                result = false;
                break;
            }

            boolean shouldAdd = true;
            for (int i = 0, iCount = sportHeaderPattern.length; i < iCount; i++) {
                // Masking both sides the same way makes this a plain byte-for-byte equality test.
                if ((item[i] & 0xFF) != (sportHeaderPattern[i] & 0xFF)) {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                result = true;
            }
        } while (false);

        return result;
    }

    /**
     * Matches any of the three sleep header kinds; the version is told apart later in
     * parseSleepData.
     */
    private boolean isSleepHeader(byte[] item){
        return isSleepHeaderA(item)
                || isSleepHeaderB(item)
                || isSleepHeaderD(item);
    }

    /**
     * Same exact-match test as isSportHeader, against the A pattern.
     */
    private boolean isSleepHeaderA(byte[] item) {
        boolean result = false;

        do {
            if (item == null || item.length != sleepHeadAPattern.length) {
                result = false;
                break;
            }

            boolean shouldAdd = true;
            int length = sleepHeadAPattern.length;
            for (int i = 0; i < length; i++) {
                if ((item[i] & 0xFF) != (sleepHeadAPattern[i] & 0xFF)) {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                result = true;
            }
        } while (false);

        return result;
    }

    private boolean isSleepHeaderB(byte[] item){
        boolean result = false;

        do {
            if (item == null || item.length != sleepHeadBPattern.length) {
                result = false;
                break;
            }

            boolean shouldAdd = true;
            int length = sleepHeadBPattern.length;
            for (int i = 0; i < length; i++) {
                if ((item[i] & 0xFF) != (sleepHeadBPattern[i] & 0xFF)) {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                result = true;
            }
        } while (false);

        return result;
    }

    private boolean isSleepHeaderD(byte[] item) {
        boolean result = false;

        do {
            if (item == null || item.length != sleepHeadDPattern.length) {
                result = false;
                break;
            }

            boolean shouldAdd = true;
            int length = sleepHeadDPattern.length;
            for (int i = 0; i < length; i++) {
                if ((item[i] & 0xFF) != (sleepHeadDPattern[i] & 0xFF)) {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                result = true;
            }
        } while (false);

        return result;
    }

    /**
     * An empty array counts as all zero; the first non-zero byte ends the scan.
     */
    private boolean isAllZero(byte[] item){
        boolean result = true;

        for(byte b: item){
            if (b != 0) {
                result = false;
                break;
            }
        }

        return result;
    }
}
