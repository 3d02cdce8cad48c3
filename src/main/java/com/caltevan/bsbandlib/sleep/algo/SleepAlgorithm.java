/*
 * An abstract base for sleep analyzers. It holds a table of integer tuning constants, counters and
 * a buffer shared with subclasses, and the hooks a concrete analyzer implements. Every hook except
 * resetState takes an AlgoVersion. SleepAlgoManager calls methods with these names on its
 * analyzer: processSample once per record, then extractEvents, with the same version each time.
 */
package com.caltevan.bsbandlib.sleep.algo;

import com.caltevan.bsbandlib.sdk.TimedRecord;
import com.caltevan.bsbandlib.sleep.AlgoVersion;
import com.caltevan.bsbandlib.sleep.SleepEventType;

import java.util.List;

/**
 * 睡眠算法的抽象基类及其参数常量
 */
public abstract class SleepAlgorithm {

    /**
     * The number in each name repeats its value. These are compile-time constants, so the compiler
     * inlines them into any class that reads them, and changing one means recompiling those
     * classes too.
     */
    public static final int SLEEP_PARAM_01_128 = 128;
    public static final int SLEEP_PARAM_02_10 = 10;
    public static final int SLEEP_PARAM_03_500 = 500;
    public static final int SLEEP_PARAM_04_900 = 900;
    public static final int SLEEP_PARAM_05_200 = 200;
    public static final int SLEEP_PARAM_06_3 = 3;
    public static final int SLEEP_PARAM_07_1 = 1;
    public static final int SLEEP_PARAM_08_3 = 3;
    public static final int SLEEP_PARAM_09_10 = 10;
    public static final int SLEEP_PARAM_10_5 = 5;
    public static final int SLEEP_PARAM_11_5 = 5;
    public static final int SLEEP_PARAM_12_19 = 19;
    public static final int SLEEP_PARAM_13_5 = 5;
    public static final int SLEEP_PARAM_14_12 = 12;
    public static final int SLEEP_PARAM_15_6 = 6;
    public static final int SLEEP_PARAM_16_19 = 19;
    public static final int SLEEP_PARAM_17_24 = 24;
    public static final int SLEEP_PARAM_18_2000 = 2000;
    public static final int SLEEP_PARAM_19_0 = 0;


    public static final int SLEEP_PARAM_20_1 = 1;
    public static final int SLEEP_PARAM_21_36 = 36;
    public static final int SLEEP_PARAM_22_5 = 5;
    public static final int SLEEP_PARAM_23_3 = 3;
    public static final int SLEEP_PARAM_24_45 = 45;

    public static final int SLEEP_PARAM_25_25 = 25;
    public static final int SLEEP_PARAM_26_35 = 35;
    public static final int SLEEP_PARAM_27_27 = 27;
    public static final int SLEEP_PARAM_28_10 = 10;

    public static final int SLEEP_PARAM_29_180 = 180;

    public static final int SLEEP_PARAM_30_200 = 200;

    public static final int SLEEP_PARAM_31_25 = 25;
    public static final int SLEEP_PARAM_32_280 = 280;
    public static final int SLEEP_PARAM_33_3 = 3;
    public static final int SLEEP_PARAM_34_1 = 1;
    public static final int SLEEP_PARAM_35_3 = 3;

    public static final int SLEEP_PARAM_36_32 = 32;
    public static final int SLEEP_PARAM_37_100 = 100;
    public static final int SLEEP_PARAM_38_3 = 3;
    public static final int SLEEP_PARAM_39_19 = 19;
    public static final int SLEEP_PARAM_40_5 = 5;
    public static final int SLEEP_PARAM_41_12 = 12;
    public static final int SLEEP_PARAM_42_6 = 6;
    public static final int SLEEP_PARAM_43_19 = 19;
    public static final int SLEEP_PARAM_44_24 = 24;
    public static final int SLEEP_PARAM_45_360 = 360;


    public static final int SLEEP_PARAM_46_0 = 0;

    public static final int SLEEP_PARAM_47_0 = 0;


    public static final int SLEEP_PARAM_48_54 = 54;
    public static final int SLEEP_PARAM_49_2 = 2;
    public static final int SLEEP_PARAM_50_5 = 5;
    public static final int SLEEP_PARAM_51_3 = 3;
    public static final int SLEEP_PARAM_52_12 = 12;


    public static final int SLEEP_PARAM_53_100 = 100;
    public static final int SLEEP_PARAM_54_10 = 10;
    public static final int SLEEP_PARAM_55_1000 = 1000;
    public static final int SLEEP_PARAM_56_1000 = 1000;
    public static final int SLEEP_PARAM_57_200 = 200;
    public static final int SLEEP_PARAM_58_3 = 3;
    public static final int SLEEP_PARAM_59_0 = 0;
    public static final int SLEEP_PARAM_60_3 = 3;
    public static final int SLEEP_PARAM_61_3 = 3;
    public static final int SLEEP_PARAM_62_10 = 10;
    public static final int SLEEP_PARAM_63_12 = 12;
    public static final int SLEEP_PARAM_64_5 = 5;
    public static final int SLEEP_PARAM_65_19 = 19;
    public static final int SLEEP_PARAM_66_5 = 5;
    public static final int SLEEP_PARAM_67_12 = 12;
    public static final int SLEEP_PARAM_68_6 = 6;
    public static final int SLEEP_PARAM_69_19 = 19;
    public static final int SLEEP_PARAM_70_24 = 24;
    public static final int SLEEP_PARAM_71_1000 = 1000;
    public static final int SLEEP_PARAM_72_0 = 0;

    public static final int SLEEP_PARAM_73_1 = 1;
    public static final int SLEEP_PARAM_74_36 = 36;
    public static final int SLEEP_PARAM_75_5 = 5;
    public static final int SLEEP_PARAM_76_3 = 3;
    public static final int SLEEP_PARAM_77_27 = 27;

    /**
     * No code here assigns these fields, so they keep Java defaults (null, 0, false) until a
     * subclass sets them.
     */
    protected SleepEventType currentState;
    protected int epochIndex;
    protected boolean inSleep;
    protected int lightEpochCount;
    protected int deepEpochCount;
    protected int nightEpochCount;
    protected int stillEpochCount;
    protected int moveEpochCount;
    protected int sleepStartIndex;
    protected int sleepEndIndex;

    protected int wakeCount;
    protected int wakeStreak;
    protected List<SleepEventRecord> events;
    /**
     * Allocated at construction with three ints, all zero; it is the only field here given a
     * starting value other than the default.
     */
    protected int[] accelWindow = new int[3];


    protected abstract void initAlgorithm(AlgoVersion algoVersion);

    protected abstract void resetState();

    protected abstract void onEpochStart(int epochIndex, AlgoVersion algoVersion);

    protected abstract void processSampleAt(int index, TimedRecord sample, AlgoVersion algoVersion);

    /**
     * These abstract methods have no access modifier, so only a class in
     * com.caltevan.bsbandlib.sleep.algo can override them. Any concrete subclass must therefore
     * live in that package, while the protected hooks above can be implemented from anywhere.
     */
    abstract void processSample(TimedRecord sample, AlgoVersion algoVersion);

    /**
     * Returns a raw List. SleepAlgoManager assigns it unchecked to List<SleepEventRecord> and
     * treats null or empty as no result.
     */
    abstract List extractEvents(AlgoVersion algoVersion);

    abstract String describeState(AlgoVersion algoVersion);

    protected abstract void onEpochEnd(int epochIndex, AlgoVersion algoVersion);

    abstract void finishAnalysis(AlgoVersion algoVersion);

}
