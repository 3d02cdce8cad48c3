package com.evvinia.tonglianqianbao.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/** How numbers, dates and amounts are shown on the screens. */
public class MaskAndFormatTest {

    @Test
    public void phoneAndCardNumbersAreMasked() {
        assertEquals("138****5678", PhoneUtil.maskPhone("13812345678"));
        assertEquals("1381234", PhoneUtil.maskPhone("1381234"));
        assertEquals("138****5678", CommonUtils.maskCardNumber("13812345678"));
        assertEquals("622***********1234", CommonUtils.maskCardNumber("622212345678901234"));
        assertEquals("6222 **** **** 1234", CardNumberFormatter.maskMiddle("6222123456781234"));
        assertEquals("6222 1234 5678 1234", CommonUtils.formatCardNumberGroups("6222123456781234"));
        assertEquals("138 1234 5678", CommonUtils.formatPhoneNumber("13812345678"));
    }

    @Test
    public void datesAndAmountsAreFormatted() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2017, Calendar.FEBRUARY, 8, 9, 5, 3);
        assertEquals("2017-02-08 09:05:03", DateTimeUtils.formatDate(DateTimeUtils.DATE_TIME_PATTERN, c.getTime()));
        assertEquals("20170208", DateTimeUtils.formatDate(DateTimeUtils.COMPACT_DATE_PATTERN, c.getTime()));
        assertEquals("2017-02-08", DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_PATTERN, "20170208"));

        assertEquals("123.45", MoneyFormat.fenToYuan("12345"));
        assertEquals("0.05", MoneyFormat.fenToYuan("5"));
        assertEquals("12345", MoneyFormat.yuanToFen("123.45"));
    }

    @Test
    public void largeAmountsKeepTheirCents() {
        assertEquals("1,234,567.89", MoneyFormat.centsToAmountText("123456789"));
        assertEquals("1,234,567.89", MoneyFormat.centsToTrimmedAmount("123456789", false));
    }
}
