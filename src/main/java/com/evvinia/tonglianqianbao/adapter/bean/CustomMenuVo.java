/*
 * Holds one entry of a custom menu: a kind code with its display name, plus a left id and text and
 * a right id and text. Everything is set through the six-argument constructor or the setters.
 * There is no parsing and no derived state.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CustomMenuVo implements Serializable {
    /**
     * Public kind codes for vType. The constructor accepts any int, so it is up to the caller to
     * pass one of these codes.
     */
    public static final int TYPE_TAG = 1;
    public static final int TYPE_ITEM = 2;
    private String vTypeName;
    private int vType;
    private int leftId;
    private int rightId;
    private String leftText;
    private String rightText;

    /**
     * The argument order differs from the field order. vType comes before vTypeName, and each id
     * precedes its text, e.g. (TYPE_ITEM, "A", 3, "L", 7, "R").
     */
    public CustomMenuVo(int vType, String vTypeName, int leftId, String leftText, int rightId, String rightText) {
        this.vType = vType;
        this.vTypeName = vTypeName;
        this.leftId = leftId;
        this.leftText = leftText;
        this.rightId = rightId;
        this.rightText = rightText;
    }

    public String getvTypeName() {
        return vTypeName;
    }

    public void setvTypeName(String vTypeName) {
        this.vTypeName = vTypeName;
    }

    public int getvType() {
        return vType;
    }

    public void setvType(int vType) {
        this.vType = vType;
    }

    public int getLeftId() {
        return leftId;
    }

    public void setLeftId(int leftId) {
        this.leftId = leftId;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public int getRightId() {
        return rightId;
    }

    public void setRightId(int rightId) {
        this.rightId = rightId;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

}
