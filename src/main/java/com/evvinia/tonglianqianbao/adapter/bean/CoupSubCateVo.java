/*
 * Holds one second-level category, with its id and name, read from a JsonObject by the
 * constructor.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class CoupSubCateVo implements Serializable {
    /**
     * 第二分类主键
     */
    private int c2_sysno;
    /**
     * 第二分类名称
     */
    private String c2_name;

    /**
     * c2_sysno is an int, the same type as c2_sysno in CoupMerchantStoreVo, so the two compare
     * directly.
     */
    public CoupSubCateVo(JsonObject json) {
        this.c2_sysno = json.getInt("c2_sysno");
        this.c2_name = json.getString("c2_name");
    }

    public int getC2_sysno() {
        return c2_sysno;
    }

    public void setC2_sysno(int c2_sysno) {
        this.c2_sysno = c2_sysno;
    }

    public String getC2_name() {
        return c2_name;
    }

    public void setC2_name(String c2_name) {
        this.c2_name = c2_name;
    }
}
