/*
 * Holds one band reading: a timestamp in milliseconds, a movement strength and an attitude code;
 * create rejects codes outside the enum by returning null.
 */
package com.caltevan.bsbandlib.sleep2;

/**
 * 运动数据项
 */
public class MotionSample {

    /**
     * Byte codes map by position: 0 is NO_ATTI, 1 to 9 are ATTI_01 to ATTI_09, and 10 is
     * ATTI_CHAR, so the order of constants must stay fixed.
     */
    enum AttitudeType {
        NO_ATTI,
        ATTI_01,
        ATTI_02,
        ATTI_03,
        ATTI_04,
        ATTI_05,
        ATTI_06,
        ATTI_07,
        ATTI_08,
        ATTI_09,
        ATTI_CHAR
    };

    //1、时间戳
    protected long timestamp;
    //2、运动力度
    protected float moveScale;
    //3、姿态
    protected AttitudeType attitude;

    private MotionSample(long timestamp, int movement, AttitudeType type) {
        this.timestamp = timestamp;
        // The int movement is widened to float; the algorithm later overwrites it with the
        // smoothed score.
        this.moveScale = movement;
        this.attitude = type;
    }

    public static MotionSample create(long timestamp, int movement, byte attitudeType) {

        // Only codes 0 to 10 pass, so the 0x0F mask below leaves every accepted value unchanged.
        if (attitudeType < 0 || attitudeType >= AttitudeType.values().length)
        {
            return null;
        }

        AttitudeType type = AttitudeType.values()[(int)attitudeType & 0x0F];

        return new MotionSample(timestamp, movement, type);
    }

    //获取时间戳、强度、姿态
    long getTimestamp() { return this.timestamp; }
    float getMoveScale() { return this.moveScale; }
    AttitudeType getAttitude() { return this.attitude; }

    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb	.append("[dateTimeIn]:" + timestamp)
                .append("\t[moveScale]:" + moveScale)
                .append("\t[attitudeV]:" + attitude.name());

        return sb.toString();
    }
}
