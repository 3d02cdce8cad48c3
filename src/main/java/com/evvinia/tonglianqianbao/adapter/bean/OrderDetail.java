/*
 * Parses one order-detail JSON object into public fields and turns its status codes into display
 * text and drawable icons. The constructor reads the flat keys and builds a PaymentItem for each
 * FKXX entry, summing the payable and discount totals as it goes. It then copies the JYJD progress
 * sub-object and builds a ProcessStep for each JDLB entry, and each step fixes its own label when
 * it is built. The instance getters read the status fields set by the constructor, so they only
 * give meaningful results after a non-empty object was parsed. The static helpers map the same
 * codes from plain arguments, so code without an OrderDetail can reuse them.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.evvinia.tonglianqianbao.R;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情对象
 */
public class OrderDetail {
	// 订单基本信息
	public String orderNo = "";// 订单编号DDBH
	public String shopOrderNo = "";// 商户订单号SHDD
	public String orderName = "";// 订单名称DDMC
	public String merchantName = "";// 会员名称HYMC
	public String userNo = "";// 用户编号YHBH
	public long orderAmount = 0;// 订单金额DDJE
	/**
	 * Stays -1 unless FKXX has at least one entry. A value of -1 therefore means no payment items
	 * were parsed, while 0 means items exist and net to zero.
	 */
	public long payableAmount = -1;// 应付金额
	/**
	 * Sums each item's discountAmount (YHJE), not the item's own discountTotal (YHHJE).
	 */
	public long discountTotal = 0;// 优惠合计
	public String orderStatus = "";// 订单状态DDZT
	public String failReason = "";// 失败原因SBYY
	public String orderSource = "";// 订单来源DDLY
	public String orderType = "";// 订单类型DDLX
	public String businessType = "";// 业务类型YWLX
	public String businessClass = "";// 业务种类YWZL
	public String productName = "";// 商品名称SPMC
	public String counterpartyIndustry = "";// 对方行业DFHY
	public String counterpartyName = "";// 对方名称DFMC
	public String phoneNumber = "";// 手机号码SJHM
	public String merchantNo = "";// 商户编号SHBH

	public String orderDesc = "";// 订单描述DDMS
	public String payTime = "";// 支付时间ZFSJ
	public String createTime = "";// 生成时间SCSJ
	public String qrCode = "";// 二维码地址EWMA
	// 充值信息
	public String bankName = "";// 银行名称YHMC
	public String rechargeNo = "";// 充值号码CZHM
	public String cardNo = "";// 卡号KAHM
	public String accountName = "";// 客户名称KHMC
	public String shopName = "";// 商户名称SHMC
	public String cardType = "";// 卡类型KALX
	public String paymentUnit = "";// 缴费单位JFDW
	public String caseNo = "";// 案件号码JBHA
	public String tradeRemark = "";// 交易备注JYBZ
	public String orderDetailInfo = "";// CJF_DDXQ
	public String notifyAddress = "";// 通知地址CJF_TZDZ
	// 订单支付方式
	public List<PaymentItem> paymentItems = null;// 付款信息FKXX
	// 交易进度
	public String paySuccess = "";// 付款成功FKCG
	public String tradeProcessing = "";// 正在处理JYCLZ
	public String tradeSuccess = "";// 交易成功JYCG
	public String paySuccessWa = "";// 付款成功FKCG_WA
	public String tradeProcessingWa = "";// 正在处理JYCLZ_WA
	public String tradeSuccessWa = "";// 交易成功JYCG_WA
	public String notifyStatus = "";// 通知状态TZZT
	public String submitStatus = "";// SBZT
	public String repayCardNo = "";// 还款卡号HKKH
	public String repayBankName = "";// 还款银行名称HKYHMC
	public List<ProcessStep> processSteps = null;// 处理进度JDLB
	public String repayStatus = "";// 还款状态HKZT

