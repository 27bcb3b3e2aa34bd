/*
 * Parses a JSON reply, stores the "resultCode" found under "result", and passes the whole object
 * to a subclass's parseBody only when that code is "0000". A reply without a "result" object
 * leaves resultCode as an earlier parse set it.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A JSON reply: {"result":{"resultCode":..,"message":..}, ...}. Subclasses read the rest of the
 * object in parseBody, which is called only for result code 0000.
 */
public abstract class QZResponseMessage2 {

	private String resultCode;

	public void parseResponse(String json) throws ParseException {
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		JSONObject result = obj == null ? null : (JSONObject) obj.get("result");
		if (result != null) {
			resultCode = (String) result.get("resultCode");
		}
		// Calling equals on the literal lets a null resultCode count as failure without throwing.
		if ("0000".equals(resultCode)) {
			parseBody(obj);
		}
	}

	protected abstract void parseBody(JSONObject obj) throws ParseException;

	public String getResultCode() {
		return resultCode;
	}
}
