package com.evvinia.tonglianqianbao.constant;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * One row of the pay limits reply: the trade type (JYLX) and its daily limit in fen (DRXE; -1 = no limit).
 */
public class PayLimitsInfo {
    private String tradeType = "";
    private Long dayLimit = 0L;

    public PayLimitsInfo(JsonObject object) {
        if (ObjectUtils.isEmpty(object)) {
            return;
        }
        tradeType = object.optString("JYLX");
        dayLimit = object.optLong("DRXE");
    }

    public String getTradeType() {
        return tradeType;
    }

    public Long getDayLimit() {
        return dayLimit;
    }
}
