/*
 * Mutable holder for one login record, read by DeviceAdapter to fill a single row. All four fields
 * are strings that start as null and are filled through the setters, and the type value picks the
 * row's icon.
 */
package com.evvinia.tonglianqianbao.adapter;

public class LoginDevice {
    private String type = null; //设备类型，为"1"时显示电脑图标
    private String name = null;
    private String time = null;
    private String place = null;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
