/*
 * Holds one activity entry parsed from a JsonObject, together with the ServiceItem list built from
 * its nested FWLB array. Alternatively it holds just a status and a caller-supplied list of
 * HuiLIfeInfoVo goods. Both public JSON constructors delegate to the private one, which fixes the
 * status at STATUS_SOLD_OUT, so a different status can only come from setStatus afterwards.
 * getStatusText and getStatusIcon turn a status int into a display string or a drawable resource
 * id; they read their argument, not the status field. ServiceItem is an inner class, so every item
 * is tied to the product that created it.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.evvinia.tonglianqianbao.R;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇生活商品
 */
public class HuiLifeProduct {
    /** 即将开始状态 */
    public static final int STATUS_UPCOMING = 1;
    /** 正在抢购状态 */
    public static final int STATUS_RUSHING = 2;
    /** 抢售完毕状态 */
    public static final int STATUS_SOLD_OUT = 3;
    
    public static final String TYPE_NP="np";
    public static final String TYPE_NA="na";
    public static final String TYPE_NSR="nsr";
    public static final String TYPE_NSP="nsp";
    public static final String TYPE_NS="ns";
    public static final String TYPE_NSG="nsg";
    
    
    /**
     * Not read from JSON; set only through setExtraText.
     */
    private String extraText;
    /**
     * Null after the JSON and status-only constructors. Only the goods-list constructor and
     * setGoodsList assign it, and both store the caller's list object itself.
     */
    private ArrayList<HuiLIfeInfoVo> goodsList = null;
    /**
     * 0 matches none of the three status constants, and it remains the value when a JSON
     * constructor gets an empty json.
     */
    private int status = 0;
    /**
     * Set only by the two-argument JSON constructor or setIndex; otherwise 0.
     */
    private int index;
    
    
    // 活动ID
    private String activityId;
    // 图片地址
    private String imageUrl;
    // 名称
    private String title;
    // 卖点
    private String tagline;
    // 费率
    private String rate;
    // 单价
    private String unitPrice;
    // 开始时间
    private String startTime;
    // 结束时间
    private String endTime;
    /**
     * The four ratios come from KGBL, HDBL, GZGD and JZBFB as doubles, and are assigned only when
     * the json is non-empty.
     */
    private double rateFirst;
    private double rateSecond;
    private double rateThird;
    private double rateFourth;
    // 是否参与
    private boolean participated;
    private String address;
    
    /**
     * After a JSON constructor with non-empty json this is always a list, empty when FWLB is
     * absent or empty. It is null after an empty json and after the other constructors.
     */
    private ArrayList<ServiceItem> serviceItems;
    
    
    /**
     * Same parse as the single-argument form, plus the position index, which is stored even when
     * json is empty.
     */
    public HuiLifeProduct(JsonObject json, int index){
    	
    	this(STATUS_SOLD_OUT,json);
    	this.index = index;
    }
    
    public HuiLifeProduct(JsonObject json){
    	
    	this(STATUS_SOLD_OUT,json);
    }
    
