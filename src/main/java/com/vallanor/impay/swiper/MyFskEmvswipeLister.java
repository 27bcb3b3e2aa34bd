/*
 * Lazily builds one shared forwarder; getInstallFskswiper records the caller's listener and
 * creates the static CommandController only when the field is null. Plug and unplug events go to
 * the latest caller as OnFskDevicePlug and OnFskDeviceUnPlug.
 */
package com.vallanor.impay.swiper;

import android.content.Context;

import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandStateChangedListener;

/**
 * Holds the FSK audio reader controller and hands its events to the screen that asked last.
 * The screen clears commandtest when the reader is unplugged, so the next check makes a new one.
 */
public class MyFskEmvswipeLister implements CommandStateChangedListener {
	private static MyFskEmvswipeLister install;
	public static CommandController commandtest;
	private CFskSwiperStateListener listener;

	public static MyFskEmvswipeLister getInstall() {
		if (install == null) {
			install = new MyFskEmvswipeLister();
		}
		return install;
	}

	public void getInstallFskswiper(Context context, CFskSwiperStateListener listener) {
		this.listener = listener;
		// A controller that already exists keeps its first Context until commandtest is set to
		// null.
		if (commandtest == null) {
			commandtest = new CommandController(context, this);
		}
	}

	public void onDevicePlugged() {
		listener.OnFskDevicePlug();
	}

	public void onDeviceUnplugged() {
		listener.OnFskDeviceUnPlug();
	}
}
