/*
 * On each ACTION_HEADSET_PLUG broadcast, sets the static flag from the "state" and "microphone"
 * extras; other actions leave it unchanged.
 */
package com.vallanor.impay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the headset jack: an audio card reader shows up as a headset with a microphone.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	/**
	 * True while a headset with a microphone is plugged in.
	 */
	public static boolean isCheckDevice = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			// A missing extra reads as 0, so the flag becomes false.
			isCheckDevice = intent.getIntExtra("state", 0) == 1
					&& intent.getIntExtra("microphone", 0) == 1;
		}
	}
}
