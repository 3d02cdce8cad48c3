/*
 * Maps one module record from a JsonObject onto seven fields: its id, default flag, type, owning
 * tag, name, icon URL and link URL. The constructor is the only place the values are read. After
 * that, the setters may replace any field.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class CoupModuleVo implements Serializable {
    /**
     * 模块主键编号
     */
    private int module_sysno;
    /**
     * 是否默认模块
     */
    private int is_default;
    /**
     * 模块类型
     */
    private int module_type;
    /**
     * 模块归属大分类
     */
    private int tag_sysno;
    /**
     * 模块名称
     */
    private String module_name;
    /**
     * 模块ICON图片URL
     */
    private String module_img;
    /**
     * 点击跳转页面URL
     */
    private String module_link;

    /**
     * Reads each of the seven keys once. is_default and module_type stay plain ints, so checks on
     * them are numeric comparisons, not booleans or enum matches.
     */
    public CoupModuleVo(JsonObject json) {
        this.module_sysno = json.getInt("module_sysno");
        this.is_default = json.getInt("is_default");
        this.module_type = json.getInt("module_type");
        // tag_sysno is read as an int here, while CoupTagVo reads its tag_sysno as a String.
        // Matching a module to a tag therefore needs a conversion on one side.
        this.tag_sysno = json.getInt("tag_sysno");
        this.module_name = json.getString("module_name");
        this.module_link = json.getString("module_link");
        this.module_img = json.getString("module_img");
    }

    public int getModule_sysno() {
        return module_sysno;
    }

    public void setModule_sysno(int module_sysno) {
        this.module_sysno = module_sysno;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getModule_type() {
        return module_type;
    }

    public void setModule_type(int module_type) {
        this.module_type = module_type;
    }

    public int getTag_sysno() {
        return tag_sysno;
    }

    public void setTag_sysno(int tag_sysno) {
        this.tag_sysno = tag_sysno;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getModule_link() {
        return module_link;
    }

    public void setModule_link(String module_link) {
        this.module_link = module_link;
    }

    public String getModule_img() {
        return module_img;
    }

    public void setModule_img(String module_img) {
        this.module_img = module_img;
    }
}
