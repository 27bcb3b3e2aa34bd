/*
 * Shows a LessionWebView full screen, loading the "url" extra. It also offers a static check of
 * the mobile network type.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.vallanor.impay.score.LessionWebView;

/**
 * Shows the film ticket page at the "url" extra.
 */
public class MoiveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LessionWebView webView = new LessionWebView(this);
		setContentView(webView);
		// A missing "url" extra passes null to loadUrl.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * True when the mobile network is a 3G or faster type, false for 2G and unknown types.
	 */
	public static boolean isFastMobileNetwork(Context context) {
		// Needs a Context only to reach the telephony system service.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the listed UMTS, EVDO, HSPA, eHRPD, TD-SCDMA, LTE and NR types return true. GPRS,
		// EDGE, CDMA, 1xRTT, IDEN, UNKNOWN and any unlisted newer constant fall to default and
		// give false.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return true;
		default:
			return false;
		}
	}
}