	/**
	 * On an empty object this returns at once: strings stay "", amounts stay 0, payableAmount
	 * stays -1, and both lists stay null.
	 */
	public OrderDetail(JsonObject json) {
		if (ObjectUtils.isEmpty(json)) {
			return;
		}

		orderNo = json.getString("DDBH");
		shopOrderNo = json.getString("SHDD");
		orderName = json.getString("DDMC");
		merchantName = json.getString("HYMC");
		userNo = json.getString("YHBH");
		orderAmount = json.getLong("DDJE");
		orderStatus = json.getString("DDZT");
		failReason = json.getString("SBYY");
		orderSource = json.getString("DDLY");
		orderType = json.getString("DDLX");
		businessType = json.getString("YWLX");
		businessClass = json.getString("YWZL");
		productName = json.getString("SPMC");
		counterpartyIndustry = json.getString("DFHY");
		counterpartyName = json.getString("DFMC");
		phoneNumber = json.getString("SJHM");
		merchantNo = json.getString("SHBH");
		orderDesc = json.getString("DDMS");
		payTime = json.getString("ZFSJ");
		createTime = json.getString("SCSJ");
		qrCode = json.getString("EWMA");
		bankName = json.getString("YHMC");
		rechargeNo = json.getString("CZHM");
		cardNo = json.getString("KAHM");
		accountName = json.getString("KHMC");
		shopName = json.getString("SHMC");
		cardType = json.getString("KALX");
		paymentUnit = json.getString("JFDW");
		caseNo = json.getString("JBHA");
		tradeRemark = json.getString("JYBZ");
		orderDetailInfo = json.getString("CJF_DDXQ");
		notifyAddress = json.getString("CJF_TZDZ");

		// The list is created before the array is checked, so a missing or empty FKXX still gives
		// callers an empty list instead of null.
		paymentItems = new ArrayList<PaymentItem>();
		JsonArray FKXX = json.getJsonArray("FKXX");
		if (!ObjectUtils.isEmpty(FKXX) && FKXX.length() > 0) {
			// Resets the -1 sentinel before summing. Example: items (ZFJE 1000, YHJE 100) and
			// (ZFJE 500, YHJE 0) give payableAmount 900 + 500 = 1400 and discountTotal 100.
			payableAmount = 0;
			int i;
			for (i = 0; i < FKXX.length(); i++) {
				// An entry that ObjectUtils.isEmpty treats as empty still becomes a PaymentItem
				// with zero amounts. It appears in the list but adds nothing to either sum.
				PaymentItem item = new PaymentItem(FKXX.getJsonObject(i));
				paymentItems.add(item);
				payableAmount += item.payAmount - item.discountAmount;
				discountTotal += item.discountAmount;
			}
		}

		// The progress sub-object is optional; when it is empty the six progress strings keep "".
		JsonObject json_temp = json.getJsonObject("JYJD");
		if (!ObjectUtils.isEmpty(json_temp)) {
			paySuccess = json_temp.getString("FKCG");
			tradeProcessing = json_temp.getString("JYCLZ");
			tradeSuccess = json_temp.getString("JYCG");
			paySuccessWa = json_temp.getString("FKCG_WA");
			tradeProcessingWa = json_temp.getString("JYCLZ_WA");
			tradeSuccessWa = json_temp.getString("JYCG_WA");
		}

		notifyStatus = json.getString("TZZT");
		submitStatus = json.getString("SBZT");
		repayCardNo = json.getString("HKKH");
		repayBankName = json.getString("HKYHMC");

		processSteps = new ArrayList<ProcessStep>();
		repayStatus = json.getString("HKZT");
		JsonArray jsonArr_temp = json.getJsonArray("JDLB");
		// Checks for null rather than ObjectUtils.isEmpty. Each entry goes to ProcessStep, which
		// does not guard against empty input itself.
		if (jsonArr_temp != null && jsonArr_temp.length() > 0) {
			int i;
			for (i = 0; i < jsonArr_temp.length(); i++) {
				ProcessStep step = new ProcessStep(jsonArr_temp.getJsonObject(i));
				processSteps.add(step);
			}
		}
	}

	/**
	 * A non-static inner class, so every instance needs an enclosing OrderDetail; here only the
	 * constructor creates them.
	 */
	public class PaymentItem {
		public String payMethod = "";// 支付方式ZFFS
		public String payMethodName = "";// 支付名称ZFMC
		public String payCardNo = "";// 支付卡号ZFKH
		public long payAmount = 0;// 支付金额ZFJE
		public String cardType = "";// 卡类型KALX
		public String bankName = "";// 银行名称YHMC
		public long fee = 0;// 手续费SXF
		public String discountFee = "";// YHF
		public long discountAmount = 0;// 优惠金额YHJE
		public long discountTotal = 0;// 优惠合计YHHJE
		public String refundStatus = "";// 退款状态TKZT
		public long refundAmount = 0;// 退款金额TKJE
		public String updateTime = "";// 更新时间GXSJ

		/**
		 * An empty object leaves every field at its declared default of "" or 0.
		 */
		public PaymentItem(JsonObject json) {
			if (ObjectUtils.isEmpty(json)) {
				return;
			}

			payMethod = json.getString("ZFFS");
			payMethodName = json.getString("ZFMC");
			payCardNo = json.getString("ZFKH");
			payAmount = json.getLong("ZFJE");
			cardType = json.getString("KALX");
			bankName = json.getString("YHMC");
			fee = json.getLong("SXF");
			discountFee = json.getString("YHF");
			discountAmount = json.getLong("YHJE");
			discountTotal = json.getLong("YHHJE");
			refundStatus = json.getString("TKZT");
			refundAmount = json.getLong("TKJE");
			updateTime = json.getString("GXSJ");

		}
	}

