/*
 * Holds one project name and its agreement text, copied from the keys "XMMC" and "XMXY" of a JSON
 * object. A null jo throws NullPointerException in the constructor.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class ProtocolVo implements Serializable {
    private String XMMC;//项目名称
    private String XMXY;//项目协议

    public ProtocolVo(JsonObject jo) {
        XMMC = jo.optString("XMMC");
        XMXY = jo.optString("XMXY");
    }

    public String getXMXY() {
        return XMXY;
    }

    public void setXMXY(String XMXY) {
        this.XMXY = XMXY;
    }

    public String getXMMC() {
        return XMMC;
    }

    public void setXMMC(String XMMC) {
        this.XMMC = XMMC;
    }
}
