/*
 * Reads five fee settings from a JSON object in its constructor and exposes them through getter
 * and setter pairs; four are Long and the rate is a double.
 */
package com.evvinia.tonglianqianbao.constant;

import com.dratania.ofa.utils.json.JsonObject;

public class FeeInfo {
    private Long chargeMode;
    private Long serviceFee;
    private Long guaranteeFee;
    private double feeRate;
    private Long minimumFee;

    /**
     * Unlike AccountLimits there is no empty check, so a null object fails at the first optLong
     * call with NullPointerException.
     */
    public FeeInfo(JsonObject object) {
        serviceFee = object.optLong("FDFY");
        guaranteeFee = object.optLong("DBFY");
        // Only the rate passes an explicit default, 0.0; the Long fields take whatever optLong
        // returns for their keys.
        feeRate = object.optDouble("FYBL", 0.0);
        minimumFee = object.optLong("minFee");
        chargeMode = object.optLong("JFFS");
    }

    public Long getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(Long serviceFee) {
        this.serviceFee = serviceFee;
    }

    public Long getGuaranteeFee() {
        return guaranteeFee;
    }

    public void setGuaranteeFee(Long guaranteeFee) {
        this.guaranteeFee = guaranteeFee;
    }

    public double getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(double feeRate) {
        this.feeRate = feeRate;
    }

    public Long getMinimumFee() {
        return minimumFee;
    }

    public void setMinimumFee(Long minimumFee) {
        this.minimumFee = minimumFee;
    }

    public Long getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(Long chargeMode) {
        this.chargeMode = chargeMode;
    }


}
