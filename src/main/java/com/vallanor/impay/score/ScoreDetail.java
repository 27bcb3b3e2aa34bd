/*
 * Serializable bean of seven strings, each with a plain getter and setter; every field stays null
 * until its setter runs.
 */
package com.vallanor.impay.score;

import java.io.Serializable;

/**
 * One line of the score history: when, what kind of payment, spent or earned, how many points,
 * the balance after it and its state.
 */
public class ScoreDetail implements Serializable {

	/**
	 * Date and time are kept as separate strings exactly as set, with no format checked.
	 */
	private String date;
	private String time;
	private String payType;
	private String type;
	/**
	 * Point counts are strings, so callers must parse them before any arithmetic or comparison.
	 */
	private String payScoreNum;
	private String pointNum;
	private String payState;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPayScoreNum() {
		return payScoreNum;
	}

	public void setPayScoreNum(String payScoreNum) {
		this.payScoreNum = payScoreNum;
	}

	public String getPointNum() {
		return pointNum;
	}

	public void setPointNum(String pointNum) {
		this.pointNum = pointNum;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}
}
