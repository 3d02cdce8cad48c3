/*
 * Carries one frame's raw bytes, id, take order and timestamp, with a static model shared by every
 * frame.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;

public class Frame {
    public static ImageForVerifyConf model = null;
    public byte[] data;
    public int frameId;
    public int sequence;
    public long timestamp;
}
