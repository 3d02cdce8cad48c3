/*
 * Holds the details of one bound bank card read from a JSON object. The constructor copies nine
 * string keys into fields of the same name, and the getters and setters pass them through
 * unchanged. Every field is kept as text, the three limits included, so any caller that compares
 * amounts must parse them first.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class LastBindBankCardInfoVo implements Serializable {
    private String TLXY;//通联协议号
    private String YHKH;//银行卡号
    private String YHMC;//银行名称
    private String YLSJ;//预留手机号
    private String YHLX;//银行卡类型
    private String DBXE;//单笔限额
    private String DRXE;//当日限额
    private String MRXE;//每日限额
    /**
     * Filled from the JSON key "YHID". As with every field here, the key and the field name must
     * stay identical for the mapping to hold.
     */
    private String YHID;

    /**
     * When ObjectUtils.isEmpty reports jo as empty, no key is read and all nine fields stay null.
     * Callers then see null rather than an empty string.
     */
    public LastBindBankCardInfoVo(JsonObject jo) {
        if (!ObjectUtils.isEmpty(jo)) {
            TLXY = jo.optString("TLXY");
            YHKH = jo.optString("YHKH");
            YHMC = jo.optString("YHMC");
            YLSJ = jo.optString("YLSJ");
            YHLX = jo.optString("YHLX");
            DBXE = jo.optString("DBXE");
            DRXE = jo.optString("DRXE") ;
            MRXE = jo.optString("MRXE");
            YHID = jo.optString("YHID");
        }
    }

    public String getTLXY() {
        return TLXY;
    }

    public void setTLXY(String TLXY) {
        this.TLXY = TLXY;
    }

    public String getYHKH() {
        return YHKH;
    }

    public void setYHKH(String YHKH) {
        this.YHKH = YHKH;
    }

    public String getYHMC() {
        return YHMC;
    }

    public void setYHMC(String YHMC) {
        this.YHMC = YHMC;
    }

    public String getYLSJ() {
        return YLSJ;
    }

    public void setYLSJ(String YLSJ) {
        this.YLSJ = YLSJ;
    }

    public String getYHLX() {
        return YHLX;
    }

    public void setYHLX(String YHLX) {
        this.YHLX = YHLX;
    }

    public String getDBXE() {
        return DBXE;
    }

    public void setDBXE(String DBXE) {
        this.DBXE = DBXE;
    }

    public String getDRXE() {
        return DRXE;
    }

    public void setDRXE(String DRXE) {
        this.DRXE = DRXE;
    }

    public String getMRXE() {
        return MRXE;
    }

    public void setMRXE(String MRXE) {
        this.MRXE = MRXE;
    }

    public String getYHID() {
        return YHID;
    }

    public void setYHID(String YHID) {
        this.YHID = YHID;
    }
}
