package com.evvinia.tonglianqianbao.band.model;

/** A paid wallet order for a card recharge not yet written to the card (amount in fen). */
public class Order {
	public String orderNo;
	public String token;
	public String tradeDate;
	public long amount;
}
