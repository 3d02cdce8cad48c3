/*
 * Holds one bill entry read from a JSON object: a contract number, an amount, a time, an icon
 * address, a customer name and five generic text fields. The constructor copies the first four
 * values as JsonObject returns them. It replaces empty values of customer_name and field1 to
 * field5 with an empty string. Plain getters and setters follow.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

public class JiaofeiEachBillVo implements Serializable {
    private String contract_no;
    /**
     * Read with getLong into a boxed Long, and the constructor supplies no default for it.
     */
    private Long billAmount;
    private String time;
    private String iconUrl;
    private String customer_name;
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;

    /**
     * Skips all parsing when ObjectUtils.isEmpty reports the object empty, which leaves every
     * field null.
     */
    public JiaofeiEachBillVo(JsonObject object) {
        if(!ObjectUtils.isEmpty(object)) {
            // contract_no, time, billAmount and iconUrl are stored exactly as read, with no
            // empty-value replacement.
            contract_no = object.getString("contract_no");
            time = object.getString("time");
            billAmount = object.getLong("billAmount");
            iconUrl = object.getString("iconUrl");
            // Each of these six text fields reads its key twice, once to test and once to store.
            // It falls back to "" when the test reports the value empty, so none of them keeps a
            // value that isEmpty rejects.
            customer_name = (ObjectUtils.isEmpty(object.getString("customer_name")) ? "" : object.getString("customer_name"));
            field1 = (ObjectUtils.isEmpty(object.getString("field1")) ? "" : object.getString("field1"));
            field2 = (ObjectUtils.isEmpty(object.getString("field2")) ? "" : object.getString("field2"));
            field3 = (ObjectUtils.isEmpty(object.getString("field3")) ? "" : object.getString("field3"));
            field4 = (ObjectUtils.isEmpty(object.getString("field4")) ? "" : object.getString("field4"));
            field5 = (ObjectUtils.isEmpty(object.getString("field5")) ? "" : object.getString("field5"));
        }
    }

    public String getContract_no() {
        return contract_no;
    }

    public void setContract_no(String contract_no) {
        this.contract_no = contract_no;
    }

    public Long getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(Long billAmount) {
        this.billAmount = billAmount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getField4() {
        return field4;
    }

    public void setField4(String field4) {
        this.field4 = field4;
    }

    public String getField5() {
        return field5;
    }

    public void setField5(String field5) {
        this.field5 = field5;
    }
}
