/*
 * Fills a two-letter code table once when the class loads and only reads it after that.
 */
package com.vallanor.impay.flight;

import java.util.HashMap;
import java.util.Map;

/**
 * The flight query's airline names, found from the two-letter code that starts a flight number.
 */
public class FlightQryInfo {

	private static final Map<String, String> AIRLINES = new HashMap<String, String>();
	static {
		AIRLINES.put("CA", "国航");
		AIRLINES.put("MU", "东航");
		AIRLINES.put("CZ", "南航");
		AIRLINES.put("HU", "海航");
		AIRLINES.put("3U", "川航");
		AIRLINES.put("ZH", "深航");
		AIRLINES.put("MF", "厦航");
		AIRLINES.put("FM", "上航");
		AIRLINES.put("SC", "山东航空");
		AIRLINES.put("KN", "联航");
		AIRLINES.put("HO", "吉祥航空");
		AIRLINES.put("9C", "春秋航空");
		AIRLINES.put("8L", "祥鹏航空");
		AIRLINES.put("JD", "首都航空");
		AIRLINES.put("GS", "天津航空");
		AIRLINES.put("G5", "华夏航空");
		AIRLINES.put("BK", "奥凯航空");
		AIRLINES.put("EU", "成都航空");
	}

	/**
	 * "CA1234" gives 国航; an unknown code gives the code itself.
	 */
	public static String getFlihtName(String flightNo) {
		// Numbers of two characters or fewer are used whole: "CA" gives 国航 and "C" gives "C". Keys
		// are uppercase, so "ca1234" finds nothing and gives "ca".
		String code = flightNo.length() > 2 ? flightNo.substring(0, 2) : flightNo;
		String name = AIRLINES.get(code);
		return name != null ? name : code;
	}
}
