/*
 * One advertisement entry parsed from JSON: link type and link, promotion and store IDs, a default
 * flag, and start and end times. It also holds the image URL, title, store name, address and
 * service phone. All the JSON-backed fields are private and reached through getters and setters.
 * isRefresh is the only field not read from JSON; it is a public flag that starts false.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * 
 * @ClassName: CoupAdvertVo
 * @Description: 广告列表实体类
 * 
 */
public class CoupAdvertVo implements Serializable{

	/**
	 * Read with getInt, as are store_sysno and is_default, while the two promotion IDs are read as
	 * strings.
	 */
	private int adv_link_type; // 活动分类代码
	
	private String promotion_id; // 活动ID
	
	private int store_sysno; // 商户ID
	
	private int is_default; // 是否默认
	
	private String adv_link; // 广告连接地址
	
	/**
	 * Start and end times are kept as raw strings; nothing here parses them or checks that start
	 * comes before end.
	 */
	private String starttime; // 开始时间
	
	private String endtime; // 结束时间
	
	private String img_url; // 图片路径
	
	private String adv_title; // 广告主题
	
	private String promotion_sysno; //商家活动的id
	
	private String store_name; // 商家名称
	
	/**
	 * Read from the key address; service_tel below comes from the key of the same name.
	 */
	private String address;
	
	private String service_tel;
	
	
	/**
	 * Public and also reachable through isRefresh() and setRefresh(), so direct assignment and the
	 * setter change the same value. Java allows the field and the getter to share a name because
	 * fields and methods live in separate namespaces.
	 */
	public boolean isRefresh = false;
	
	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public String getPromotion_sysno() {
		return promotion_sysno;
	}

	public void setPromotion_sysno(String promotion_sysno) {
		this.promotion_sysno = promotion_sysno;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getService_tel() {
		return service_tel;
	}

	public void setService_tel(String service_tel) {
		this.service_tel = service_tel;
	}

	/**
	 * Every field except isRefresh is copied from the JSON key with the same name.
	 */
	public CoupAdvertVo(JsonObject mJsonObject){
		this.adv_link_type = mJsonObject.getInt("adv_link_type");
		this.promotion_id = mJsonObject.getString("promotion_id");
		this.store_sysno = mJsonObject.getInt("store_sysno");
		this.is_default = mJsonObject.getInt("is_default");
		this.adv_link = mJsonObject.getString("adv_link");
		this.starttime= mJsonObject.getString("starttime");
		this.endtime= mJsonObject.getString("endtime");
		this.img_url= mJsonObject.getString("img_url");
		this.adv_title= mJsonObject.getString("adv_title");
		this.promotion_sysno= mJsonObject.getString("promotion_sysno");
		this.store_name= mJsonObject.getString("store_name");
		this.address= mJsonObject.getString("address");
		this.service_tel= mJsonObject.getString("service_tel");
	}

	public int getAdv_link_type() {
		return adv_link_type;
	}

	public void setAdv_link_type(int adv_link_type) {
		this.adv_link_type = adv_link_type;
	}

	public String getPromotion_id() {
		return promotion_id;
	}

	public void setPromotion_id(String promotion_id) {
		this.promotion_id = promotion_id;
	}

	public int getStore_sysno() {
		return store_sysno;
	}

	public void setStore_sysno(int store_sysno) {
		this.store_sysno = store_sysno;
	}

	public String getAdv_link() {
		return adv_link;
	}

	public void setAdv_link(String adv_link) {
		this.adv_link = adv_link;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getIs_default() {
		return is_default;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}
	
	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getAdv_title() {
		return adv_title;
	}

	public void setAdv_title(String adv_title) {
		this.adv_title = adv_title;
	}
	
}
