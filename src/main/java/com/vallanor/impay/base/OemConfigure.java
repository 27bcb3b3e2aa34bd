/*
 * Fetches agent contact details (web address, mail, hotline, full name, download address) for the
 * app user into public fields, held in one shared instance. Creating that instance starts an
 * asynchronous GET with the app user and client version. On success the JSON values fill the
 * fields and are saved to per-user SharedPreferences; on any failure the fields are read back from
 * those preferences, with string resources as the defaults. The fields stay null until one of
 * those callbacks runs, so a caller reading them right after getOemConfigure may see no values.
 */
package com.vallanor.impay.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OemConfigure {
	
	private String url = Constants.NEWS_URL + "YJShowAgentInfo2App";
	private String appuser;
	private String verState;

	public String webAddr;
	public String mail;
	public String hotLine;
	public String fullName;
	public String dwnAddr;
	private static OemConfigure oemConfigure;

	private OemConfigure(Context context) {
		getOemFromNet(context);
	}

	/**
	 * Only the first call's Context is used; later calls return the same instance without
	 * refetching, so the request runs once per process.
	 */
	public static OemConfigure getOemConfigure(Context context) {
		if (oemConfigure == null) {
			oemConfigure = new OemConfigure(context);
		}
		return oemConfigure;
	}

	private void getOemFromNet(final Context context) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appuser", Constants.APPUSER);
		params.put("verState", Constants.CLIENTVERSION);
		System.out.println("Constants.APPUSER: " + Constants.APPUSER);
		System.out.println("Constants.CLIENTVERSION: " + Constants.CLIENTVERSION);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					// All five keys come from the nested "newsAgentInfo" object; a missing key
					// throws JSONException before setOemToLocal, so nothing is saved.
					JSONObject json = new JSONObject(new String(body));
					webAddr = json.getJSONObject("newsAgentInfo").getString(
							"webAddr");
					mail = json.getJSONObject("newsAgentInfo").getString("mail");
					hotLine = json.getJSONObject("newsAgentInfo").getString(
							"hotLine");
					fullName = json.getJSONObject("newsAgentInfo").getString(
							"fullName");
					dwnAddr = json.getJSONObject("newsAgentInfo").getString(
							"dwnAddr");
					setOemToLocal(context);
				} catch (JSONException e) {
					System.out.println(e);
					// Sends a parse error down the same local fallback as a network failure.
					this.onFailure(statusCode, headers, body, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
					Throwable error) {
				getOemFromLocal(context);
			}
		});
	}

	private void getOemFromLocal(Context context) {
		try {
			// getIdentifier returns 0 when no resource has that name, and getString(0) then
			// throws, which the catch below swallows, leaving the remaining fields unchanged.
			int defaultWebAddr = context.getResources().getIdentifier("website",
					"string", context.getPackageName());
			int defaultEMail = context.getResources().getIdentifier("email",
					"string", context.getPackageName());
			int defaultHotLine = context.getResources().getIdentifier("hotline",
					"string", context.getPackageName());
			int defaultFullName = context.getResources().getIdentifier("company",
					"string", context.getPackageName());
			int defaultDownload_url = context.getResources().getIdentifier(
					"download_url", "string", context.getPackageName());
			// Same file name (APPUSER plus "_oem") that setOemToLocal writes; saved values take
			// precedence over the resource defaults.
			SharedPreferences info = context.getSharedPreferences(Constants.APPUSER
					+ "_oem", Context.MODE_PRIVATE);
			webAddr = info.getString("webAddr", context.getString(defaultWebAddr));
			mail = info.getString("mail", context.getString(defaultEMail));
			hotLine = info.getString("hotLine", context.getString(defaultHotLine));
			fullName = info.getString("fullName",
					context.getString(defaultFullName));
			dwnAddr = info.getString("dwnAddr",
					context.getString(defaultDownload_url));
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void setOemToLocal(Context context) {
		SharedPreferences info = context.getSharedPreferences(Constants.APPUSER
				+ "_oem", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = info.edit();
		edit.putString("webAddr", webAddr);
		edit.putString("mail", mail);
		edit.putString("hotLine", hotLine);
		edit.putString("fullName", fullName);
		edit.putString("dwnAddr",dwnAddr);
		// commit writes synchronously, so the values are stored before the success callback
		// returns.
		edit.commit();
	}

}
