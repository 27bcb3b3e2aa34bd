// Stand-in for the vendor's device SDK (BBPOS WisePad Bluetooth reader): no device is driven.
// Scans list the Bluetooth adapter's bonded devices (a test sets them with ShadowBluetoothAdapter);
// connecting always succeeds, and disconnect() (test call) drops the link.
package com.bbpos.wisepad;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class WisePadController {
	private final WisePadControllerListener listener;
	private final Handler handler;
	private boolean connectedV4 = false;

	public interface WisePadControllerListener {
		public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices);

		public void onBTv2Connected(BluetoothDevice bluetoothDevice);

		public void onBTv2Disconnected();

		public void onBTv2ScanStopped();

		public void onBTv4DeviceListRefresh(List<BluetoothDevice> devices);

		public void onBTv4Connected();

		public void onBTv4Disconnected();

		public void onBTv4ScanStopped();
	}

	public enum BatteryStatus {}

	public enum Error {}

	public enum DisplayText {}

	public enum CheckCardResult {}

	public enum TransactionResult {}

	public enum PrintResult {}

	public WisePadController(Context context, WisePadControllerListener listener) {
		this.listener = listener;
		this.handler = new Handler(context.getMainLooper());
	}

	/** The bonded devices whose name starts with one of the names. */
	private List<BluetoothDevice> findDevices(String[] names) {
		List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		Set<BluetoothDevice> bonded = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if (bonded == null) {
			return devices;
		}
		for (BluetoothDevice device : bonded) {
			String name = device.getName();
			for (int i = 0; name != null && i < names.length; i++) {
				if (name.startsWith(names[i])) {
					devices.add(device);
					break;
				}
			}
		}
		return devices;
	}

	/**
	 * The timeout is ignored in this stub, and one list is posted with no later onBTv2ScanStopped,
	 * unlike the SDK, where the timeout bounds the scan.
	 */
	public void scanBTv2(String[] names, int timeout) {
		final List<BluetoothDevice> devices = findDevices(names);
		handler.post(new Runnable() {
			public void run() {
				listener.onBTv2DeviceListRefresh(devices);
			}
		});
	}

	/**
	 * The timeout is ignored here too.
	 */
	public void scanBTv4(String[] names, int timeout) {
		final List<BluetoothDevice> devices = findDevices(names);
		handler.post(new Runnable() {
			public void run() {
				listener.onBTv4DeviceListRefresh(devices);
			}
		});
	}

	public void stopScanBTv2() {
		listener.onBTv2ScanStopped();
	}

	public void stopScanBTv4() {
		listener.onBTv4ScanStopped();
	}

	public void startBTv2(final BluetoothDevice device) {
		connectedV4 = false;
		handler.post(new Runnable() {
			public void run() {
				listener.onBTv2Connected(device);
			}
		});
	}

	public void connectBTv4(BluetoothDevice device) {
		connectedV4 = true;
		handler.post(new Runnable() {
			public void run() {
				listener.onBTv4Connected();
			}
		});
	}

	/** The connected reader goes away (test call). */
	public void disconnect() {
		if (connectedV4) {
			listener.onBTv4Disconnected();
		} else {
			listener.onBTv2Disconnected();
		}
	}
}
