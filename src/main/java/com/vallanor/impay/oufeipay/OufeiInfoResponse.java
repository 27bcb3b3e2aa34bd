/*
 * The list starts empty and parseBody replaces it on every parse, so getGameListInfo never returns
 * null. An array entry becomes an item whatever it contains.
 */
package com.vallanor.impay.oufeipay;

import com.vallanor.impay.protocol.QZResponseMessage2;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * Reads the card product list reply (OFKMListProduct): one OufeiPayListInfo per "resultBean"
 * item. No array, or a failed reply, gives an empty list.
 */
public class OufeiInfoResponse extends QZResponseMessage2 {

	private ArrayList<OufeiPayListInfo> gameListInfo = new ArrayList<OufeiPayListInfo>();

	public ArrayList<OufeiPayListInfo> getGameListInfo() {
		return gameListInfo;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		gameListInfo = new ArrayList<OufeiPayListInfo>();
		JSONArray array = (JSONArray) obj.get("resultBean");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.size(); i++) {
			// Adds one empty item per array entry, so only the count carries information.
			gameListInfo.add(new OufeiPayListInfo());
		}
	}
}
