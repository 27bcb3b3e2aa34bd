/*
 * parseBody builds one NoticeInfo per resultBean entry and accepts the tag as either a number or a
 * string.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.NoticeInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * The notices: "resultBean" [{code, content, tag}], tag 1 marking a new one.
 */
public class NoticeResponse extends QZResponseMessage2 {

	private ArrayList<NoticeInfo> list;

	public ArrayList<NoticeInfo> getList() {
		return list;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray array = (JSONArray) obj.get("resultBean");
		// With no array, list stays null.
		if (array != null) {
			list = new ArrayList<NoticeInfo>();
			for (int i = 0; i < array.size(); i++) {
				JSONObject item = (JSONObject) array.get(i);
				Object tag = item.get("tag");
				list.add(new NoticeInfo((String) item.get("code"), (String) item.get("content"),
						tag == null ? 0 : Integer.parseInt(tag.toString())));
			}
		}
	}
}
