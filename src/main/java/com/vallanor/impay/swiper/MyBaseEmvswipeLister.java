/*
 * Lazily builds one shared listener object; getInstallEmvseipe stores the caller's listener and
 * creates the static EmvSwipeController once, with this object as its listener. Later calls only
 * swap the listener, so events always go to the most recent caller.
 */
package com.vallanor.impay.swiper;

import java.util.Hashtable;

import android.content.Context;

import com.bbpos.emvswipe.EmvSwipeController;

/**
 * Holds the one EMV audio reader controller and hands its events to the screen that asked last.
 */
public class MyBaseEmvswipeLister implements EmvSwipeController.EmvSwipeControllerListener {
	private static MyBaseEmvswipeLister install;
	public static EmvSwipeController emvSwipeController;
	private CMySwiperStateListener listener;

	public static MyBaseEmvswipeLister getInstall() {
		if (install == null) {
			install = new MyBaseEmvswipeLister();
		}
		return install;
	}

	/**
	 * Must run before the controller raises events, because each forwarding method calls listener
	 * directly.
	 */
	public void getInstallEmvseipe(Context context, CMySwiperStateListener listener) {
		this.listener = listener;
		// Only a null controller is replaced, so the Context passed first stays with the
		// controller.
		if (emvSwipeController == null) {
			emvSwipeController = new EmvSwipeController(context, this);
		}
	}

	public void onDevicePlugged() {
		listener.onDevicePlugged();
	}

	public void onDeviceUnplugged() {
		listener.onDeviceUnplugged();
	}

	public void onReturnKsn(Hashtable<String, String> ksnTable) {
		listener.onReturnKsn(ksnTable);
	}

	public void onError(EmvSwipeController.Error errorState) {
		listener.onError(errorState);
	}
}
