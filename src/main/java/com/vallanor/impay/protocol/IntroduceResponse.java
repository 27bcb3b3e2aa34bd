/*
 * parseBody reads the version and turns each resultBean entry into a NoticeInfo with tag 0.
 * BaseActivity.initNotice parses the cached reply again to find one instruction by its code.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.NoticeInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * The user instructions: "resultBean" [{instrCode, instrContent}] and their "version".
 */
public class IntroduceResponse extends QZResponseMessage2 {

	private ArrayList<NoticeInfo> list;
	private String version;

	public ArrayList<NoticeInfo> getList() {
		return list;
	}

	public String getVersion() {
		return version;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		version = (String) obj.get("version");
		JSONArray array = (JSONArray) obj.get("resultBean");
		// Without the array, list stays null rather than empty, so callers must check it, as
		// initNotice does.
		if (array != null) {
			list = new ArrayList<NoticeInfo>();
			for (int i = 0; i < array.size(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				list.add(new NoticeInfo((String) item.get("instrCode"), (String) item.get("instrContent"), 0));
			}
		}
	}
}
