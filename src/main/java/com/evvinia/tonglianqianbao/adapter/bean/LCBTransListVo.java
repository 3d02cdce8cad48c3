/*
 * Turns one transaction record from JSON into a bean, including a list of TimeAxis steps built
 * from its TIME array. The two lookup methods turn code strings into fixed Chinese labels and
 * return "" for unknown codes; they take the code as an argument and read no field. An input
 * reported empty leaves every string field at "", KYYE at 0 and the list empty.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LCBTransListVo implements Serializable {
    /**
     * An inner, non-static class, so each TimeAxis holds a reference to its enclosing
     * LCBTransListVo and can only be created through one; the outer constructor does that for each
     * timeline element.
     */
    public class TimeAxis implements Serializable {
        /**
         * Takes one element of the TIME array with no emptiness check, so a null element throws on
         * the first getString.
         */
        public TimeAxis(JsonObject object) {
            SJBT = object.getString("SJBT");
            SJNR = object.getString("SJNR");
            // Any value other than "0", null included, counts as done: "1" gives true, "0" gives
            // false.
            SFWC = !"0".equals(object.getString("SFWC"));
        }

        public String SJBT = "";//时间标题
        public String SJNR = "";//时间内容
        public boolean SFWC = false;//是否完成
    }
    private String JYLX = "";//交易类型
    private String JYJE = "";//交易金额
    private String JYSJ = "";//交易时间
    private String DDBH = "";//订单编号
    private String JEBZ = "";//金额币种
    private String DDZT = "";//订单状态
    /**
     * Created per instance so the constructor can append to it; setTimeAxis replaces the list
     * outright.
     */
    private List<TimeAxis> timeAxis = new ArrayList<TimeAxis>();

    private long KYYE;

    /**
     * Codes "1" to "5" each map to one label; any other code, null included, gives "".
     */
    public String getTransTypeName(String no) {
        return "1".equals(no) ? "转入" :
                "2".equals(no) ? "收益" :
                        "3".equals(no) ? "转出" :
                                "4".equals(no) ? "购买产品" :
                                        "5".equals(no) ? "回款转入" : "";
    }

    /**
     * Covers "1" to "3" and "5" to "12"; "4" is not listed, so getOrderState("4") and
     * getOrderState(null) both give "" like any unknown code.
     */
    public String getOrderState(String no) {
        return "1".equals(no) ? "转入已受理" :
                "2".equals(no) ? "转入成功" :
                        "3".equals(no) ? "转入失败" :

                                "5".equals(no) ? "转出已受理" :
                                        "6".equals(no) ? "转出成功" :
                                                "7".equals(no) ? "转出失败" :

                                                        "8".equals(no) ? "收益" :

                                                                "9".equals(no) ? "购买已受理" :
                                                                        "10".equals(no) ? "购买成功" :
                                                                                "11".equals(no) ? "回款已受理" :
                                                                                        "12".equals(no) ? "回款成功" : "";
    }

    /**
     * When the object is non-empty, each string field is replaced by getString's result, so the ""
     * defaults hold only for an input reported empty.
     */
    public LCBTransListVo(JsonObject object) {
        if (!ObjectUtils.isEmpty(object)) {
            JYLX = object.getString("JYLX");
            JYJE = object.getString("JYJE");
            JYSJ = object.getString("JYSJ");
            DDBH = object.getString("DDBH");
            JEBZ = object.getString("JEBZ");
            KYYE = object.getLong("KYYE");
            DDZT = object.getString("DDZT");
            JsonArray timeAxisArray = object.getJsonArray("TIME");
            if (!ObjectUtils.isEmpty(timeAxisArray)) {
                // Elements are appended in array order, one TimeAxis each; an array reported empty
                // leaves the list empty.
                for (int i = 0; i < timeAxisArray.length(); i++) {
                    timeAxis.add(new TimeAxis(timeAxisArray.getJsonObject(i)));
                }
            }
        }
    }

    public String getJYLX() {
        return JYLX;
    }

    public void setJYLX(String JYLX) {
        this.JYLX = JYLX;
    }

    public String getJYJE() {
        return JYJE;
    }

    public void setJYJE(String JYJE) {
        this.JYJE = JYJE;
    }

    public String getJYSJ() {
        return JYSJ;
    }

    public void setJYSJ(String JYSJ) {
        this.JYSJ = JYSJ;
    }

    public String getDDBH() {
        return DDBH;
    }

    public void setDDBH(String DDBH) {
        this.DDBH = DDBH;
    }

    public String getJEBZ() {
        return JEBZ;
    }

    public void setJEBZ(String JEBZ) {
        this.JEBZ = JEBZ;
    }

    public long getKYYE() {
        return KYYE;
    }

    public void setKYYE(long KYYE) {
        this.KYYE = KYYE;
    }

    public String getDDZT() {
        return DDZT;
    }

    public void setDDZT(String DDZT) {
        this.DDZT = DDZT;
    }

    public List<TimeAxis> getTimeAxis() {
        return timeAxis;
    }

    public void setTimeAxis(List<TimeAxis> timeAxis) {
        this.timeAxis = timeAxis;
    }
}
