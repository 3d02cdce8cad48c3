/*
 * Holds one financial product's fields as public members with non-null initial values. The JSON
 * constructor overwrites them, and the enabled flag comes from the caller rather than from the
 * object.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 理财产品信息
 * 
 */
public class FinancialProduct {

	public boolean enabled = false;
	public String bank = "";// 理财行
	public String institution = "";// 发行机构
	public String reviewer = "";
	public String productCode = "";// 产品代码
	public String productName = "";// 产品名称
	public String productNote = "";// 产品文案
	public String productType = "";// 产品类型
	public double yieldRate = 0;// 收益率
	public String yieldNote = "";// 收益文案
	public String tagOne = "";// 产品标签1
	public String tagTwo = "";// 产品标签2
	public boolean daily = true;
	public String redeemAddress = "";

	public FinancialProduct(boolean enabled, JsonObject m) {
		super();
		this.enabled = enabled;
		// When m is empty every field keeps its initializer: empty strings, a yield of 0 and daily
		// set to true.
		if (!ObjectUtils.isEmpty(m)) {
			this.bank = m.getString("LCBK");
			this.institution = m.getString("LCJG");
			this.reviewer = m.getString("LCSH");
			this.productCode = m.getString("CPDM");
			this.productName = m.getString("CPMC");
			this.productNote = m.getString("CPWA");
			this.productType = m.getString("CPLX");
			this.yieldRate = m.getDouble("SYLL");
			this.yieldNote = m.getString("SYWA");
			this.tagOne = m.getString("CPBQ1");
			this.tagTwo = m.getString("CPBQ2");
			// daily is false only when the value equals "0"; null or any other value gives true.
			this.daily = "0".equals(m.getString("SFJR")) ? false : true;
			this.redeemAddress = m.getString("BJRDZ");
		}
	}
}
