/*
 * Holds one card BIN range as begin and end strings, read from the JSON keys card_bin_begin and
 * card_bin_end.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * 
 * @ClassName: CardBin
 * @Description: 银行卡范围
 * 
 */
public class CardBin implements Serializable{

	/**
	 * Both bounds stay strings, so any numeric comparison against a card number has to happen
	 * outside this class.
	 */
	private String card_bin_begin; // bin码开始数
	private String card_bin_end; // bin码结束数
	
	public CardBin(JsonObject jsonObject){
		this.card_bin_begin = jsonObject.getString("card_bin_begin");
		this.card_bin_end = jsonObject.getString("card_bin_end");
	}
	
	

	public String getCard_bin_begin() {
		return card_bin_begin;
	}



	public void setCard_bin_begin(String card_bin_begin) {
		this.card_bin_begin = card_bin_begin;
	}



	public String getCard_bin_end() {
		return card_bin_end;
	}



	public void setCard_bin_end(String card_bin_end) {
		this.card_bin_end = card_bin_end;
	}
	


}
