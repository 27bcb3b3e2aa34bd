/*
 * Serializable holder for eight strings, set once by the constructor and never changed. Only
 * status, pnumber and the three lesson fields have getters.
 */
package com.vallanor.impay.score;

import java.io.Serializable;

/**
 * The news platform's answer to a lesson order's update (updateInfo), handed to
 * ScoreConfimDialogActivity.
 */
public class PayStatus implements Serializable {

	private String code;
	private String message;
	private String orderId;
	private String status;
	private String pnumber;
	private String lessonTime;
	private String lessonAddr;
	private String lessonName;

	/**
	 * Every argument is stored as given, with no checks, so any of them may be null or empty.
	 */
	public PayStatus(String code, String message, String orderId, String status, String pnumber,
			String lessonTime, String lessonAddr, String lessonName) {
		this.code = code;
		this.message = message;
		this.orderId = orderId;
		this.status = status;
		this.pnumber = pnumber;
		this.lessonTime = lessonTime;
		this.lessonAddr = lessonAddr;
		this.lessonName = lessonName;
	}

	public String getStatus() {
		return status;
	}

	public String getPnumber() {
		return pnumber;
	}

	public String getLessonTime() {
		return lessonTime;
	}

	public String getLessonAddr() {
		return lessonAddr;
	}

	public String getLessonName() {
		return lessonName;
	}
}
