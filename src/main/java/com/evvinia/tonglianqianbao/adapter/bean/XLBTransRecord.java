/*
 * Holds one transaction record, with its date, amount and status copied as strings from JSON keys
 * of the same name. No value is parsed or checked, and a null jo throws NullPointerException in
 * the constructor.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

/**
 * 新绑绑定定期交易明细信息实体类
 */
public class XLBTransRecord implements Serializable {
    private String JYRQ;//交易日期
    private String JYJE;//交易金额
    private String JYZT;//交易状态

    public XLBTransRecord(JsonObject jo) {
        JYRQ = jo.optString("JYRQ");
        JYJE = jo.optString("JYJE");
        JYZT = jo.optString("JYZT");
    }

    public String getJYRQ() {
        return JYRQ;
    }

    public void setJYRQ(String JYRQ) {
        this.JYRQ = JYRQ;
    }

    public String getJYJE() {
        return JYJE;
    }

    public void setJYJE(String JYJE) {
        this.JYJE = JYJE;
    }

    public String getJYZT() {
        return JYZT;
    }

    public void setJYZT(String JYZT) {
        this.JYZT = JYZT;
    }
}
