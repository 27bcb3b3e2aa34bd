/*
 * Holds one cabin's raw strings. Two static helpers take the availability code directly, so they
 * turn it into display text without needing an instance.
 */
package com.vallanor.impay.flight;

import java.io.Serializable;

/**
 * One cabin of a flight. count is the cabin's availability code as the booking system gives it:
 * the cabin letter, then the seats left, a digit or 'A' for nine or more ("Y5": economy, 5 seats;
 * "FA": first class, 9 or more). zk is the discount in tenths ("85" = 8.5折), price_sale the price.
 */
public class FlightInfoDetail implements Serializable {

	private String count;
	private String zk;
	private String price_sale;

	/**
	 * The seats left, for display, from the second character of the count code.
	 */
	public static String getNumFlightDetail(String count) {
		// Codes shorter than two characters read as '0', so "Y" gives 0张; any other non-digit,
		// such as '-', also gives 0张.
		char seats = count.length() > 1 ? count.charAt(1) : '0';
		if (seats == 'A') {
			return "9张以上";
		} else if (Character.isDigit(seats)) {
			return seats + "张";
		}
		return "0张";
	}

	/**
	 * The cabin's name from the cabin letter that starts the count code.
	 */
	public static String getSeatTypeString(String count) {
		// The code needs at least one character, because an empty code throws
		// StringIndexOutOfBoundsException. Letters other than the six listed, such as 'Y', fall to
		// economy.
		char cabin = count.charAt(0);
		if (cabin == 'F' || cabin == 'A' || cabin == 'P') {
			return "头等舱";
		} else if (cabin == 'C' || cabin == 'D' || cabin == 'J') {
			return "公务舱";
		}
		return "经济舱";
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getZk() {
		return zk;
	}

	public void setZk(String zk) {
		this.zk = zk;
	}

	public String getPrice_sale() {
		return price_sale;
	}

	public void setPrice_sale(String price_sale) {
		this.price_sale = price_sale;
	}
}
