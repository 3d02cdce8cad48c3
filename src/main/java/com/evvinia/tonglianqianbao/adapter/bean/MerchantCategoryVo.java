/*
 * Wraps one merchant category entry from a JSON object. It copies four text keys and two numeric
 * counts into fields that plain getters and setters read back. Each JSON key is the field name
 * itself, so renaming a field means changing its key string here too.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class MerchantCategoryVo implements Serializable{
    private String virtualTypeName;//商户大类名称
    private String virtualTypeCode;//商户大类编码
    private Long groupCount;//商户子类个数
    private String firstTypeName;//商户子类名称
    private String firstTypeCode;//商户子类编码
    private Long mCount;//虚拟子类下商户数量
    /**
     * Unlike the bank card bean, this constructor has no empty or null guard, so a null jo throws
     * NullPointerException at the first optString call. The two counts are read with optLong and
     * stored in Long fields.
     */
    public MerchantCategoryVo(JsonObject jo){
        virtualTypeName = jo.optString("virtualTypeName");
        virtualTypeCode = jo.optString("virtualTypeCode");
        groupCount = jo.optLong("groupCount");
        firstTypeName = jo.optString("firstTypeName");
        firstTypeCode = jo.optString("firstTypeCode");
        mCount = jo.optLong("mCount");
    }
    public String getVirtualTypeName() {
        return virtualTypeName;
    }

    public void setVirtualTypeName(String virtualTypeName) {
        this.virtualTypeName = virtualTypeName;
    }

    public String getVirtualTypeCode() {
        return virtualTypeCode;
    }

    public void setVirtualTypeCode(String virtualTypeCode) {
        this.virtualTypeCode = virtualTypeCode;
    }

    public Long getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(Long groupCount) {
        this.groupCount = groupCount;
    }

    public String getFirstTypeName() {
        return firstTypeName;
    }

    public void setFirstTypeName(String firstTypeName) {
        this.firstTypeName = firstTypeName;
    }

    public String getFirstTypeCode() {
        return firstTypeCode;
    }

    public void setFirstTypeCode(String firstTypeCode) {
        this.firstTypeCode = firstTypeCode;
    }

    public Long getmCount() {
        return mCount;
    }

    public void setmCount(Long mCount) {
        this.mCount = mCount;
    }
}