	/**
	 * Static nested so that it can be built without an OrderDetail; OrderRecord2 builds these
	 * directly.
	 */
	public static class ProcessStep {
		public String stepType = "";// 处理阶段CLJD
		public String stepStatus = "";// 处理状态CLZT
		public String stepTime = "";// 处理时间CLSJ

		public String stepText = "";

		/**
		 * There is no empty check, so json must be non-null. stepText is computed only here; later
		 * changes to the public stepType or stepStatus fields do not update it.
		 */
		public ProcessStep(JsonObject json) {
			stepType = json.getString("CLJD");
			stepStatus = json.getString("CLZT");
			stepTime = json.getString("CLSJ");

			refreshText();
		}

		/**
		 * Types "1" and "3" combine a prefix with the result word, while "2" and "4" get fixed
		 * text; any other type leaves stepText as "". Example: stepType "3" with stepStatus "s"
		 * gives 还款成功.
		 */
		private void refreshText() {
			if ("1".equals(stepType)) {
				stepText = "支付" + resultLabel();

			} else if ("2".equals(stepType)) {
				stepText = "银行处理中";

			} else if ("3".equals(stepType)) {
				stepText = "还款" + resultLabel();

			} else if ("4".equals(stepType)) {
				stepText = "已退款";
			}
		}

		private String resultLabel() {
			// The comparison ignores case, and any other status, including null or empty, counts
			// as failure.
			return "S".equalsIgnoreCase(stepStatus) ? "成功" : "失败";
		}
	}

	/**
	 * Codes "0" to "8" share four icons. An unknown, empty or null notifyStatus returns 0, which
	 * is not any of the drawable ids used here.
	 */
	public int getStatusIcon() {
		int statusIcon = R.drawable.com_icon_processed;

		if ("0".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_pendingpayments;
		} else if ("1".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_processed;
		} else if ("2".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_succ;
		} else if ("3".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_failure;
		} else if ("4".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_succ;
		} else if ("5".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_processed;
		} else if ("6".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_succ;
		} else if ("7".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_failure;
		} else if ("8".equals(notifyStatus)) {
			statusIcon = R.drawable.com_icon_succ;
		} else {
			statusIcon = 0;
		}
		
		return statusIcon;
	}

	/**
	 * Codes "3" and "7" give 投资失败 only when businessClass is "0812" and submitStatus is "1".
	 * Example: "7", "0812", "1" gives 投资失败, but "7", "0812", "0" gives 交易失败. Unknown codes give
	 * "".
	 */
	public String getStatusText() {
		String statusText = "";

		if ("0".equals(notifyStatus)) {
			statusText = "待支付";
		} else if ("1".equals(notifyStatus)) {
			statusText = "交易处理中";
		} else if ("2".equals(notifyStatus)) {
			statusText = "交易成功";
		} else if ("3".equals(notifyStatus)) {
			if ("0812".equals(businessClass) && "1".equals(submitStatus)) {
				statusText = "投资失败";
			} else {
				statusText = "交易失败";
			}
		} else if ("4".equals(notifyStatus)) {
			statusText = "交易成功";
		} else if ("5".equals(notifyStatus)) {
			statusText = "交易处理中";
		} else if ("6".equals(notifyStatus)) {
			statusText = "交易成功";
		} else if ("7".equals(notifyStatus)) {
			if ("0812".equals(businessClass) && "1".equals(submitStatus)) {
				statusText = "投资失败";
			} else {
				statusText = "交易失败";
			}
		} else if ("8".equals(notifyStatus)) {
			statusText = "交易成功";
		}

		return statusText;
	}

	/**
	 * Case-sensitive mapping of single-letter order states; any other value, including null, gives
	 * "". getOrderStateIcon uses the same letters for orderStatus.
	 */
	public static String getOrderStateText(String orderState) {
		String stateText = "";

		if ("A".equals(orderState)) {
			stateText = "待支付";
		} else if ("S".equals(orderState)) {
			stateText = "交易成功";
		} else if ("P".equals(orderState)) {
			stateText = "商家处理中";
		} else if ("F".equals(orderState)) {
			stateText = "交易失败";
		} else if ("T".equals(orderState)) {
			stateText = "退款处理中";
		} else if ("R".equals(orderState)) {
			stateText = "已退款";
		} else if ("C".equals(orderState)) {
			stateText = "交易关闭";
		}

		return stateText;
	}

