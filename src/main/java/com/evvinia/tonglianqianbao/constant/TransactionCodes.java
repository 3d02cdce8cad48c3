/*
 * Collects string code values as public constants so callers compare against named values instead
 * of literals. Constants are grouped loosely by their leading digits, but order within and between
 * groups carries no meaning. Several names share one value, so two different constants can compare
 * equal. Codes arriving at run time are separate string objects, so comparisons against these
 * constants should use equals rather than ==.
 */
package com.evvinia.tonglianqianbao.constant;

public class TransactionCodes {
    public static final String CODE_31 = "31";
    public static final String CODE_32 = "32";
    /**
     * Within this group the order is not numeric, so adding a code means checking the whole group
     * for an existing value before picking a name.
     */
    public static final String CODE_0402 = "0402";
    public static final String CODE_0410 = "0410";
    public static final String CODE_0409 = "0409";
    public static final String CODE_0408 = "0408";
    public static final String CODE_0407 = "0407";
    public static final String CODE_0406 = "0406";
    public static final String CODE_0405 = "0405";
    public static final String CODE_0403 = "0403";
    public static final String CODE_0401 = "0401";
    public static final String CODE_0404 = "0404";

    public static final String CODE_0109 = "0109";
    public static final String CODE_0103 = "0103";
    public static final String CODE_0108 = "0108";
    public static final String CODE_0107 = "0107";
    public static final String CODE_0106 = "0106";
    public static final String CODE_0105 = "0105";
    public static final String CODE_0104 = "0104";
    public static final String CODE_0102 = "0102";
    public static final String CODE_0101 = "0101";

    public static final String CODE_0301 = "0301";
    public static final String CODE_0307 = "0307";
    public static final String CODE_0306 = "0306";
    public static final String CODE_0305 = "0305";
    public static final String CODE_0304 = "0304";

    /**
     * Single-letter codes are case-sensitive strings; "A" does not equal "a" under equals.
     */
    public static final String CODE_LETTER_A = "A";

    public static final String CODE_0601 = "0601";

    public static final String CODE_0703 = "0703";
    public static final String CODE_0702 = "0702";
    public static final String CODE_0704 = "0704";
    public static final String CODE_0701 = "0701";

    public static final String CODE_0204 = "0204";
    public static final String CODE_0202 = "0202";
    public static final String CODE_0201 = "0201";
    public static final String CODE_0203 = "0203";

    public static final String CODE_0903 = "0903";
    public static final String CODE_0902 = "0902";
    public static final String CODE_0901 = "0901";

    public static final String CODE_0801 = "0801";
    public static final String CODE_0802 = "0802";
    public static final String CODE_0803 = "0803";
    public static final String CODE_0804 = "0804";
    public static final String CODE_0805 = "0805";
    public static final String CODE_0806 = "0806";
    public static final String CODE_0807 = "0807";
    public static final String CODE_0808 = "0808";
    public static final String CODE_0809 = "0809";
    public static final String CODE_0810 = "0810";
    public static final String CODE_0812 = "0812";
    public static final String CODE_0813 = "0813";
    public static final String CODE_0814 = "0814";

    /**
     * CODE_5001 sits among the 03xx values; grouping here is by placement only, and "5001" stays
     * distinct from CODE_5002 below.
     */
    public static final String CODE_5001 = "5001";
    public static final String CODE_0303 = "0303";
    public static final String CODE_0302 = "0302";
    public static final String CODE_0308 = "0308";
    public static final String CODE_0312 = "0312";

    public static final String CODE_0528 = "0528";

    /**
     * CODE_0527_A and CODE_0527_B hold the same string "0527", so either constant matches the same
     * input, and both cannot appear as case labels in one string switch because Java rejects
     * duplicate case labels.
     */
    public static final String CODE_0527_A = "0527";
    public static final String CODE_0527_B = "0527";
    public static final String CODE_0526 = "0526";
    public static final String CODE_0525 = "0525";
    public static final String CODE_0524 = "0524";
    public static final String CODE_0509 = "0509";
    public static final String CODE_0510 = "0510";
    public static final String CODE_0512 = "0512";
    public static final String CODE_0513 = "0513";
    public static final String CODE_0514 = "0514";
    public static final String CODE_0515 = "0515";
    public static final String CODE_0516 = "0516";
    public static final String CODE_0517 = "0517";
    public static final String CODE_0518 = "0518";
    public static final String CODE_0519 = "0519";
    public static final String CODE_0520 = "0520";
    public static final String CODE_0521 = "0521";
    public static final String CODE_0522 = "0522";
    public static final String CODE_0604 = "0604";
    public static final String CODE_0603 = "0603";
    public static final String CODE_0602 = "0602";
    /**
     * Letter codes S, P, F, T, R and C are scattered among the numeric ones here; none of them
     * repeats CODE_LETTER_A.
     */
    public static final String CODE_LETTER_S = "S";
    public static final String CODE_5002 = "5002";
    public static final String CODE_LETTER_P = "P";
    public static final String CODE_LETTER_F = "F";
    public static final String CODE_LETTER_T = "T";
    public static final String CODE_LETTER_R = "R";
    public static final String CODE_LETTER_C = "C";
    /**
     * Unpadded single digits differ from the padded two-digit forms below: "1" does not equal
     * "01", so which constant matches depends on whether the input is padded.
     */
    public static final String CODE_1 = "1";
    public static final String CODE_2 = "2";
    public static final String CODE_5 = "5";
    public static final String CODE_3 = "3";
    /**
     * CODE_10_A and CODE_10_B both hold "10", with the same consequences as the 0527 pair: equal
     * under equals and not usable together as case labels in one switch.
     */
    public static final String CODE_10_A = "10";
    public static final String CODE_04 = "04";
    public static final String CODE_01 = "01";
    public static final String CODE_03 = "03";
    public static final String CODE_05 = "05";
    public static final String CODE_06 = "06";
    public static final String CODE_07 = "07";
    public static final String CODE_02 = "02";
    public static final String CODE_09 = "09";
    public static final String CODE_08 = "08";
    public static final String CODE_10_B = "10";
    public static final String CODE_11 = "11";
    /**
     * CODE_50, CODE_51 and CODE_30 are two-digit codes like CODE_31 and CODE_32 at the top, none
     * of them padded.
     */
    public static final String CODE_50 = "50";
    public static final String CODE_51 = "51";
    public static final String CODE_30 = "30";
}
