// Stand-in for the vendor's device SDK (itron FSK audio card reader): no device is driven.
// A test attaches a reader with attach(ksn) and plugs or unplugs it with plug()/unplug().
package com.itron.protol.android;

import android.content.Context;

public class CommandController {
	private static String attachedKsn = null;
	private final CommandStateChangedListener listener;

	public CommandController(Context context, CommandStateChangedListener listener) {
		this.listener = listener;
	}

	/** A reader whose PSAM number is these hex digits is in the audio jack (test call). */
	public static void attach(String ksn) {
		attachedKsn = ksn;
	}

	/** No reader in the jack (test call). */
	public static void detach() {
		attachedKsn = null;
	}

	/** The reader is plugged in (test call). */
	public void plug() {
		listener.onDevicePlugged();
	}

	/** The reader is pulled out (test call). */
	public void unplug() {
		detach();
		listener.onDeviceUnplugged();
	}

	/** Blocks like the device would; the reader's PSAM number in BCD, null without a reader. */
	public CommandReturn getKSN() {
		String ksn = attachedKsn;
		if (ksn == null) {
			return null;
		}
		if (ksn.length() % 2 != 0) {
			ksn = "0" + ksn;
		}
		CommandReturn ret = new CommandReturn();
		ret.Return_PSAMNo = new byte[ksn.length() / 2];
		for (int i = 0; i < ret.Return_PSAMNo.length; i++) {
			ret.Return_PSAMNo[i] = (byte) Integer.parseInt(ksn.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	public void fskexit() {
	}
}
