/*
 * The fields are public static and not final, so they can be reassigned while the app runs, and
 * every later reader sees the new value.
 */
package com.vallanor.impay.base;

/**
 * Build and server settings. The two addresses are settings so that a run can point them at
 * another machine.
 */
public class Constants {

	public static String APPUSER = "ksb";
	public static String CLIENTVERSION = "1.0";
	public static String CITY_NAME = "";
	/** instrCode of the score centre's instruction. */
	public static String INTRO_CODE_SCORE = "score";
	/** The news platform, ending with '/'. */
	public static String NEWS_URL = "http://203.0.113.10:7005/newsManagePlatform/";
	/** The payment server's endpoint. */
	public static String PAY_URL = "http://203.0.113.10:7005/epayment";
}
