/*
 * Computes fees from an amount and a rate, or from a FeeInfo configuration, and describes that
 * configuration as text. All methods are static and keep no state. Non-positive amounts and
 * out-of-range rates give 0 rather than an error.
 */
package com.evvinia.tonglianqianbao.pay;

import com.evvinia.tonglianqianbao.constant.FeeInfo;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

public class FeeCalculator {

	public static long calcNoFee(long amount, double feeRate) {
		return 0l;
	}
	/**
	 * Truncates the product toward zero: 1999 at rate 0.006 gives 11.994, which is returned as 11.
	 */
	public static long calcFee(Long amount, double feeRate) {
		if (amount <= 0L || feeRate <= 0d) {
			return 0L;
		} else {
			return (long) (amount * feeRate);
		}
	}

	public static Long calcRoundedFee(Long amount, double feeRate,
			boolean isCeil) {
		Long fee;
		// A zero rate passes this check and yields 0. With 1999 at 0.006, ceil gives 12 and floor
		// gives 11.
		if (amount <= 0L || feeRate < 0d) {
			fee = 0L;
		} else {
			double feeDouble = amount * feeRate;
			fee = (long) (isCeil ? Math.ceil(feeDouble) : Math.floor(feeDouble));
		}
		return fee;
	}

	public static Long calcAmountExcludingTax(Long fee, double feeRate,
			double taxRate) {
		Long amountExcludingTax;
		if (fee <= 0L) {
			amountExcludingTax = 0L;
		} else if (feeRate <= 0d) {
			amountExcludingTax = 0L;
		} else if (taxRate < 0d) {
			amountExcludingTax = 0L;
		} else {
			// Truncates fee times rate before dividing by one plus tax, then truncates again: 1000
			// at 0.5 with tax 0.06 gives 500 / 1.06, returned as 471.
			amountExcludingTax = (long) ((long) (fee * feeRate) / (1 + taxRate));
		}
		return amountExcludingTax;
	}

	public static long calcFeeByConfig(Long amount, FeeInfo fee) {
		long fenFee = 0l;
		if (amount > 0l && fee != null) {
			Long feeTypeFixed = 1l;
			Long feeTypeRate = 2l;
			// Charge mode 1 takes the fixed guarantee fee and mode 2 rounds the rate product up;
			// any other mode returns 0 without clamping.
			if (feeTypeFixed.equals(fee.getChargeMode())) {
				fenFee = fee.getGuaranteeFee();
			} else if (feeTypeRate.equals(fee.getChargeMode())) {
				fenFee = (long) Math.ceil(amount * fee.getFeeRate());
			} else {
				return fenFee;
			}

			// Clamps to the range from minimum to service fee, and the upper bound is applied
			// last, so a service fee below the minimum wins. For example, 10000 at 0.001 gives 10,
			// which a minimum of 20 raises to 20.
			fenFee = Math.min(Math.max(fenFee, fee.getMinimumFee().longValue()), fee.getServiceFee().longValue());
		}
		return fenFee;

	}

	/**
	 * 手续费说明：固定手续费，或按比例收取（含最低、最高金额）
	 */
	public static String describeFee(FeeInfo fee) {
		String description = "";
		if (fee == null) {
			return description;
		}
		Long feeTypeFixed = 1L;
		Long feeTypeRate = 2L;
		if (feeTypeFixed.equals(fee.getChargeMode())) {
			description = "固定手续费" + MoneyFormat.fenToYuan("" + fee.getGuaranteeFee()) + "元";
		} else if (feeTypeRate.equals(fee.getChargeMode())) {
			description = "收取" + MoneyFormat.formatPercent(fee.getFeeRate()) + "手续费，最低"
					+ MoneyFormat.fenToYuan("" + fee.getMinimumFee()) + "元，最高"
					+ MoneyFormat.fenToYuan("" + fee.getServiceFee()) + "元";
		}
		return description;

	}

}
