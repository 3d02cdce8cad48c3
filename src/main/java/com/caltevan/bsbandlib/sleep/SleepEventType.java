package com.caltevan.bsbandlib.sleep;

/**
 * SleepAlgoManager uses only GOTO_SLEEP, LOW_SLEEP, NIGHT_MOVE, DEEP_SLEEP and WAKEUP; it ignores
 * the rest.
 */
public enum SleepEventType {
    WAKE_S,                //唤醒
    GOTO_SLEEP,            //入睡
    LOW_SLEEP,             //浅睡
    NIGHT_MOVE,            //夜间唤醒
    DEEP_SLEEP,            //深睡
    WAKEUP,                //起床
    NO_WEAR,               //未配戴
    GOTO_SLEEP_ENSURE,     //入睡确认
    GOTO_WAKE_ENSURE,      //起床确认
    GOTO_NO_WEAR_ENSURE,   //未戴确认
}
