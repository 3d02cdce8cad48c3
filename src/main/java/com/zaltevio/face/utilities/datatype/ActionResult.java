package com.zaltevio.face.utilities.datatype;

/**
 * Log record of one action of a session: its place and type, the action check (0 passed) and the
 * pair verification of its image (0 matched) with its score.
 */
public class ActionResult {
    public int actionOrder;
    public int actionType;
    public int actionResult = -1;
    public int verifyResult = -1;
    public float verifyScore;
}
