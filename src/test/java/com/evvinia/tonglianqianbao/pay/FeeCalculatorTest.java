/*
 * Pins FeeCalculator's results in fen for FeeInfo objects built from JSON. It covers rate mode
 * with rounding up between a minimum and a cap, fixed mode, an unknown mode, a zero amount and a
 * null FeeInfo, and the points helpers.
 */
package com.evvinia.tonglianqianbao.pay;

import static org.junit.Assert.assertEquals;

import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.constant.FeeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fee rules of a transfer to a card: by rate between a minimum and a cap, or a fixed fee, as the server's FeeInfo says. */
@RunWith(RobolectricTestRunner.class)
public class FeeCalculatorTest {

    /**
     * Puts mode under JFFS, rate under FYBL, minimum under minFee, cap under FDFY and fixed fee
     * under DBFY, then hands the object to FeeInfo.
     */
    private static FeeInfo fee(long mode, double rate, long min, long cap, long fixed) {
        JsonObject o = new JsonObject();
        o.putLong("JFFS", mode);
        o.putDouble("FYBL", rate);
        o.putLong("minFee", min);
        o.putLong("FDFY", cap);
        o.putLong("DBFY", fixed);
        return new FeeInfo(o);
    }

    @Test
    public void rateFeeIsRoundedUpAndKeptBetweenMinimumAndCap() {
        // Mode 2 charges by rate: 0.1% with a 100 fen minimum and a 2500 fen cap.
        FeeInfo byRate = fee(2, 0.001, 100, 2500, 0);
        assertEquals(100L, FeeCalculator.calcFeeByConfig(50000L, byRate));     // 500.00 yuan: 0.50, raised to the minimum 1.00
        assertEquals(201L, FeeCalculator.calcFeeByConfig(200001L, byRate));    // 2000.01 yuan: 2.00001, rounded up to 2.01
        assertEquals(2500L, FeeCalculator.calcFeeByConfig(9000000L, byRate));  // 90000.00 yuan: 90.00, capped at 25.00
        assertEquals("收取.10%手续费，最低1.00元，最高25.00元", FeeCalculator.describeFee(byRate));
    }

    @Test
    public void fixedFeeUnknownModeAndNoAmount() {
        // Mode 1 charges the fixed 300 fen even on a 100 fen amount, and the 500 cap does not
        // change it.
        assertEquals(300L, FeeCalculator.calcFeeByConfig(100L, fee(1, 0, 0, 500, 300)));
        // Mode 0 yields no fee, even with a rate and a fixed fee set.
        assertEquals(0L, FeeCalculator.calcFeeByConfig(100000L, fee(0, 0.5, 100, 500, 300)));
        // A zero amount gives 0 rather than the 100 fen minimum.
        assertEquals(0L, FeeCalculator.calcFeeByConfig(0L, fee(2, 0.001, 100, 2500, 0)));
        // A null FeeInfo also gives 0.
        assertEquals(0L, FeeCalculator.calcFeeByConfig(1000L, null));
    }

    @Test
    public void pointsFeeAndTheAmountPointsCover() {
        // 999 × 0.006 = 5.994, expected as 5, so the fraction is dropped.
        assertEquals(5L, FeeCalculator.calcFee(999L, 0.006));
        // 1234 × 0.006 = 7.404 gives 8 when the flag is true and 7 when false.
        assertEquals(8L, (long) FeeCalculator.calcRoundedFee(1234L, 0.006, true));
        assertEquals(7L, (long) FeeCalculator.calcRoundedFee(1234L, 0.006, false));
        // 1000 × 0.5 / 1.06 = 471.7, and the expected 471 is that value cut to whole fen.
        assertEquals(471L, (long) FeeCalculator.calcAmountExcludingTax(1000L, 0.5, 0.06));
        // A zero ratio covers nothing.
        assertEquals(0L, (long) FeeCalculator.calcAmountExcludingTax(1000L, 0d, 0.06));
    }
}
