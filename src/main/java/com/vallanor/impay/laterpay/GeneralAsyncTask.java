/*
 * Runs one request per task. onPreExecute may show a wait dialog, doInBackground calls the static
 * fetch and decodes the body as UTF-8, and onPostExecute hides the dialog and hands the text to
 * the callback. fetch is also used on its own to get raw bytes. Settings such as setCancelable
 * must be made before execute, because onPreExecute reads them.
 */
package com.vallanor.impay.laterpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET or POST in the background. The callback runs on the main thread with the reply's
 * body, or with null when there is no answer (an IO error or a status other than 200). A progress
 * dialog shows while it runs unless hidden; cancelling the dialog drops the reply.
 */
public class GeneralAsyncTask extends AsyncTask<Void, Void, String> {

	public enum TASKTYPE {
		GET, POST
	}

	public interface ICallback {
		void onCallback(String result);
	}

	private Context context;
	private TASKTYPE type;
	private String waitMessage;
	private String url;
	private String postBody;
	private ICallback callback;
	private boolean hideProgressDialog = false;
	private boolean cancelable = true;
	private ProgressDialog progressDialog;

	public GeneralAsyncTask(Context context, TASKTYPE type, String waitMessage, String url, String postBody,
			ICallback callback) {
		this.context = context;
		this.type = type;
		this.waitMessage = waitMessage;
		this.url = url;
		this.postBody = postBody;
		this.callback = callback;
	}

	public void setTaskHideProgressDialog(boolean hide) {
		hideProgressDialog = hide;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	@Override
	protected void onPreExecute() {
		// The dialog needs a live Activity window; with an application context or a finishing
		// screen, the task runs without a dialog.
		if (!hideProgressDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			progressDialog = ProgressDialog.show(context, null, waitMessage, true, cancelable,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// cancel(true) interrupts doInBackground and makes AsyncTask call
							// onCancelled instead of onPostExecute, so the callback never runs.
							cancel(true);
						}
					});
		}
	}

	@Override
	protected String doInBackground(Void... args) {
		// A POST with a null body sends an empty body; a GET passes null, which fetch reads as a
		// GET.
		byte[] body = fetch(url, type == TASKTYPE.POST ? (postBody == null ? "" : postBody) : null);
		try {
			return body == null ? null : new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The body that url answers to a GET, or to a POST of the form postBody when it is not null; null
	 * on an IO error or a status other than 200.
	 */
	public static byte[] fetch(String url, String postBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Stops a silent server from holding the task forever: 15 s to connect and 30 s
			// between reads.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				// The body must be written before getResponseCode, because that call sends the
				// request.
				out.close();
			}
			// Any status other than 200 gives null, including other 2xx codes such as 204.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a status other than 200.
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (callback != null) {
			callback.onCallback(result);
		}
	}
}
