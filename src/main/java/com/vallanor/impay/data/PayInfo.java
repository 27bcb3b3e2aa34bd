/*
 * Mutable Serializable bean, so it can travel in an Intent or Bundle. BaseActivity's startAction
 * sends only its action and phone; a request's other fields go through BaseActivity's own params
 * list.
 */
package com.vallanor.impay.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One request to the payment server: the action, the account it is for and its parameters.
 */
public class PayInfo implements Serializable {

	/**
	 * Pinned so that serialized instances still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String doAction;
	private String orderId;
	private String orderRemark;
	private String phoneNum;
	private String cardType;
	private String cardIdx;
	private String cardNum;
	/**
	 * Uses the key/value map shape that AddHashMap builds; serializing works only when every value
	 * is Serializable.
	 */
	private ArrayList<HashMap<String, Object>> param;

	public String getDoAction() {
		return doAction;
	}

	public void setDoAction(String doAction) {
		this.doAction = doAction;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setParam(ArrayList<HashMap<String, Object>> param) {
		this.param = param;
	}
}
