/*
 * Hosts a LessionWebView that loads the "url" extra and exposes a JavaScript bridge named "yjpay"
 * to the page. goScore closes the screen, getUserInfo calls the page's getUserInfoBack with a JSON
 * of city, bound phone and network type, and makeOrder starts a points-exchange payment. When that
 * payment's result reaches handleResult, it reports the status to the updateInfo endpoint. The
 * reply is parsed by getPayStatusResult, which opens ScoreConfimDialogActivity. A
 * "com.empay.impay.SCORE_FINISH" broadcast closes the activity; the receiver is registered in
 * initUI and unregistered in onDestroy.
 */
package com.vallanor.impay.score;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.laterpay.GeneralAsyncTask;
import com.vallanor.impay.ui.lfb.R;
import com.vallanor.impay.ui.rongfutong.MoiveActivity;
import org.apache.commons.lang.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineClassCheckActivity extends BaseActivity {
	private static String orderId = "";
	/**
	 * Codes returned by getNetWorkType and matched in initUI to choose the netWorkState text.
	 */
	public int NETWORKTYPE_INVALID = 0;
	public int NETWORKTYPE_WAP = 1;
	public int NETWORKTYPE_2G = 2;
	public int NETWORKTYPE_3G = 3;
	public int NETWORKTYPE_WIFI = 4;
	private GeneralAsyncTask asyncTask;
	private int netWorkType = NETWORKTYPE_3G;
	private LessionWebView  webView;
	public FinishSelfReceiver finishReceiver;
	
	/**
	 * Created on the main thread. Bridge methods are called on a WebView background thread, so
	 * they post their work here to touch views or finish.
	 */
	private Handler mHandler=new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initNetwork();

	}

	public void initUI() {

		webView = new LessionWebView(this);
		setContentView(webView);
		
		String url = getIntent().getStringExtra("url");
		// 获取网络信息
		netWorkType = getNetWorkType();

		// Built once per initUI, so the network state sent to the page is taken at creation and
		// not refreshed later.
		final JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("location", Constants.CITY_NAME);
			jsonObject.put("userName", mSettings.getString("BINDPHONENUM", ""));

			if (netWorkType == NETWORKTYPE_2G) {
				jsonObject.put("netWorkState", "2G");
			} else if (netWorkType == NETWORKTYPE_3G) {
				jsonObject.put("netWorkState", "3G");
			} else if (netWorkType == NETWORKTYPE_WIFI) {
				jsonObject.put("netWorkState", "WIFI");
			} else {
				jsonObject.put("netWorkState", "3G");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void goScore() {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});

			}

			@JavascriptInterface
			public void getUserInfo() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						System.out.println(jsonObject.toString());
						// The JSON text is placed inside single quotes in a javascript: URL, so it
						// reaches getUserInfoBack as one string argument.
						webView.loadUrl("javascript:getUserInfoBack('"
								+ jsonObject.toString() + "')");
						System.out.println(jsonObject);
					}
				});
			}

			@SuppressWarnings("unused")
			@JavascriptInterface
			public void makeOrder(final String order) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						System.out.println(order);
						
						// order must have the form "id|amount"; see splitResult.
						String [] orderStr=splitResult(order);
						

						// This marker is what makes handleResult treat the next result as a points
						// exchange.
						payInfo.setDoAction("PointsExchange");
						payInfo.setOrderId(orderStr[0]);
						payInfo.setOrderRemark(orderStr[1]);
						
						AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
						AddHashMap("orderId", payInfo.getOrderId());
						AddHashMap("orderAmt", payInfo.getOrderRemark());
						AddHashMap("merchantId",
								"0014000007");
						AddHashMap("productId" ,
								"0000000000");

						// Sends the collected parameters, titled with the score_kouchu string; the
						// reply comes back through handleResult.
						startAction(getResources().getString(
								R.string.score_kouchu), true);

					}
				});

			}

		}, "yjpay");

		// Loaded after the bridge is added, so scripts on the first page can already call yjpay.
		webView.loadUrl(url);
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.empay.impay.SCORE_FINISH");
		finishReceiver=new FinishSelfReceiver();
		registerReceiver(finishReceiver,intentFilter);

	}
	/**
	 * Splits at the first "|" and pads the amount with "00000" in front and "00" behind. For
	 * example "123|45" gives ["123", "000004500"]. Text after a second "|" stays in the amount.
	 * Input with no "|" makes indexOf return -1, and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public String[] splitResult(String order)
	{
		String [] splitStr={order.substring(0,order.indexOf("|")),"00000"+order.substring(order.indexOf("|")+1,order.length())+"00"};
		return splitStr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back moves back through web history while there is any. Only the first, non-repeated
		// press counts; otherwise normal back handling applies.
		if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 获得当前网络类型：WAP、2G、3G、WIFI
	 */
	public int getNetWorkType() {
		// No network, or one that is not connected, gives INVALID. WIFI gives WIFI. MOBILE with a
		// proxy host gives WAP. MOBILE without one gives 3G or 2G, depending on
		// MoiveActivity.isFastMobileNetwork. Any other type keeps the 3G default.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		int mNetWorkType = NETWORKTYPE_3G;
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				mNetWorkType = StringUtils.isBlank(proxyHost) ? (MoiveActivity
						.isFastMobileNetwork(this) ? NETWORKTYPE_3G
						: NETWORKTYPE_2G) : NETWORKTYPE_WAP;
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}
		return mNetWorkType;
	}


	@Override
	protected void handleResult(EpaymentXMLData epaymentXMLData) {
		// Only results of the points exchange started by makeOrder are handled here.
		if (payInfo.getDoAction().equals("PointsExchange")) {
			int opt;
			// The result "0000" maps to status 1 and anything else to 2, giving for example
			// updateInfo?orderId=X&status=1.
			if (epaymentXMLData.getResultValue().equals("0000")) {
				opt = 1;
			}
			else
			{
				opt = 2;
			}
	
			String path =Constants.NEWS_URL + "updateInfo?orderId=" + epaymentXMLData.getOrderId()
					+ "&status=" + opt;
			asyncTask = new GeneralAsyncTask(this, GeneralAsyncTask.TASKTYPE.GET, null,
					path , null, new GeneralAsyncTask.ICallback() {
				@Override
				public void onCallback(final String result) {
					
						System.out.println("--->result " + result);
						// A null reply ends the flow with no dialog shown.
						if (null != result) {
						
						getPayStatusResult(result);
						
					}
					
				}
				});
	
	asyncTask.setTaskHideProgressDialog(true);
	asyncTask.execute();
	}

}



