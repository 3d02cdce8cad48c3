/*
 * Holds one order-list row parsed from JSON. Most fields are private with getters and setters,
 * while the repayment fields and a list of OrderDetail.ProcessStep are public. The constructor
 * records the caller's kind and parses only when the kind equals TYPE_TWO. For any other kind,
 * each field keeps its Java default or its declared initializer. The sign of the amount depends on
 * the account number passed in, so the same JSON can give different amounts for different
 * accounts. The status codes it stores are the ones OrderDetail's static text helpers take as
 * arguments.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import java.util.ArrayList;
import java.util.List;


/**
 * 
 * 订单记录对象
 *
 */
public class OrderRecord2 {
	
	/**
	 * Set from the constructor's idx argument; it decides whether any JSON is parsed.
	 */
	private int kind;

    private String createDate;		// 生成时间 SCRQ
    private String orderNo;			// 订单编号 DDBH
    private String counterpartyIndustry;			// 对方行业 DFHY
    /**
     * Signed: negative when DFHY matches the account number given to the constructor.
     */
    private long amount;			// 订单金额 DDJE
    private String orderStatus;		// 订单状态 DDZT
    /**
     * Read from the camelCase key "source" with getLong, unlike the code-style keys used for the
     * fields above.
     */
    private long source;
    private String phone;			// 手机号码
    private String tradeRemark;		// 交易备注 JYBZ
    private String orderType;		// 订单类型 DDLX
    private String description;		// 订单描述
    private String payTime;			// 支付时间
    private String deliveryTime;	// 发货时间
    private String confirmTime;		// 订单确认时间
    private String memberUuid;		// 会员uuid
    private String targetUuid;		// 对方用户uuid
    private String businessClass;	// 业务种类 YWZL
    private long memberId;			// 会员编号
    private String memberName;		// 会员姓名
    private String orgNo;			// 机构号
    private String memberNo;		// 会员号
    private String targetMemberNo;	// 对方会员号
    private String businessType;	// 业务类型 YWLX
    private String counterpartyName;		// 对方名称 DFMC
    private String extendInfo;		// 扩展属性
    private String memberIp;     // 会员IP
    private String merchantOrderNo;			// 商户订单号
    private String orderName;		// 订单名称 DDMC
    private long transactionType;	// 交易类型
    private String outSerialNumber;// 外部流水号
    private String qrCode;			// 二维码地址
    private String bankName;		// 银行名称
    private String goodsName;		// 商品名称
    private String failureReason;	// 失败原因
    private String orderTitle;		// 订单名称 DDMC
    private String tradePhone;		// 交易手机
    private long externalOrderNoticeState; //外部订单通知状态
    private String taxCode;			// 税率账户 SEZH
    
    
	/**
	 * The TYPE_TWO branch has no empty check, so json must be non-null when idx is TYPE_TWO.
	 * accountNo only affects the sign of amount.
	 */
	public OrderRecord2(JsonObject json, String accountNo, int idx) {
		this.kind = idx;
		if (idx == TYPE_TWO) {
	        createDate = json.getString("SCRQ");
	        orderNo = json.getString("DDBH");
	        counterpartyIndustry = json.getString("DFHY");
	        // A null-safe comparison in which both sides null also counts as a match. Example:
	        // with DDJE 2500, a match stores -2500 and a mismatch stores 2500.
	        if (counterpartyIndustry == null ? accountNo == null : counterpartyIndustry.equals(accountNo)) {
	        	amount = 0 - json.getLong("DDJE");
	        } else {
	        	amount = json.getLong("DDJE");
	        }
	        orderStatus = json.getString("DDZT");

            // From here the keys switch to camelCase names for most fields, while code-style keys
            // are still used for DDLX, YWZL, YWLX, DFMC, DDMC, JYBZ and SEZH.
            source = json.getLong("source");
            phone = json.getString("phone");
            tradeRemark = json.getString("JYBZ");
            orderType = json.getString("DDLX");
            description = json.getString("description");
            payTime = json.getString("payTime");
            deliveryTime = json.getString("deliveryTime");
            confirmTime = json.getString("confirmTime");
            memberUuid = json.getString("memberUuid");
            targetUuid = json.getString("targetUuid");
            businessClass = json.getString("YWZL");
            memberId = json.getLong("memberId");
            memberName = json.getString("memberName");
            orgNo = json.getString("orgNo");
            memberNo = json.getString("memberNo");
            targetMemberNo = json.getString("targetMemberNo");
            businessType = json.getString("YWLX");
            counterpartyName = json.getString("DFMC");
            extendInfo = json.getString("extendInfo");
            memberIp = json.getString("memberIp");
            merchantOrderNo = json.getString("merchantOrderNo");
            orderName = json.getString("DDMC");
            transactionType = json.getLong("transactionType");
            outSerialNumber = json.getString("outSerialNumber");
            qrCode = json.getString("qrCode");
            bankName = json.getString("bankName");
            goodsName = json.getString("goodsName");
            failureReason = json.getString("failureReason");
            // Reads DDMC just as orderName does, so both hold the same value after construction,
            // though the setters can change them separately.
            orderTitle = json.getString("DDMC");
            tradePhone = json.getString("tradePhone");
            externalOrderNoticeState = json.getLong("externalOrderNoticeState");
            taxCode = json.getString("SEZH");
            
            // These fields are declared near the end of the class. Java runs all field
            // initializers before the constructor body, so their defaults cannot overwrite the
            // values stored here.
            notifyStatus = json.getString("TZZT");
    		submitStatus = json.getString("SBZT");
    		repayCardNo = json.getString("HKKH");
    		repayBankName = json.getString("HKYHMC");

    		// Created only in the TYPE_TWO branch; for other kinds processSteps stays null.
    		processSteps = new ArrayList<OrderDetail.ProcessStep>();
    		repayStatus = json.getString("HKZT");
    		JsonArray jsonArr_temp = json.getJsonArray("JDLB");
    		if (jsonArr_temp != null && jsonArr_temp.length() > 0) {
    			int i;
    			for (i = 0; i < jsonArr_temp.length(); i++) {
    				// Each step computes its display label when it is built, using OrderDetail's
    				// rules.
    				OrderDetail.ProcessStep step = new OrderDetail.ProcessStep(jsonArr_temp.getJsonObject(i));
    				processSteps.add(step);
    			}
    		}
		}
    }

