/*
 * Holds one account or product entry read from a JsonObject, where the kind passed to the
 * constructor decides which JSON keys are read and which field group gets filled. Kind 1 fills
 * amount, expectedAmount and shelfFlag, and kind 2 fills the operation and product strings plus
 * parsedAmount. Every other kind fills the remaining string fields and trims customerName. Getters
 * and setters expose each field. selected and accountNo are never set by the constructor.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class AccountInfo {
    
    public static int KIND_FIRST = 1;
    public static int KIND_SECOND = 2;
    /**
     * The constructor tests only KIND_FIRST and KIND_SECOND, so KIND_THIRD, KIND_FOURTH and any
     * other value all take the last branch.
     */
    public static int KIND_THIRD = 3;
    public static int KIND_FOURTH = 4;
    
    /**
     * Stays 0, which matches no KIND constant, when the constructor returns early on empty JSON.
     */
    private int kind;
    
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getExpectedAmount() {
        return expectedAmount;
    }

    public void setExpectedAmount(Long expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    public Long getParsedAmount() {
        return parsedAmount;
    }

    public void setParsedAmount(Long parsedAmount) {
        this.parsedAmount = parsedAmount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShelfFlag() {
        return shelfFlag;
    }

    public void setShelfFlag(boolean shelfFlag) {
        this.shelfFlag = shelfFlag;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public AccountInfo(int kind, JsonObject json){
        // Returning here leaves every field at its declared default, kind included.
        if (ObjectUtils.isEmpty(json)) {
            return;
        }
        this.kind = kind;
        
        if (AccountInfo.KIND_FIRST == kind) {
            
            amount = json.getLong("TCMZ");
            expectedAmount = json.getLong("XSJG");
            // shelfFlag reads as true when the key is absent, which matches the field's default.
            shelfFlag = json.optBoolean("shelfFlag", true);
        } else  if (AccountInfo.KIND_SECOND == kind) {
            operationId = json.getString("CZID");
            productName = json.getString("TCMZ");
            // Joins the two strings with no separator, so "10" and "X" give "10X".
            productLabel = json.getString("TCMZ") + json.getString("CZDW");
            String mAmount = json.getString("XSJG");
            // If XSJG does not parse as a long, the exception is dropped and parsedAmount keeps
            // its default 0L.
            try {
                parsedAmount = Long.parseLong(mAmount);
            } catch (Exception e) {}
            
        } else  {
            
            operatorName = json.getString("NOP1");
            amount = json.getLong("FLD4");
            operatorCode = json.getString("NOP2");
            contractNo = json.getString("HTHM");
            customerName = json.getString("KHXM");
            extraInfo = json.getString("FLD3");
            accountBalance = json.getString("ZHYE");
            extraTwo = json.getString("FLD2");
            extraFive = json.getString("FLD5");
            expectedAmount = json.getLong("YJJE");
            extraOne = json.getString("FLD1");
            // 修改姓名显示“ · ”后面带这个字符的都不显示
            String mDot = "\u00b7";
            // The "?" is escaped when split below because a bare "?" is a regex quantifier and
            // would not compile as a pattern; the middle dot needs no escaping.
            String mQ = "?";
            if (!ObjectUtils.isEmpty(customerName)) {
                // Keeps only the text before the first middle dot, so "Anna·Lee" becomes "Anna".
                // The question-mark check then runs on that shortened result.
                if (customerName.contains(mDot)) {
                    String[] split = customerName.split(mDot);
                    customerName = split[0];
                }
                if (customerName.contains(mQ)) {
                    // "Wang?x" becomes "Wang", and a name that starts with "?" becomes an empty
                    // string.
                    String[] split = customerName.split("\\" + mQ);
                    customerName = split[0];
                }
            }
        }
        
    }
    
    /**
     * Java runs these field initializers before the constructor body, even though they are
     * declared below it, so the defaults are in place before any branch assigns.
     */
    private boolean selected = false;
    
    // 账户编号
    private String accountNo;
    
    //
    // 第一类
    //
    
    // 套餐面值
    private Long amount = 0L;
    
    /**
     * The else branch also writes this field, so it is shared by the first group and the
     * other-kinds group despite its grouping.
     */
    private Long expectedAmount = 0L;
    
    private boolean shelfFlag = true;
    
    //
    // 第二类
    //
    
    private String operationId = "";
    
    private String productName = "";
    
    private String productLabel = "";
    
    /**
     * Holds 0L for kind 2 when XSJG fails to parse, and for every other kind.
     */
    private Long parsedAmount = 0L;
    
    
    //
    // 其他类
    //
    private String operatorName;
    
    private String operatorCode;
    
    private String contractNo;
    
    /**
     * Is null for kinds 1 and 2, and for other kinds it holds only the text before any middle dot
     * or "?".
     */
    private String customerName;
    
    private String extraInfo;
    
    private String accountBalance;
    
    private String extraTwo;
    
    private String extraFive;
    
    private String extraOne;

    

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }

    public String getExtraFive() {
        return extraFive;
    }

    public void setExtraFive(String extraFive) {
        this.extraFive = extraFive;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }


}
