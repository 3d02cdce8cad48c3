/*
 * Models one list row in one of three shapes, chosen by the constructor used, and each constructor
 * also stores the caller's int display type. The (int, JsonArray) constructor fills financeCell
 * with BankCardInfo entries. The (int) constructor makes a group row with LCBK "C" and an empty
 * financeList. The (int, JsonObject) constructor copies product fields from keys of the same name
 * and turns SFJR and SFKH into booleans. The static getShowName and getShowIcon map one-letter
 * category codes to a label and a drawable id, and need no instance.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.evvinia.tonglianqianbao.R;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FinanceProductVo implements Serializable{
    
    /**
     * FINANCE, BANNER, NOTICE and AD are the int codes meant for the type field; each constructor
     * takes one as its first argument and stores it unchecked.
     */
    public static final int FINANCE = 2;
    
    public static final int BANNER = 3;
    
    public static final int NOTICE = 4;
    
    public static final int AD = 1;
    
    /**
     * A to H and Z are the category codes that getShowName and getShowIcon recognise; any other
     * string, null included, gets "" from getShowName and 0 from getShowIcon.
     */
    public static final String A = "A";
    
    public static final String B = "B";
    
    public static final String C = "C";
    
    public static final String D = "D";
    
    public static final String E = "E";
    
    public static final String F = "F";
    
    public static final String G = "G";
    
    public static final String H = "H";

    public static final String Z = "Z";
    
    /**
     * Tests the constants one by one, calling equals on the constant so that a null type is
     * allowed. Null and unknown codes return "", and for example "C" returns 定期理财.
     */
    public static String getShowName(String type){
        if(A.equals(type)){
            return "理财精选";
        } else if(B.equals(type)){
            return "银行理财";
        } else if(C.equals(type)){
            return "定期理财";
        } else if(D.equals(type)){
            return "保险理财";
        } else if(E.equals(type)){
            return "随薪借";
        } else if(F.equals(type)){
            return "理财宝";
        } else if(G.equals(type)){
            return "短期理财";
        } else if(H.equals(type)){
            return "信用卡代还";
        } else if (Z.equals(type)) {
            return "慧金融保险";
        } else {
            return "";
        }
    }
    
    /**
     * Starts from 0 and overwrites it only on a match, so A, D, null and unknown codes all return
     * 0, which Android never uses as a resource id; for example "F" returns
     * R.drawable.hlc_icon_lcb.
     */
    public static int getShowIcon(String type){
        int res = 0;
        if(A.equals(type)){
            // no icon for this category
        } else if(B.equals(type)){
            res = R.drawable.hlc_xlbicon;
        } else if(C.equals(type)){
            res = R.drawable.hlc_icon_dqlc;
        } else if(D.equals(type)){
            // no icon for this category
        } else if(E.equals(type)){
            res = R.drawable.me_iconsxj;
        } else if(F.equals(type)){
            res = R.drawable.hlc_icon_lcb;
        } else if(G.equals(type)){
            res = R.drawable.hlc_icon_lhlc;
        } else if(H.equals(type)){
            res = R.drawable.hlc_icon_zan;
        } else if (Z.equals(type)) {
            res = R.drawable.hjr_icon_proclassification;
        }
        return res;
    }
    
    /**
     * Each String field starts as "", so it stays non-null for rows built by the two non-JSON
     * constructors or from an empty JsonObject.
     */
    private String LCBK = "";
    
    private String CPLX = "";// 产品类型
    
    private String CPDM = "";// 产品代码
    
    private String CPMC = "";// 产品名称
    
    private String CPWA = "";
    
    private String CXRQ = "";
    
    private String CPBQ1 = "";
    
    private String CPBQ2 = "";
    
    private String DBBQ = "";
    
    /**
     * Filled with 0.0 as the fallback passed to optDouble.
     */
    private double SYLL;
    
    private String SYWA = "";
    
    private long QSJE;
    
    private String DQRQ = "";
    
    private String CPPX = "";
    
    private String LCJG = "";
    
    private String LCSH = "";
    
    private String CPZT = "";
    
    private String SFFX = "";
    
    private String MJKS = "";
    
    /**
     * ZED and SYED are read with 0 as the explicit fallback.
     */
    private long ZED;

    private long SYED;

    /**
     * Starts true, and the JSON constructor keeps it true for any value except the exact string
     * "0", so only "0" turns it off.
     */
    private boolean SFJR = true;

    private String BJRDZ = "";

    private long ZZC;

    /**
     * Parsed by the same "0"-only rule as SFJR, but it starts false, so rows from the other two
     * constructors report false here while SFJR reports true.
     */
    private boolean SFKH;

    private int type;// 展示类型(这个不是后台返回的展示类型)
    
    
    public String getSFFX() {
        return SFFX;
    }

    public void setSFFX(String sFFX) {
        SFFX = sFFX;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Created only by the type-only constructor; on other rows it stays null until setFinanceList
     * is called.
     */
    private List<FinanceProductVo> financeList = null;
    
    /**
     * Created only by the JsonArray constructor; on other rows it stays null until setFinanceCell
     * is called.
     */
    private List<BankCardInfo> financeCell = null;
    
    /**
     * financeCell is created before the check, so it is empty rather than null when
     * ObjectUtils.isEmpty reports the array empty; otherwise each index becomes one BankCardInfo,
     * in array order.
     */
    public FinanceProductVo(int type, JsonArray jsonArray) {
        this.type = type;
        financeCell = new ArrayList<BankCardInfo>();
        if (!ObjectUtils.isEmpty(jsonArray)) {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    financeCell.add(new BankCardInfo(jsonArray.optJsonObject(i)));
                }
            }
        }
    }
    
    /**
     * Sets LCBK to "C" while all other String fields keep "", and gives financeList an empty list
     * that can be filled through getFinanceList.
     */
    public FinanceProductVo(int type) {
        this.type = type;
        LCBK = "C";
        financeList = new ArrayList<FinanceProductVo>();
    }

    // Fields are read from the JSON keys of the same name.
    public FinanceProductVo(int type, JsonObject jsonObject) {
        // type is stored before the emptiness check, so an empty jsonObject still yields a row of
        // the given type with every field at its initial value.
        this.type = type;
        if (!ObjectUtils.isEmpty(jsonObject)) {
            LCBK = jsonObject.optString("LCBK");
            CPLX = jsonObject.optString("CPLX");
            CPDM = jsonObject.optString("CPDM");
            CPMC = jsonObject.optString("CPMC");
            CPWA = jsonObject.optString("CPWA");
            CXRQ = jsonObject.optString("CXRQ");
            CPBQ1 = jsonObject.optString("CPBQ1");
            CPBQ2 = jsonObject.optString("CPBQ2");
            DBBQ = jsonObject.optString("DBBQ");
            SYLL = jsonObject.optDouble("SYLL", 0.0d);
            SYWA = jsonObject.optString("SYWA");
            QSJE = jsonObject.optLong("QSJE");
            DQRQ = jsonObject.optString("DQRQ");
            CPPX = jsonObject.optString("CPPX");
            LCJG = jsonObject.optString("LCJG");
            LCSH = jsonObject.optString("LCSH");
            CPZT = jsonObject.optString("CPZT");
            SFFX = jsonObject.optString("SFFX");
            MJKS = jsonObject.optString("MJKS");
            ZED = jsonObject.optLong("ZED", 0L);
            SYED = jsonObject.optLong("SYED", 0L);
            String temp = jsonObject.optString("SFJR");
            // For example "0" gives false, while "1" or "" gives true.
            SFJR = !"0".equals(temp);
            BJRDZ = jsonObject.optString("BJRDZ");
            ZZC = jsonObject.optLong("ZZC");
            temp = jsonObject.optString("SFKH");
            // Same test as for SFJR, written as a ternary: only "0" gives false.
            SFKH = "0".equals(temp) ? false : true;
        }
    }
    
    public String getLCBK() {
        return LCBK;
    }
    
    public void setLCBK(String lCBK) {
        LCBK = lCBK;
    }
    
    public String getCPLX() {
        return CPLX;
    }
    
    public void setCPLX(String cPLX) {
        CPLX = cPLX;
    }
    
    public String getCPDM() {
        return CPDM;
    }
    
    public void setCPDM(String cPDM) {
        CPDM = cPDM;
    }
    
    public String getCPMC() {
        return CPMC;
    }
    
    public void setCPMC(String cPMC) {
        CPMC = cPMC;
    }
    
    public String getCPWA() {
        return CPWA;
    }
    
    public void setCPWA(String cPWA) {
        CPWA = cPWA;
    }
    
    public String getCXRQ() {
        return CXRQ;
    }
    
    public void setCXRQ(String cXRQ) {
        CXRQ = cXRQ;
    }
    
    public String getCPBQ1() {
        return CPBQ1;
    }
    
    public void setCPBQ1(String cPBQ1) {
        CPBQ1 = cPBQ1;
    }
    
    public String getCPBQ2() {
        return CPBQ2;
    }
    
    public void setCPBQ2(String cPBQ2) {
        CPBQ2 = cPBQ2;
    }
    
    public String getDBBQ() {
        return DBBQ;
    }
    
    public void setDBBQ(String dBBQ) {
        DBBQ = dBBQ;
    }
    
    public double getSYLL() {
        return SYLL;
    }
    
    public void setSYLL(double sYLL) {
        SYLL = sYLL;
    }
    
    public String getSYWA() {
        return SYWA;
    }
    
    public void setSYWA(String sYWA) {
        SYWA = sYWA;
    }
    
    public long getQSJE() {
        return QSJE;
    }
    
    public void setQSJE(long qSJE) {
        QSJE = qSJE;
    }
    
    public String getDQRQ() {
        return DQRQ;
    }
    
    public void setDQRQ(String dQRQ) {
        DQRQ = dQRQ;
    }
    
    public String getCPPX() {
        return CPPX;
    }
    
    public void setCPPX(String cPPX) {
        CPPX = cPPX;
    }
    
    public String getLCJG() {
        return LCJG;
    }
    
    public void setLCJG(String lCJG) {
        LCJG = lCJG;
    }
    
    public String getLCSH() {
        return LCSH;
    }
    
    public void setLCSH(String lCSH) {
        LCSH = lCSH;
    }
    
    public String getCPZT() {
        return CPZT;
    }
    
    public void setCPZT(String cPZT) {
        CPZT = cPZT;
    }
    
    public String getMJKS() {
        return MJKS;
    }

    public void setMJKS(String mJKS) {
        MJKS = mJKS;
    }

    public long getZED() {
        return ZED;
    }

    public void setZED(long zED) {
        ZED = zED;
    }

    public long getSYED() {
        return SYED;
    }

    public void setSYED(long sYED) {
        SYED = sYED;
    }
    
    public boolean isSFJR() {
        return SFJR;
    }
    
    public void setSFJR(boolean sFJR) {
        SFJR = sFJR;
    }
    
    public String getBJRDZ() {
        return BJRDZ;
    }

    public void setBJRDZ(String bJRDZ) {
        BJRDZ = bJRDZ;
    }

    /**
     * Returns the stored list itself, or null on rows not built by the type-only constructor.
     */
    public List<FinanceProductVo> getFinanceList() {
        return financeList;
    }
    
    public void setFinanceList(List<FinanceProductVo> financeList) {
        this.financeList = financeList;
    }

    public long getZZC() {
        return ZZC;
    }

    public void setZZC(long ZZC) {
        this.ZZC = ZZC;
    }

    public boolean isSFKH() {
        return SFKH;
    }

    public void setSFKH(boolean SFKH) {
        this.SFKH = SFKH;
    }

    /**
     * Returns null on rows not built by the JsonArray constructor.
     */
    public List<BankCardInfo> getFinanceCell() {
        return financeCell;
    }

    public void setFinanceCell(List<BankCardInfo> financeCell) {
        this.financeCell = financeCell;
    }
}
