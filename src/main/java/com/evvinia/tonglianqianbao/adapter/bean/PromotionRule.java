/*
 * Holds one promotion rule built from a JSON object whose keys are short codes. The constructor
 * maps them to readable fields, reading amounts and limits as long and everything else as strings.
 * Getters and setters pass values through unchanged. Nothing checks that a minimum stays below its
 * maximum or that the start time precedes the end time.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

public class PromotionRule
{
    private String agreementNo;//协议编号
    private String startTime;//适用开始
    private String endTime;//适用结束
    private String title;//优惠标题
    private String issuer;//优惠发布方
    
    private long minAmount;//最低限额
    private long maxAmount;//最高限额
    private long minConsume;//最低消费
    private long minDiscount;//最低优惠 

    private String status;//可用状态
    private String type;//优惠类型
    private String functionCode;//功能编码
    private String parentFunctionCode;//功能父编码

    private long discountAmount;//优惠金额

    /**
     * Each field comes from a key with a different name; for example, agreementNo comes from "XYH"
     * and discountAmount from "YHJE". A renamed key therefore has to be changed in this
     * constructor. There is no empty or null guard, so a null jo throws NullPointerException.
     */
    public PromotionRule(JsonObject jo)
    {
        this.agreementNo = jo.optString("XYH");
        this.startTime = jo.optString("QSSJ");
        this.endTime = jo.optString("JSSJ");
        this.title = jo.optString("YHBT");
        this.issuer = jo.optString("YHFB");

        // The four limits are stored as the long values the JSON holds, with no unit conversion.
        this.minAmount = jo.optLong("ZDED");
        this.maxAmount = jo.optLong("ZGED");
        this.minConsume = jo.optLong("ZDXF");
        this.minDiscount = jo.optLong("ZDYH");

        this.status = jo.optString("KYZT");
        // type is filled from "YHLX" and status from "KYZT". Both stay strings, so code that tests
        // them must compare string values.
        this.type = jo.optString("YHLX");
        this.functionCode = jo.optString("GNBH");
        this.parentFunctionCode = jo.optString("ZGNBH");

        // Stored independently of minDiscount, and no relation between the two values is enforced.
        this.discountAmount = jo.optLong("YHJE");
    }

    public String getAgreementNo()
    {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo)
    {
        this.agreementNo = agreementNo;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getIssuer()
    {
        return issuer;
    }

    public void setIssuer(String issuer)
    {
        this.issuer = issuer;
    }

    public long getMinAmount()
    {
        return minAmount;
    }

    public void setMinAmount(long minAmount)
    {
        this.minAmount = minAmount;
    }

    public long getMaxAmount()
    {
        return maxAmount;
    }

    public void setMaxAmount(long maxAmount)
    {
        this.maxAmount = maxAmount;
    }

    public long getMinConsume()
    {
        return minConsume;
    }

    public void setMinConsume(long minConsume)
    {
        this.minConsume = minConsume;
    }

    public long getMinDiscount()
    {
        return minDiscount;
    }

    public void setMinDiscount(long minDiscount)
    {
        this.minDiscount = minDiscount;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getFunctionCode()
    {
        return functionCode;
    }

    public void setFunctionCode(String functionCode)
    {
        this.functionCode = functionCode;
    }

    public String getParentFunctionCode()
    {
        return parentFunctionCode;
    }

    public void setParentFunctionCode(String parentFunctionCode)
    {
        this.parentFunctionCode = parentFunctionCode;
    }

    public long getDiscountAmount()
    {
        return discountAmount;
    }

    public void setDiscountAmount(long discountAmount)
    {
        this.discountAmount = discountAmount;
    }
}
