/*
 * Holds one ID card recognition result as a Gson-mapped bean, with each JSON key bound to a String
 * field of the same name and read or written through plain accessors. isSuccess and errorDesc both
 * read resultCode: the first tests it for the success code "0", and the second turns known failure
 * codes into a Chinese message. The class implements Serializable, so an instance can be written
 * with Java serialization.
 */
package minofen.com.idbankcard.idcard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 身份证检测返回结果的类，结果字段及结构参考此类
 */

public class VerifyResult implements Serializable {
    @Expose
    @SerializedName("resultCode")
    private String resultCode = "";

    @Expose
    @SerializedName("address")
    private String address = "";

    @Expose
    @SerializedName("birthday")
    private String birthday = "";

    @Expose
    @SerializedName("gender")
    private String gender = "";

    @Expose
    @SerializedName("certiNo")
    private String certiNo = "";

    @Expose
    @SerializedName("certiName")
    private String certiName = "";

    @Expose
    @SerializedName("nation")
    private String nation = "";

    @Expose
    @SerializedName("side")
    private String side = "";

    @Expose
    @SerializedName("issuedBy")
    private String issuedBy = "";

    @Expose
    @SerializedName("validPeriodBegin")
    private String validPeriodBegin = "";

    @Expose
    @SerializedName("validPeriodEnd")
    private String validPeriodEnd = "";

    @Expose
    @SerializedName("headRect")
    private String headRect = "";

    @Expose
    @SerializedName("cardRect")
    private String cardRect = "";

    @Expose
    @SerializedName("legality")
    private String legality = "";

    @Expose
    @SerializedName("logId")
    private String logId = "";

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCertiNo() {
        return certiNo;
    }

    public void setCertiNo(String certiNo) {
        this.certiNo = certiNo;
    }

    public String getCertiName() {
        return certiName;
    }

    public void setCertiName(String certiName) {
        this.certiName = certiName;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public void setIssuedBy(String issuedBy) {
        this.issuedBy = issuedBy;
    }

    public String getValidPeriodBegin() {
        return validPeriodBegin;
    }

    public void setValidPeriodBegin(String validPeriodBegin) {
        this.validPeriodBegin = validPeriodBegin;
    }

    public String getValidPeriodEnd() {
        return validPeriodEnd;
    }

    public void setValidPeriodEnd(String validPeriodEnd) {
        this.validPeriodEnd = validPeriodEnd;
    }

    public String getHeadRect() {
        return headRect;
    }

    public void setHeadRect(String headRect) {
        this.headRect = headRect;
    }

    public String getCardRect() {
        return cardRect;
    }

    public void setCardRect(String cardRect) {
        this.cardRect = cardRect;
    }

    public String getLegality() {
        return legality;
    }

    public void setLegality(String legality) {
        this.legality = legality;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    /**
     * Returns true only when resultCode is exactly "0". Because equals is called on the literal, a
     * null code gives false instead of throwing.
     */
    public boolean isSuccess() {
        return "0".equals(getResultCode());
    }

    /**
     * Starts from 未知错误 (unknown error), so any code that is not listed keeps that text, including
     * "0" on a successful result.
     */
    public String errorDesc() {
        String result = "未知错误";
        // A switch on a String throws NullPointerException when the value is null, so resultCode
        // must be non-null here, unlike in isSuccess. For example, "-22" selects the image-size
        // message and breaks, while "-1" reaches default and leaves the unknown-error text.
        switch (resultCode) {
            case "-42":
                result = "图片未能被解析";
                break;
            case "-22":
                result = "图片大小不符合要求";
                break;
            case "-400":
                result = "请求参数不合法";
                break;
            case "-500":
                result = "服务器内部错误";
                break;
            default:
                break;
        }
        return result;
    }
}
