/*
 * Lazily builds one shared forwarder for the WisePadController. getInstallEmvseipe records the
 * caller's listener and creates the static controller once. The Bluetooth callbacks update the
 * static isConntectedBlue flag before handing each event to the latest caller.
 */
package com.vallanor.impay.swiper;

import java.util.List;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.wisepad.WisePadController;

/**
 * Holds the one Bluetooth MPOS reader controller and hands its events to the screen that asked
 * last. isConntectedBlue is true between a Bluetooth connect and the following disconnect.
 */
public class MyMposEmvswipeLister implements WisePadController.WisePadControllerListener {
	private static MyMposEmvswipeLister install;
	public static WisePadController wisePadController;
	public static boolean isConntectedBlue = false;
	private CMbosSwiperStateListener listener;

	public static MyMposEmvswipeLister getInstall() {
		if (install == null) {
			install = new MyMposEmvswipeLister();
		}
		return install;
	}

	/**
	 * Only a null controller is replaced, so later calls change just the listener.
	 */
	public void getInstallEmvseipe(Context context, CMbosSwiperStateListener listener) {
		this.listener = listener;
		if (wisePadController == null) {
			wisePadController = new WisePadController(context, this);
		}
	}

	/**
	 * List refreshes and scan stops leave isConntectedBlue unchanged.
	 */
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices) {
		listener.onBTv2DeviceListRefresh(devices);
	}

	public void onBTv2Connected(BluetoothDevice bluetoothDevice) {
		// The flag is set before the listener runs, so the screen's callback can read the
		// connected state.
		isConntectedBlue = true;
		listener.onBTv2Connected(bluetoothDevice);
	}

	public void onBTv2Disconnected() {
		isConntectedBlue = false;
		listener.onBTv2Disconnected();
	}

	public void onBTv2ScanStopped() {
		listener.onBTv2ScanStopped();
	}

	public void onBTv4DeviceListRefresh(List<BluetoothDevice> devices) {
		listener.onBTv4DeviceListRefresh(devices);
	}

	/**
	 * v4 connect and disconnect share the same flag as v2, so it does not record which generation
	 * is connected.
	 */
	public void onBTv4Connected() {
		isConntectedBlue = true;
		listener.onBTv4Connected();
	}

	public void onBTv4Disconnected() {
		isConntectedBlue = false;
		listener.onBTv4Disconnected();
	}

	public void onBTv4ScanStopped() {
		listener.onBTv4ScanStopped();
	}
}
