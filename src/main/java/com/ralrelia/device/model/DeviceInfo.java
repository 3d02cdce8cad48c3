/*
 * Holds the parameters of one elevator QR code as plain fields with getters and setters. Nothing
 * is checked or derived: values stay as set, with 0 or null when unset.
 */
package com.ralrelia.device.model;

import java.util.List;

/** The parameters of one elevator QR code. */
public class DeviceInfo {
    private String llingId;
    private int typeCode;
    private int permission;
    private int pathCode;
    private long validDate;
    private int validHours;
    private int validCount;
    /**
     * ValiditySection writes maxAutoFloor - minAutoFloor as the span, so 10 and -2 give 0C. A max
     * below the min gives a negative span that prints as 16 hex digits instead of 2.
     */
    private int maxAutoFloor;
    private int authGroupNo;
    private String encryptKey;
    /**
     * ValiditySection writes each floor as its low byte, so -2 becomes FE and values outside
     * -128..255 lose their higher bits.
     */
    private List<Integer> floorList;
    private int minAutoFloor;

    public String getLlingId() {
        return llingId;
    }

    public void setLlingId(String llingId) {
        this.llingId = llingId;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getPathCode() {
        return pathCode;
    }

    public void setPathCode(int pathCode) {
        this.pathCode = pathCode;
    }

    public long getValidDate() {
        return validDate;
    }

    public void setValidDate(long validDate) {
        this.validDate = validDate;
    }

    public int getValidHours() {
        return validHours;
    }

    public void setValidHours(int validHours) {
        this.validHours = validHours;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public int getMaxAutoFloor() {
        return maxAutoFloor;
    }

    public void setMaxAutoFloor(int maxAutoFloor) {
        this.maxAutoFloor = maxAutoFloor;
    }

    public int getAuthGroupNo() {
        return authGroupNo;
    }

    public void setAuthGroupNo(int authGroupNo) {
        this.authGroupNo = authGroupNo;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public List<Integer> getFloorList() {
        return floorList;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show here. The field is null until
     * set, and ValiditySection calls size() on it.
     */
    public void setFloorList(List<Integer> floorList) {
        this.floorList = floorList;
    }

    public int getMinAutoFloor() {
        return minAutoFloor;
    }

    public void setMinAutoFloor(int minAutoFloor) {
        this.minAutoFloor = minAutoFloor;
    }
}
