package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.bean.Activity;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.bean.InvoiceToken;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PayOrder;
import cn.com.melrevik.tsm.business.bean.PreDepositInfo;
import cn.com.melrevik.tsm.business.bean.TerminalBackInfo;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.exception.BusinessException;

import java.util.List;

/**
 * 客户端客户接入高频读卡器，可以是蓝牙、NFC、VCC等
 *
 */
public interface NfcosClientManager {
	/**
	 * 设置apdu外部处理器
	 *
	 * @param apduHandler 外部处理器
	 */
	public void setApduExternalHandler(ApduExternalHandler apduHandler);
	/**
	 * 注册
	 *
	 * @param account 用户名
	 * @param password 密码
	 * @return
	 */
	public int register(String account, String password) throws BusinessException;
	/**
	 * 登录
	 *
	 * @param account 用户名
	 * @param password 密码
	 * @return
	 */
	public LoginInfo login(String account, String password) throws BusinessException;
	/**
	 * 登出
	 *
	 * @return
	 */
	public int logout() throws BusinessException;
	/**
	 * 修改密码
	 *
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 * @return
	 */
	public int modifyPassword(String oldPassword, String newPassword) throws BusinessException;
	/**
	 * 终端反馈
	 *
	 * @param terminalBackInfo 终端反馈信息
	 * @return
	 */
	public int terminalFeedback(TerminalBackInfo terminalBackInfo) throws BusinessException;
	/**
	 * 查询用户下应用类型列表
	 *
	 * @return
	 */
	public List<EnumCardAppType> getCardAppTypeList() throws BusinessException;
	/**
	 * 查询当前应用类型
	 *
	 * @return
	 */
	public EnumCardAppType getCardAppType() throws BusinessException;
	/**
	 * 获取SEID
	 *
	 * @return
	 */
	public byte[] getSeid4FmshChip() throws BusinessException;
	/**
	 * 获取卡应用当前状态
	 *
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public EnumCardAppStatus getCardAppState(EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 获取卡应用信息
	 *
	 * @param type
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public CardAppInfo getCardAppInfo(int type, EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 查询卡上账户实时余额
	 *
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public Integer getBalance(EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 查询预存账户MOC
	 *
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public String getMOC(EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 查询卡上对应应用可用时间范围
	 *
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public String getTimeValidity(EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 查询卡上预存账户对应预存款
	 *
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public List<PreDepositInfo> queryBlance4PreDeposit(EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 删除卡应用
	 *
	 * @param mainOrderId 主订单号
	 * @param cardAppType 卡应用类型
	 * @param data 引入外部数据
	 * @param bak 备注信息
	 * @return
	 */
	public CardAppInfo deleteApp(byte[] mainOrderId, EnumCardAppType cardAppType, byte[] data, String bak) throws BusinessException;
	/**
	 * 清除钱包
	 *
	 * @param cardAppType 卡应用类型
	 * @param wipe 是否物理删除
	 * @return
	 */
	public int clearWallet(EnumCardAppType cardAppType, boolean wipe) throws BusinessException;
	/**
	 * 查询卡应用记录
	 *
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public List<CardAppRecord> getCardAppRecords(EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 申请发卡
	 *
	 * @param cardAppType 卡应用类型
	 * @param issueMode 发卡模式
	 * @param extSystemId 外部应用ID
	 * @param amount 金额
	 * @param currencyCode 币种代码
	 * @param data 引入外部扩展数据
	 * @return
	 */
	public MainOrder applyIssue(EnumCardAppType cardAppType, int issueMode, byte[] extSystemId, int amount, String currencyCode, byte[] data) throws BusinessException;
	/**
	 * 处理发卡订单
	 *
	 * @param keyword 订单ID信息
	 * @param data 外部扩展信息
	 * @return
	 */
	public boolean doIssue(byte[] keyword, byte[] data) throws BusinessException;
	/**
	 * 获取应用号
	 *
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public byte[] getAppNo(EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 申请支付
	 * @param amount 支付金额
	 * @param extSystemId 外部系统ID
	 * @param data 外部其他信息
	 * @param cardAppType 卡应用类型
	 * @return
	 */
	public MainOrder applyPay(int amount, int extSystemId, byte[] data, EnumCardAppType cardAppType) throws BusinessException;
	/**
	 * 申请充值
	 *
	 * @param cardAppType 卡应用类型
	 * @param amount 预充值金额
	 * @param extSystemId 外部统一系统ID
	 * @param data 预留给外部的参数
	 * @param cardData
	 * @return
	 */
	public MainOrder applyRecharge(EnumCardAppType cardAppType, int amount, int extSystemId, byte[] data, byte[] cardData) throws BusinessException;
	/**
	 * 充值
	 *
	 * @param keyword 充值订单ID
	 * @param data 外部其他信息
	 * @return
	 */
	public boolean recharge(byte[] keyword, byte[] data) throws BusinessException;
	/**
	 * 处理未完成的订单
	 *
	 * @param cardAppType
	 * @param data
	 * @return
	 */
	public int doUnsolvedOrder(byte[] cardAppType, byte[] data) throws BusinessException;
	/**
	 * 退货
	 *
	 * @param orderId 订单号
	 * @return
	 */
	public int doRefund(byte[] orderId) throws BusinessException;
	/**
	 * 查询当前用户发票抬头信息
	 *
	 * @return
	 */
	public List<InvoiceToken> getInvoiceTokens() throws BusinessException;
	/**
	 * 获取发票抬头
	 *
	 * @return
	 */
	public List<InvoiceToken> getInvoiceToken() throws BusinessException;
	/**
	 * 查询发票内容
	 *
	 * @param invoiceId 发票ID
	 * @return
	 */
	public String getInvoiceToken(byte[] invoiceId) throws BusinessException;
	/**
	 * 订单取消
	 *
	 * @param orderType 订单类型
	 * @param orderId 订单ID
	 * @param other 其他
	 * @return
	 */
	public int orderCancel(EnumOrderType orderType, byte[] orderId, byte[] other) throws BusinessException;
	/**
	 * 查询主订单
	 *
	 * @param time
	 * @return
	 */
	public MainOrder queryMainOrder(byte[] time) throws BusinessException;
	/**
	 * 查询主订单集合
	 *
	 * @param curPage 当前页
	 * @param pageNum 页数
	 * @param cardAppType 卡应用类型
	 * @param orderStatus 订单状态
	 * @return
	 */
	public List<MainOrder> queryMainOrders(int curPage,
			int pageNum,
			EnumCardAppType cardAppType,
			List<EnumOrderStatus> orderStatus) throws BusinessException;
	/**
	 * 查询业务订单集合
	 *
	 * @param curPage 当前页
	 * @param pageNum 页数
	 * @param cardAppType 卡应用类型
	 * @param businessOrderType 业务订单类型
	 * @param orderStatuss 订单状态
	 * @return
	 */
	public List<BusinessOrder> queryBusinessOrders(int curPage,
			int pageNum,
			EnumCardAppType cardAppType,
			EnumBusinessOrderType businessOrderType,
			List<EnumOrderStatus> orderStatuss) throws BusinessException;

	public List<BusinessOrder> queryBusinessOrders(int curPage,
			int pageNum,
			EnumCardAppType cardAppType,
			EnumBusinessOrderType businessOrderType,
			List<EnumOrderStatus> orderStatuss, byte[] cmd) throws BusinessException;

	/**
	 * 查询业务订单
	 *
	 * @param orderId 订单ID号
	 * @return
	 */
	public BusinessOrder queryBusinessOrder(byte[] orderId) throws BusinessException;
	
	public PayOrder queryPayOrder(byte[] orderId) throws BusinessException;
	
	/**
     * 查询活动信息
     * @param cardAppType 卡应用类型
     */
    public List<Activity> queryActivities(EnumCardAppType cardAppType) throws BusinessException;
    
    public String getFaceID(EnumCardAppType cardAppType) throws BusinessException;
    
    
}
