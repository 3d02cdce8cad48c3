package com.evvinia.tonglianqianbao.activity.fltbonus;

import com.dratania.ofa.utils.json.JsonObject;

/**
 * The member's FLT points (the 1006_0004_60 answer): balance JFYE, exchange rate DHBL (points for one yuan),
 * handling rate SXFL (percent) and arrival time DZSJ.
 */
public class BonusInfo {
    private final long balance;
    private final int exchangeRate;
    private final double serviceRate;
    private final String arrivalTime;

    public BonusInfo(JsonObject json) {
        balance = json.optLong("JFYE", 0L);
        exchangeRate = json.optInt("DHBL", 100);
        serviceRate = json.optDouble("SXFL", 0d);
        arrivalTime = json.getString("DZSJ");
    }

    public long getBalance() {
        return balance;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public double getServiceRate() {
        return serviceRate;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }
}
