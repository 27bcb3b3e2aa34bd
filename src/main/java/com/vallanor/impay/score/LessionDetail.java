/*
 * A serializable holder for one lesson record whose fields are all plain strings. MyClassActivity
 * fills it through the no-argument constructor and setters, passes it as the "class_detail" Intent
 * extra, and MyClassDetailActivity reads it back. Being Serializable is what lets the whole object
 * travel inside that Intent.
 */
package com.vallanor.impay.score;

import java.io.Serializable;

public class LessionDetail implements Serializable {
	private String lessionId;  
	private String lessionIcon; 	 				//图标
	private String lessionSpeaker;  			//主讲人
	private String lessionName; 						//讲座名稱
	private String lessionTime; 					//上课时间
	/**
	 * MyClassActivity always sets this to an empty string, so screens that need a date show
	 * lessionTime instead.
	 */
	private String lessionDate; 					//时间
	private String lessionAddress; 				//讲座地址
	/**
	 * Kept as the raw string from the server and shown without parsing, so no numeric check is
	 * made here.
	 */
	private String pNumber;							//所需积分数
	
	/**
	 * Used by MyClassActivity, which then fills every field one by one through the setters.
	 */
	public LessionDetail(){
		
	}

	/**
	 * Sets all eight fields in one call, with the arguments in the same order as the fields are
	 * declared.
	 */
	public LessionDetail(String lessionId, String lessionIcon,
			 String lessionSpeaker, String lessionName,
			String lessionTime, String lessionDate, String lessionAddress,String pNumber) {
		this.lessionId = lessionId;
		this.lessionIcon = lessionIcon;
		this.lessionSpeaker = lessionSpeaker;
		this.lessionName = lessionName;
		this.lessionTime = lessionTime;
		this.lessionDate = lessionDate;
		this.lessionAddress = lessionAddress;
		this.pNumber = pNumber;
	}

	public String getLessionId() {
		return lessionId;
	}

	public void setLessionId(String lessionId) {
		this.lessionId = lessionId;
	}

	public String getLessionIcon() {
		return lessionIcon;
	}

	public void setLessionIcon(String lessionIcon) {
		this.lessionIcon = lessionIcon;
	}

	public String getLessionSpeaker() {
		return lessionSpeaker;
	}

	public void setLessionSpeaker(String lessionSpeaker) {
		this.lessionSpeaker = lessionSpeaker;
	}

	public String getLessionName() {
		return lessionName;
	}

	public void setLessionName(String lessionName) {
		this.lessionName = lessionName;
	}

	public String getLessionTime() {
		return lessionTime;
	}

	public void setLessionTime(String lessionTime) {
		this.lessionTime = lessionTime;
	}

	public String getLessionDate() {
		return lessionDate;
	}

	public void setLessionDate(String lessionDate) {
		this.lessionDate = lessionDate;
	}

	public String getLessionAddress() {
		return lessionAddress;
	}

	public void setLessionAddress(String lessionAddress) {
		this.lessionAddress = lessionAddress;
	}

	/**
	 * Accessor names keep the lower-case p of the field, so callers must use getpNumber and
	 * setpNumber exactly.
	 */
	public String getpNumber() {
		return pNumber;
	}

	public void setpNumber(String pNumber) {
		this.pNumber = pNumber;
	}

}