	/**
	 * Uses the same code table as getStatusText but takes the values as arguments. Codes "1" and
	 * "5" give 处理中 here instead of 交易处理中.
	 */
	public static String statusTextOf(String status, String businessClass, String submitStatus) {
		String text = "";

		if ("0".equals(status)) {
			text = "待支付";
		} else if ("1".equals(status)) {
			text = "处理中";
		} else if ("2".equals(status)) {
			text = "交易成功";
		} else if ("3".equals(status)) {
			if ("0812".equals(businessClass) && "1".equals(submitStatus)) {
				text = "投资失败";
			} else {
				text = "交易失败";
			}
		} else if ("4".equals(status)) {
			text = "交易成功";
		} else if ("5".equals(status)) {
			text = "处理中";
		} else if ("6".equals(status)) {
			text = "交易成功";
		} else if ("7".equals(status)) {
			if ("0812".equals(businessClass) && "1".equals(submitStatus)) {
				text = "投资失败";
			} else {
				text = "交易失败";
			}
		} else if ("8".equals(status)) {
			text = "交易成功";
		}
		
		return text;
	}
	
	/**
	 * Codes "1" to "3" give 付款信息 and "4" to "8" give 转入账户. Code "0" and any unknown code give "".
	 */
	public String getPayLabel() {
		String payLabel = "";

		if ("1".equals(notifyStatus)) {
			payLabel = "付款信息";
		} else if ("2".equals(notifyStatus)) {
			payLabel = "付款信息";
		} else if ("3".equals(notifyStatus)) {
			payLabel = "付款信息";
		} else if ("4".equals(notifyStatus)) {
			payLabel = "转入账户";
		} else if ("5".equals(notifyStatus)) {
			payLabel = "转入账户";
		} else if ("6".equals(notifyStatus)) {
			payLabel = "转入账户";
		} else if ("7".equals(notifyStatus)) {
			payLabel = "转入账户";
		} else if ("8".equals(notifyStatus)) {
			payLabel = "转入账户";
		}

		return payLabel;
	}
	
	/**
	 * T and R share the success icon with S, and C shares the failure icon with F. Any other
	 * orderStatus returns 0.
	 */
	public int getOrderStateIcon()
    {
        int statusIcon = R.drawable.com_icon_succ;
        
        if ("A".equals(orderStatus))
        {
        	statusIcon = R.drawable.com_icon_pendingpayments;
        }
        else if ("S".equals(orderStatus))
        {
        	statusIcon = R.drawable.com_icon_succ;
        }
        else if ("P".equals(orderStatus))
        {
        	statusIcon = R.drawable.com_icon_processed;
        }
        else if ("F".equals(orderStatus))
        {
        	statusIcon = R.drawable.com_icon_failure;
        }
        else if ("T".equals(orderStatus))
        {
        	statusIcon = R.drawable.com_icon_succ;
        }
        else if ("R".equals(orderStatus))
        {
        	statusIcon = R.drawable.com_icon_succ;
        }
        else if ("C".equals(orderStatus))
        {
        	statusIcon = R.drawable.com_icon_failure;
        }
        else
        {
        	statusIcon = 0;
        }
        
        return statusIcon;
    }
	
	/**
	 * Reads repayStatus (HKZT): "1" and "3" give success, "2" failure and "4" processing, and
	 * anything else returns 0. getRefundStateText gives the text for the same codes.
	 */
	public int getRefundIcon() {
        int statusIcon = R.drawable.com_icon_succ;
        
        if ("1".equals(repayStatus))
        {
        	statusIcon = R.drawable.com_icon_succ;
        }
        else if ("2".equals(repayStatus))
        {
        	statusIcon = R.drawable.com_icon_failure;
        }
        else if ("3".equals(repayStatus))
        {
        	statusIcon = R.drawable.com_icon_succ;
        }
        else if ("4".equals(repayStatus))
        {
        	statusIcon = R.drawable.com_icon_processed;
        }
        else
        {
        	statusIcon = 0;
        }
        
        return statusIcon;
    }
	
	/**
	 * Static text for the repayment codes that getRefundIcon uses; unknown or null input gives "".
	 */
	public static String getRefundStateText(String state) {
        String stateText = "";
        
        if ("1".equals(state))
        {
        	stateText = "还款成功";
        }
        else if ("2".equals(state))
        {
        	stateText = "还款失败";
        }
        else if ("3".equals(state))
        {
        	stateText = "已退款";
        }
        else if ("4".equals(state))
        {
        	stateText = "银行处理中";
        }
        
        return stateText;
    }
}
