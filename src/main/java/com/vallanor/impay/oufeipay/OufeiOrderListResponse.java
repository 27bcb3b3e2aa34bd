/*
 * parseBody maps the five keys of each array entry onto a new OufeiOrderListInfo through text. The
 * list is null until parseBody runs and is replaced on every run, so a reused response never mixes
 * orders from two replies.
 */
package com.vallanor.impay.oufeipay;

import com.vallanor.impay.protocol.QZResponseMessage2;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * Turns the "resultBean" array of an order query reply (OFKMOrderInfo) into OufeiOrderListInfo
 * items. No array gives an empty list.
 */
public class OufeiOrderListResponse extends QZResponseMessage2 {

	private ArrayList<OufeiOrderListInfo> orderListInfos;

	public ArrayList<OufeiOrderListInfo> getOrderListInfos() {
		return orderListInfos;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		orderListInfos = new ArrayList<OufeiOrderListInfo>();
		JSONArray array = (JSONArray) obj.get("resultBean");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.size(); i++) {
			// Each entry must be a JSON object; any other element fails the cast with
			// ClassCastException.
			JSONObject order = (JSONObject) array.get(i);
			OufeiOrderListInfo info = new OufeiOrderListInfo();
			info.setCardname(text(order, "cardname"));
			info.setYsdate(text(order, "ysdate"));
			info.setYstime(text(order, "ystime"));
			info.setBizTrackNo(text(order, "bizTrackNo"));
			info.setAmount(text(order, "amount"));
			orderListInfos.add(info);
		}
	}

	private static String text(JSONObject obj, String key) {
		Object value = obj.get(key);
		// toString turns numbers into text too, so an amount sent as 12.5 becomes "12.5".
		return value == null ? null : value.toString();
	}
}
