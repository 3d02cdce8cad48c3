/*
 * Holds one bill entry's form data: a bill name and code fixed at construction, plus account
 * number, amount and date kept as plain strings, and two separate flags, selected and checked,
 * both starting false. Every field has a direct getter and setter with no checks or conversion, so
 * the amount stays exactly the text the caller stored.
 */
package com.evvinia.tonglianqianbao.adapter;

public class PaymentFormFields {

    private String accountNo = null;    // 用户号
    private String amount = null;       // 金额
    private String date = null;
    private String billName = null;     // 类型名
    private String billCode = null;     // 编号
    private boolean selected = false;   // 是否被选中
    private boolean checked = false;    // 是否勾选

    /**
     * Only name and code are set here; account number, amount and date stay null until their
     * setters run.
     */
    public PaymentFormFields(String billName, String billCode) {
        this.billName = billName;
        this.billCode = billCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
