/*
 * Serializable bean of five strings, each copied as text by OufeiOrderListResponse from the
 * matching key of an order object in the reply. A key missing from the reply leaves its field
 * null. amount is kept as text, so it is shown exactly as sent, without rounding.
 */
package com.vallanor.impay.oufeipay;

import java.io.Serializable;

/**
 * One card order of the order query: the card's name, the date and time, the track number and
 * the amount.
 */
public class OufeiOrderListInfo implements Serializable {

	private String cardname;
	private String ysdate;
	private String ystime;
	private String bizTrackNo;
	private String amount;

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getYsdate() {
		return ysdate;
	}

	public void setYsdate(String ysdate) {
		this.ysdate = ysdate;
	}

	public String getYstime() {
		return ystime;
	}

	public void setYstime(String ystime) {
		this.ystime = ystime;
	}

	public String getBizTrackNo() {
		return bizTrackNo;
	}

	public void setBizTrackNo(String bizTrackNo) {
		this.bizTrackNo = bizTrackNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