	public int getKind() {
		return kind;
	}

	/**
	 * Changes only the stored tag; it does not parse anything again.
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Returns the signed amount from the constructor, negative when the counterparty matched the
	 * account.
	 */
	public long getAmount() {
		return amount;
	}

	/**
	 * Stores the value as given, with no sign adjustment.
	 */
	public void setAmount(long amount) {
		this.amount = amount;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public long getSource() {
		return source;
	}

	public void setSource(long source) {
		this.source = source;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTradeRemark() {
		return tradeRemark;
	}

	public void setTradeRemark(String tradeRemark) {
		this.tradeRemark = tradeRemark;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

	public String getMemberUuid() {
		return memberUuid;
	}

	public void setMemberUuid(String memberUuid) {
		this.memberUuid = memberUuid;
	}

	public String getTargetUuid() {
		return targetUuid;
	}

	public void setTargetUuid(String targetUuid) {
		this.targetUuid = targetUuid;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getCounterpartyIndustry() {
		return counterpartyIndustry;
	}

	public void setCounterpartyIndustry(String counterpartyIndustry) {
		this.counterpartyIndustry = counterpartyIndustry;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public String getTargetMemberNo() {
		return targetMemberNo;
	}

	public void setTargetMemberNo(String targetMemberNo) {
		this.targetMemberNo = targetMemberNo;
	}

	public String getCounterpartyName() {
		return counterpartyName;
	}

	public void setCounterpartyName(String counterpartyName) {
		this.counterpartyName = counterpartyName;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	public String getMemberIp() {
		return memberIp;
	}

	public void setMemberIp(String memberIp) {
		this.memberIp = memberIp;
	}

	public String getMerchantOrderNo() {
		return merchantOrderNo;
	}

	public void setMerchantOrderNo(String merchantOrderNo) {
		this.merchantOrderNo = merchantOrderNo;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public long getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(long transactionType) {
		this.transactionType = transactionType;
	}

	public String getOutSerialNumber() {
		return outSerialNumber;
	}

	public void setOutSerialNumber(String outSerialNumber) {
		this.outSerialNumber = outSerialNumber;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getTradePhone() {
		return tradePhone;
	}

	public void setTradePhone(String tradePhone) {
		this.tradePhone = tradePhone;
	}

	public long getExternalOrderNoticeState() {
		return externalOrderNoticeState;
	}

	public void setExternalOrderNoticeState(long externalOrderNoticeState) {
		this.externalOrderNoticeState = externalOrderNoticeState;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getBusinessClass() {
		return businessClass;
	}

	public void setBusinessClass(String businessClass) {
		this.businessClass = businessClass;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
	
	/**
	 * Can be passed to OrderDetail.statusTextOf together with getBusinessClass and getSubmitStatus
	 * to get the status text.
	 */
	public String getNotifyStatus() {
		return notifyStatus;
	}

	public void setNotifyStatus(String notifyStatus) {
		this.notifyStatus = notifyStatus;
	}

	public String getSubmitStatus() {
		return submitStatus;
	}

	public void setSubmitStatus(String submitStatus) {
		this.submitStatus = submitStatus;
	}

	/**
	 * The constructor parses JSON only when the kind equals TYPE_TWO.
	 */
	public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    
    /**
     * These two are public and start as "", unlike the private string fields, which stay null when
     * nothing is parsed.
     */
    public String repayCardNo = "";// 还款卡号HKKH
	public String repayBankName = "";// 还款银行名称HKYHMC
    
	/**
	 * Private with no initializer, so it is null for any kind other than TYPE_TWO.
	 */
	private String notifyStatus;// 通知状态TZZT
	private String submitStatus;// SBZT
	
	/**
	 * Null unless the constructor parsed a TYPE_TWO row.
	 */
	public List<OrderDetail.ProcessStep> processSteps = null;// 处理进度JDLB
	/**
	 * Holds the HKZT code that OrderDetail.getRefundStateText turns into text.
	 */
	public String repayStatus = "";// 还款状态HKZT
}
