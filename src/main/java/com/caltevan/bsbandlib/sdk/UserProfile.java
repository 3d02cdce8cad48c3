/*
 * Holds a user's height, weight, age, sex and two extra settings, and converts them to and from a
 * byte frame. buildFrame writes the values into a cached list between a three-byte header and
 * eight fixed bytes. parseFrame reads them back from indices 3 to 8 of an 18-element list and
 * keeps a copy of that list as the cached frame.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;

/**
 * 用户资料
 */
public class UserProfile {
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;

    private int height;
    private int weight;
    private int age;
    private int sex;
    private int settingA;
    private int settingB;
    /**
     * Cached frame list shared by buildFrame and parseFrame; it stays null until one of them runs.
     */
    private ArrayList<Byte> frame;

    /**
     * Leaves every numeric field at 0 and the frame null, so values must come from the setters or
     * parseFrame.
     */
    UserProfile() {
    }

    public UserProfile(int height, int weight, int age, int sex, int settingA, int settingB) {
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.sex = sex;
        this.settingA = settingA;
        this.settingB = settingB;
    }

    /**
     * Returns the cached list itself rather than a new one, so a list from an earlier call is
     * cleared and rewritten here.
     */
    ArrayList<Byte> buildFrame() {
        if (this.frame == null) {
            this.frame = new ArrayList<>();
        } else {
            this.frame.clear();
        }
        this.frame.add((byte) 0xAA); //头
        this.frame.add((byte) 0x05); //命令类型
        // The 14 bytes after this header match this length field: 6 profile bytes plus 8 fixed
        // bytes, for 17 bytes in all.
        this.frame.add((byte) 0x0E); //命令长度
        // Only the low 8 bits are sent, so a height of 300 goes out as 300 & 0xFF = 44.
        this.frame.add((byte) ((this.height) & 0xFF)); //0: 身高
        this.frame.add((byte) ((this.weight) & 0xFF)); //1: 体重
        this.frame.add((byte) (this.age & 0xFF)); //2: 年龄
        this.frame.add((byte) this.sex); //3: 性别
        this.frame.add((byte) ((this.settingA) & 0xFF));
        this.frame.add((byte) ((this.settingB) & 0xFF));
        this.frame.add((byte) 0x3c); //固定数据
        this.frame.add((byte) 0x32); //固定数据
        this.frame.add((byte) 0x01); //固定数据
        this.frame.add((byte) 0x17); //固定数据
        this.frame.add((byte) 0x70); //固定数据
        this.frame.add((byte) 0xff); //固定数据
        this.frame.add((byte) 0x0a); //固定数据
        this.frame.add((byte) 0x00); //固定数据
        return this.frame;
    }

    boolean parseFrame(ArrayList<Byte> data) {
        boolean result = false;
        // A null list or any size other than 18 is rejected with false, and all fields and the
        // cached frame stay unchanged.
        if (data != null && data.size() == 18) {
            // Keeps a copy of the caller's list as the cached frame.
            this.frame = new ArrayList<>(data);
            // Masking turns the signed byte into 0..255, so a stored 0xB4 reads as 180 rather than
            // -76.
            this.height = data.get(3) & 0xFF;
            this.weight = data.get(4) & 0xFF;
            this.age = data.get(5) & 0xFF;
            this.sex = data.get(6) & 0xFF;
            this.settingA = data.get(7) & 0xFF;
            this.settingB = data.get(8) & 0xFF;
            result = true;
        }
        return result;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSettingA() {
        return settingA;
    }

    public void setSettingA(int settingA) {
        this.settingA = settingA;
    }

    public int getSettingB() {
        return settingB;
    }

    public void setSettingB(int settingB) {
        this.settingB = settingB;
    }

    @Override
    public String toString() {
        // settingA and settingB are left out of this text.
        String heightStr = "[mHeight_cm]:" + height;
        String weightStr = "[mWeight_kg]:" + weight;
        String ageStr = "[mAge]:" + age;
        String sexStr = "[mSex]:" + sex;

        StringBuffer info = new StringBuffer();
        info.append(heightStr);
        info.append("\t").append(weightStr);
        info.append("\t").append(ageStr);
        info.append("\t").append(sexStr);

        return info.toString();
    }

    /**
     * Returns null for null input; the copy gets no cached frame, so its first buildFrame call
     * creates a new list.
     */
    public static UserProfile copy(UserProfile profile) {
        return profile == null ? null :
                new UserProfile(
                        profile.getHeight(),
                        profile.getWeight(),
                        profile.getAge(),
                        profile.getSex(),
                        profile.getSettingA(),
                        profile.getSettingB());
    }
}
