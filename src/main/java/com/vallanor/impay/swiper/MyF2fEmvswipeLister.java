/*
 * Lazily builds one shared forwarder; getInstallF2fswiper records the caller's listener and
 * creates the static CSwiperController only when the field is null. Plug and unplug events are
 * renamed onto CF2fSwiperStateListener for the latest caller.
 */
package com.vallanor.impay.swiper;

import android.content.Context;

import com.itron.cswiper4.CSwiperController;
import com.itron.cswiper4.CSwiperStateChangedListener;

/**
 * Holds the F2f audio reader controller and hands its events to the screen that asked last.
 * The screen clears cSwiperController when the reader is unplugged, so the next check makes a new one.
 */
public class MyF2fEmvswipeLister implements CSwiperStateChangedListener {
	private static MyF2fEmvswipeLister install;
	public static CSwiperController cSwiperController;
	private CF2fSwiperStateListener listener;

	public static MyF2fEmvswipeLister getInstall() {
		if (install == null) {
			install = new MyF2fEmvswipeLister();
		}
		return install;
	}

	public void getInstallF2fswiper(Context context, CF2fSwiperStateListener listener) {
		this.listener = listener;
		// A controller that already exists keeps the Context it was built with until the static
		// field is set to null.
		if (cSwiperController == null) {
			cSwiperController = new CSwiperController(context, this);
		}
	}

	public void onDevicePlugged() {
		listener.onF2fDevicePlugged();
	}

	public void onDeviceUnplugged() {
		listener.onF2fDeviceUnplugged();
	}
}