    /**
     * Status and every field are assigned only inside the emptiness check. An empty json therefore
     * leaves status at 0 rather than the STATUS_SOLD_OUT the public constructors pass, and leaves
     * serviceItems null.
     */
    private HuiLifeProduct(int status, JsonObject json ){
    	if(!ObjectUtils.isEmpty(json)){
    		
    		this.status = status;
        	
        	activityId = json.getString("XHAO");// 活动ID
        	imageUrl = json.getString("TPDX");// 图片地址
        	title = json.getString("BTI");// 活动名称
        	tagline = json.getString("TCYS");// 卖点
        	rate = json.getString("FBLV");// 费率
        	unitPrice = json.getString("DJSTP");// 单价
        	startTime = json.getString("KSSJ"); // 开始时间
        	endTime = json.getString("JSSJ"); // 结束时间
        	
        	rateFirst = json.getDouble("KGBL");
        	rateSecond = json.getDouble("HDBL");
        	rateThird = json.getDouble("GZGD");
        	rateFourth = json.getDouble("JZBFB");
        	// participated is true only for the exact string "1". "0", "true" or a null value all
        	// give false, since the literal is the receiver of equals.
        	participated = "1".equals(json.getString("SFJR"));
        	address = json.getString("BJRDZ");
        	JsonArray servicejsonarray = json.getJsonArray("FWLB");
        	// The list is created before the array is checked, which is what guarantees a non-null
        	// serviceItems for any non-empty json.
        	serviceItems =new ArrayList<HuiLifeProduct.ServiceItem>();
        	if(!ObjectUtils.isEmpty(servicejsonarray)){
        		
        		if(servicejsonarray.size()>0){
        			
        			for (int i = 0; i < servicejsonarray.size(); i++) {

	        			// Each array element becomes one ServiceItem, in array order. As an inner
	        			// class it is created with this product as its enclosing instance, and an
	        			// empty element yields an item with default fields.
	        			JsonObject jsondata =servicejsonarray.getJsonObject(i);
	        			ServiceItem serviceItem =new ServiceItem(jsondata);
	        			serviceItems.add(serviceItem);
	        			
        			}
        		}
        		
        	}
    	}
    }
    
    
    /**
     * Builds a status-only holder: all text fields, serviceItems and goodsList are null and the
     * ratios are 0.
     */
    public HuiLifeProduct(int status){this.status = status;}
    
    /**
     * 构造器
     * @param status 活动状态
     * @param goodsList 产品列表
     */
    public HuiLifeProduct(int status,ArrayList<HuiLIfeInfoVo> goodsList){
    	
    	this.status = status;
		if (this.goodsList != null
				&& !this.goodsList.isEmpty()) {
			this.goodsList.clear();
		}
		// The caller's list is kept by reference, so the caller and this object share one list,
		// and setGoodsList clears that shared list before replacing it.
		this.goodsList = goodsList;
    }
    
    
    

    public String getTagline() {
		return tagline;
	}


	public void setTagline(String tagline) {
		this.tagline = tagline;
	}


	public String getRate() {
		return rate;
	}


	public void setRate(String rate) {
		this.rate = rate;
	}


