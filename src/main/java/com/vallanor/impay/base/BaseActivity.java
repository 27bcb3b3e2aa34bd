/*
 * Base for the app's screens. onCreate publishes the screen and its settings through static fields
 * and initialises the shared image loader once. A request takes three steps: initNetwork makes a
 * fresh PayInfo with the bound phone and an empty parameter list, AddHashMap adds fields, and
 * startAction posts them as a form through GeneralAsyncTask. The parsed reply reaches the
 * subclass's handleResult on the main thread.
 */
package com.vallanor.impay.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.laterpay.GeneralAsyncTask;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * The screens' base: the settings, the request to the payment server (payInfo's action with the
 * params added) and its reply, handed to handleResult.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Static, so code without an activity at hand can reach the most recently created or resumed
	 * screen.
	 */
	public static Context acticityContext;
	/**
	 * Set in onCreate; initNetwork and initNotice read it, so onCreate must run before either of
	 * them.
	 */
	public static SharedPreferences mSettings;

	protected PayInfo payInfo;
	protected ArrayList<HashMap<String, Object>> params;
	protected EpaymentXMLData mEXMLData;
	/** While false, replies are dropped. */
	protected volatile boolean isRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acticityContext = this;
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		// Skipped once the loader is configured, because the loader is a single instance for the
		// whole process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		acticityContext = this;
	}

	/**
	 * Call this before AddHashMap or startAction, which use params and payInfo; a missing
	 * BINDPHONENUM setting gives an empty phone.
	 */
	protected void initNetwork() {
		payInfo = new PayInfo();
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		params = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Stored in the same key/value map shape that startAction reads back; duplicate keys are all
	 * sent.
	 */
	public void AddHashMap(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		params.add(map);
	}

	/**
	 * Posts payInfo's action, its phone and the params (then cleared) to the payment server. Every
	 * reply goes to handleResult, whatever its result code; with none, a toast.
	 */
	protected void startAction(String waitMessage, boolean cancelable) {
		// Example: action "query", no stored phone and params (a, "1"), (b, "x y") give
		// doAction=query&phoneNum=&a=1&b=x+y, because URLEncoder turns spaces into +.
		StringBuilder body = new StringBuilder("doAction=").append(encode(payInfo.getDoAction()))
				.append("&phoneNum=").append(encode(payInfo.getPhoneNum()));
		for (int i = 0; i < params.size(); i++) {
			body.append('&').append(encode((String) params.get(i).get("key"))).append('=')
					.append(encode((String) params.get(i).get("value")));
		}
		// Cleared before the request goes out, so the next action starts empty even if this one
		// fails.
		params.clear();
		GeneralAsyncTask task = new GeneralAsyncTask(this, GeneralAsyncTask.TASKTYPE.POST, waitMessage,
				Constants.PAY_URL, body.toString(), new GeneralAsyncTask.ICallback() {
					@Override
					public void onCallback(String result) {
						if (!isRunning) {
							return;
						}
						EpaymentXMLData data = null;
						// A null result means no answer; a body that EpaymentXMLData rejects is
						// handled the same way.
						if (result != null) {
							try {
								data = new EpaymentXMLData(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (data == null) {
							showToast("网络连接失败，请稍后再试");
							return;
						}
						// Also kept in mEXMLData so subclasses can read it later.
						mEXMLData = data;
						handleResult(mEXMLData);
					}
				});
		// When false, the user cannot dismiss the wait dialog to drop the reply.
		task.setCancelable(cancelable);
		task.execute();
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty one.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	protected abstract void handleResult(EpaymentXMLData xmlData);

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToastInfo(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	protected void initTitle(int resId) {
		((TextView) findViewById(R.id.tv_title)).setText(resId);
	}

	protected void initTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	/**
	 * Shows the cached instruction ("intro", as the home stores it) whose code is given; nothing
	 * when there is none.
	 */
	protected void initNotice(String code) {
		String intro = mSettings.getString("intro", "");
		// A blank cache means no instructions were stored, so no dialog is shown.
		if (StringUtils.isBlank(intro)) {
			return;
		}
		IntroduceResponse response = new IntroduceResponse();
		try {
			response.parseResponse(intro);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		if (response.getList() == null) {
			return;
		}
		for (int i = 0; i < response.getList().size(); i++) {
			NoticeInfo info = response.getList().get(i);
			// Only the first instruction that has this code and non-blank text is shown; code must
			// not be null.
			if (code.equals(info.getCode()) && !StringUtils.isBlank(info.getContent())) {
				new AlertDialog.Builder(this).setTitle(R.string.hint_info).setMessage(info.getContent())
						.setPositiveButton(R.string.button_ok, null).show();
				return;
			}
		}
	}

	protected void clear() {
		params.clear();
	}
}
