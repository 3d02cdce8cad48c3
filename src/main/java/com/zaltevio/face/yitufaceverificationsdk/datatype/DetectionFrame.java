package com.zaltevio.face.yitufaceverificationsdk.datatype;

/**
 * One finished action of a session: its place, type, whether it passed, and its image (JPEG).
 */
public class DetectionFrame {
    public boolean actionSucc;
    public int actionOrder;
    public int actionType;
    public byte[] image;
}
