/*
 * Holds six long limit and count values for an account, read from a JSON object under fixed short
 * keys by the constructor and then exposed through getter and setter pairs. Fields stay primitive,
 * so getters box them into Long and setters unbox their argument.
 */
package com.evvinia.tonglianqianbao.constant;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class AccountLimits {
    private long availableAmount;
    private long availableCount;

    private long pledgeLimit;
    private long dailyInLimit;
    private long dailyInCount;
    private long dailyOutLimit;

    public AccountLimits(JsonObject object) {
        // An empty object returns early and leaves every field at the primitive default of 0, so
        // callers get 0 rather than null from the getters.
        if (ObjectUtils.isEmpty(object)) {
            return;
        }
        availableAmount = object.optLong("KYJE");
        availableCount = object.optLong("KYCS");
        pledgeLimit = object.optLong("DBXE");
        dailyInLimit = object.optLong("DRXE");
        dailyInCount = object.optLong("DRXC");
        dailyOutLimit = object.optLong("DYXE");
    }

    public Long getAvailableAmount() {
        return availableAmount;
    }

    /**
     * Unboxing the Long argument means passing null throws NullPointerException here; the same
     * holds for each setter below.
     */
    public void setAvailableAmount(Long availableAmount) {
        this.availableAmount = availableAmount;
    }

    public Long getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(Long availableCount) {
        this.availableCount = availableCount;
    }

    public Long getPledgeLimit() {
        return pledgeLimit;
    }

    public void setPledgeLimit(Long pledgeLimit) {
        this.pledgeLimit = pledgeLimit;
    }

    public Long getDailyInLimit() {
        return dailyInLimit;
    }

    public void setDailyInLimit(Long dailyInLimit) {
        this.dailyInLimit = dailyInLimit;
    }

    public Long getDailyInCount() {
        return dailyInCount;
    }

    public void setDailyInCount(Long dailyInCount) {
        this.dailyInCount = dailyInCount;
    }

    public Long getDailyOutLimit() {
        return dailyOutLimit;
    }

    public void setDailyOutLimit(Long dailyOutLimit) {
        this.dailyOutLimit = dailyOutLimit;
    }
}
