/*
 * Holds one scheduled deposit entry. The date, amount and sequence number come from a JSON object,
 * while the caller passes in the bank name and card number, so one card's details can be attached
 * to many entries. The showMenu flag is held only in memory.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

/**
 * 新绑绑定定期信息实体类
 */
public class XLBRegularInfo implements Serializable {
    private String YHMC;//银行名称
    private String YHKH;//银行卡号
    private String DSRQ;//定时日期
    private String JYJE;//交易金额
    private String XHAO;//序号

    /**
     * Changed only through setShowMenu; the constructor resets it to false.
     */
    private boolean showMenu = false;

    /**
     * JYJE is stored as text and not parsed, so its format is exactly what the JSON held.
     */
    public XLBRegularInfo(JsonObject jo, String mc, String kh) {
        DSRQ = jo.optString("DSRQ");
        JYJE = jo.optString("JYJE");
        XHAO = jo.optString("XHAO");
        YHMC = mc;
        YHKH = kh;
        showMenu = false;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    public String getYHMC() {
        return YHMC;
    }

    public void setYHMC(String YHMC) {
        this.YHMC = YHMC;
    }

    public String getYHKH() {
        return YHKH;
    }

    public void setYHKH(String YHKH) {
        this.YHKH = YHKH;
    }

    public String getDSRQ() {
        return DSRQ;
    }

    public void setDSRQ(String DSRQ) {
        this.DSRQ = DSRQ;
    }

    public String getJYJE() {
        return JYJE;
    }

    public void setJYJE(String JYJE) {
        this.JYJE = JYJE;
    }

    public String getXHAO() {
        return XHAO;
    }

    public void setXHAO(String XHAO) {
        this.XHAO = XHAO;
    }
}