	public String getActivityId() {
		return activityId;
	}


	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}


	public String getImageUrl() {
		return imageUrl;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	/**
	 * Returns the stored list itself, so edits through the returned List change this product's
	 * items.
	 */
	public List<ServiceItem> getServiceItems() {
		return serviceItems;
	}


	public void setServiceItems(ArrayList<ServiceItem> serviceItems) {
		this.serviceItems = serviceItems;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


	public ArrayList<HuiLIfeInfoVo> getGoodsList() {
		return goodsList;
	}

	/**
	 * Empties the currently held list in place before storing the new one, so any other holder of
	 * the old list sees it cleared. Calling this again with the list already held clears that list
	 * and stores it empty.
	 */
	public void setGoodsList(ArrayList<HuiLIfeInfoVo> goodsList) {
		if (this.goodsList != null
				&& !this.goodsList.isEmpty()) {
			this.goodsList.clear();
		}
		this.goodsList = goodsList;
	}


	public String getStartTime() {
		return startTime;
	}


	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}


	public String getEndTime() {
		return endTime;
	}


	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public double getRateFirst() {
		return rateFirst;
	}


	public void setRateFirst(double rateFirst) {
		this.rateFirst = rateFirst;
	}


	public double getRateSecond() {
		return rateSecond;
	}


	public void setRateSecond(double rateSecond) {
		this.rateSecond = rateSecond;
	}


	public double getRateThird() {
		return rateThird;
	}


	public void setRateThird(double rateThird) {
		this.rateThird = rateThird;
	}


	public double getRateFourth() {
		return rateFourth;
	}


	public void setRateFourth(double rateFourth) {
		this.rateFourth = rateFourth;
	}


	public String getUnitPrice() {
		return unitPrice;
	}


	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}


	public boolean isParticipated() {
		return participated;
	}


	public void setParticipated(boolean participated) {
		this.participated = participated;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	/**
     * 获取当前活动状态对应的文字
     * @param status 活动状态
     * @return 状态文字
     */
    public String getStatusText(int status){
        String text = "";
        // Reads only the argument, not the status field; 0 or any other unknown value yields an
        // empty string.
        switch(status){
            case STATUS_UPCOMING:
                text = "即将开始";
                break;
            case STATUS_RUSHING:
                text = "去抢购";
                break;
            case STATUS_SOLD_OUT:
                text = "已抢完";
                break;
            default:
                break;
        }
        return text;
    }
    
    
    /**
     * Maps a status to a drawable resource id the same way getStatusText maps it to text:
     * ms_status_blue for upcoming, ms_status_red for rushing and ms_status_gray for sold out.
     * Anything else gives 0, a value Android never uses as a resource id.
     */
    public int getStatusIcon(int status){
        int icon = 0;
        switch (status) {
            case STATUS_UPCOMING:
                icon = R.drawable.ms_status_blue;
                break;
            case STATUS_RUSHING:
                icon = R.drawable.ms_status_red;
                break;
            case STATUS_SOLD_OUT:
                icon = R.drawable.ms_status_gray;
                break;
            default:
                break;
            }
        return icon;
    }
    
    
   
    
    /**
     * Inner, non-static class: each ServiceItem holds a reference to the HuiLifeProduct it was
     * created from, so it can only be built through a product instance, as the parsing loop does.
     */
    public class ServiceItem {
    	
    	 /**
    	  * These are final instance fields, not static constants, so every ServiceItem carries its
    	  * own copy and they can only be read through an instance.
    	  */
    	 public final String typeOne = "1";
         public final String typeTwo = "2";
         public final String typeThree = "3";
         public final String typeFive = "5";
         
         	// 服务ID
        	private long serviceId;
        	// 名称
        	private String name;
        	// 图片地址
        	private String imageUrl;
        	// 服务名称
        	private String serviceName;
        	//服务类型
        	private String serviceType;
        	// 机构代码
        	private String agencyCode;
        	private String groupNo;
        	// 链接地址
        	private String linkUrl;
        	private String targetType;
        	/**
        	 * Set from SFSLJ; true only when the value is exactly "1".
        	 */
        	private boolean shortcut;
        	private String shortcutUrl;
        	private String extraParams;
        	//跳转类型
        	private String linkType;
        	/**
        	 * Set from KFTZ; true only when the value is exactly "1".
        	 */
        	private boolean allowNotify;
        	private String tags;
        	private String warning;
        	//是否选择
        	private boolean selectable;
        	
        	/**
        	 * With empty json nothing is assigned, so serviceId is 0, every string is null and all
        	 * flags are false. That includes selectable, which the parsing branch would otherwise
        	 * default to true.
        	 */
        	public ServiceItem(JsonObject json){
        		if(!ObjectUtils.isEmpty(json)){
        			
        			serviceId = json.getLong("XHAO");
        			name = json.getString("BKMC");
        			imageUrl = json.getString("TPDZ");
        			serviceName = json.getString("FWMC");
        			serviceType = json.getString("FWLX");
        			agencyCode = json.getString("JGDM");
        			groupNo = json.getString("ZGNBH");
        			linkUrl = json.getString("TZDZ");
        			linkType = json.getString("TZLX");
        			targetType = json.getString("MBLX");
        			shortcut = "1".equals(json.getString("SFSLJ"));
        			shortcutUrl = json.getString("SLJ");
        			extraParams = json.getString("KZCS");
        			allowNotify = "1".equals(json.getString("KFTZ"));
        			tags = json.getString("BQSX");
        			warning = json.getString("TSWA");
        			// selectable is false only for the exact string "0"; "1", any other text or a
        			// null value give true, the reverse of the shortcut and allowNotify rules
        			// above.
        			selectable = "0".equals(json.getString("SFXZ")) ? false : true; // 是否选择
        			
        		}
        	}
        	
        	/**
             * @return the serviceId
             */
            public long getServiceId() {
                return serviceId;
            }
            /**
             * @param serviceId the serviceId to set
             */
            public void setServiceId(long serviceId) {
                this.serviceId = serviceId;
            }
            /**
             * @return the name
             */
            public String getName() {
                return name;
            }
            /**
             * @param name the name to set
             */
            public void setName(String name) {
                this.name = name;
            }
            /**
             * @return the imageUrl
             */
            public String getImageUrl() {
                return imageUrl;
            }
            /**
             * @param imageUrl the imageUrl to set
             */
            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }
            /**
             * @return the serviceName
             */
            public String getServiceName() {
                return serviceName;
            }
            /**
             * @param serviceName the serviceName to set
             */
            public void setServiceName(String serviceName) {
                this.serviceName = serviceName;
            }
            /**
             * @return the serviceType
             */
            public String getServiceType() {
                return serviceType;
            }
            /**
             * @param serviceType the serviceType to set
             */
            public void setServiceType(String serviceType) {
                this.serviceType = serviceType;
            }
            /**
             * @return the agencyCode
             */
            public String getAgencyCode() {
                return agencyCode;
            }
            /**
             * @param agencyCode the agencyCode to set
             */
            public void setAgencyCode(String agencyCode) {
                this.agencyCode = agencyCode;
            }
            /**
             * @return the linkUrl
             */
            public String getLinkUrl() {
                return linkUrl;
            }
            /**
             * @param linkUrl the linkUrl to set
             */
            public void setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
            }
            /**
             * @return the targetType
             */
            public String getTargetType() {
                return targetType;
            }
            /**
             * @param targetType the targetType to set
             */
            public void setTargetType(String targetType) {
                this.targetType = targetType;
            }
            /**
             * @return the shortcut
             */
            public boolean isShortcut() {
                return shortcut;
            }
            /**
             * @param shortcut the shortcut to set
             */
            public void setShortcut(boolean shortcut) {
                this.shortcut = shortcut;
            }
            /**
             * @return the shortcutUrl
             */
            public String getShortcutUrl() {
                return shortcutUrl;
            }
            /**
             * @param shortcutUrl the shortcutUrl to set
             */
            public void setShortcutUrl(String shortcutUrl) {
                this.shortcutUrl = shortcutUrl;
            }
            
            
            
            /**
             * @return the extraParams
             */
            public String getExtraParams() {
                return extraParams;
            }
            /**
             * @param extraParams the extraParams to set
             */
            public void setExtraParams(String extraParams) {
                this.extraParams = extraParams;
            }
            /**
             * @return the linkType
             */
            public String getLinkType() {
                return linkType;
            }
            /**
             * @param linkType the linkType to set
             */
            public void setLinkType(String linkType) {
                this.linkType = linkType;
            }
            
            
            
            /**
             * @return the allowNotify
             */
            public boolean isAllowNotify() {
                return allowNotify;
            }
            /**
             * @param allowNotify the allowNotify to set
             */
            public void setAllowNotify(boolean allowNotify) {
                this.allowNotify = allowNotify;
            }
            
            
            
            /**
             * @return the tags
             */
            public String getTags() {
                return tags;
            }
            /**
             * @param tags the tags to set
             */
            public void setTags(String tags) {
                this.tags = tags;
            }
            
            
            
            /**
             * @return the warning
             */
            public String getWarning() {
                return warning;
            }
            /**
             * @param warning the warning to set
             */
            public void setWarning(String warning) {
                this.warning = warning;
            }
            
            
            
            /**
             * @return the groupNo
             */
            public String getGroupNo() {
                return groupNo;
            }
            /**
             * @param groupNo the groupNo to set
             */
            public void setGroupNo(String groupNo) {
                this.groupNo = groupNo;
            }
            
            
            
            /**
             * @return the selectable
             */
            public boolean isSelectable() {
                return selectable;
            }
            /**
             * @param selectable the selectable to set
             */
            public void setSelectable(boolean selectable) {
                this.selectable = selectable;
            }
	}
}