/**
 * Needs every key listed below. A missing key or bad JSON is caught and ignored, so no
 * confirmation screen opens.
 */
public void getPayStatusResult(String payResult) {
	try {
	
		JSONObject payResultMap = new JSONObject(payResult);

		String code = payResultMap.getString("code");

		String message = payResultMap.getString("message");

		String orderId = payResultMap.getString("orderId");

		String status = payResultMap.getString("status");

		String pnumber = payResultMap.getString("pnumber");

		String lessonTime = payResultMap.getString("lessonTime");

		String lessonAddr = payResultMap.getString("lessonAddr");
		
		String lessonName = payResultMap.getString("lessonName");
		
		PayStatus payStatus = new PayStatus(code,message,orderId,status
				,pnumber,lessonTime,lessonAddr,lessonName);
		
		// PayStatus is passed as an Intent extra, so it must be Serializable or Parcelable.
		startActivity(new Intent(this , 
				ScoreConfimDialogActivity.class).putExtra("payStatus" ,
						payStatus));

	} catch (Exception e) {

	}

}


	/**
	 * Shows a simple notice with a single button that only dismisses it.
	 */
	public void showDialog(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initUI; without it the receiver would outlive the
		// activity.
		unregisterReceiver(finishReceiver);
	}
	
	private class FinishSelfReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this activity when another component broadcasts the score-finish action.
			if(intent.getAction().equals("com.empay.impay.SCORE_FINISH"))
			{
				OnlineClassCheckActivity.this.finish();
			}
			
		}
		
	}
}
