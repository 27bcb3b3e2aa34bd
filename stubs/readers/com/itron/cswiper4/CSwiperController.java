// Stand-in for the vendor's device SDK (itron F2f audio card reader): no device is driven.
// A test attaches a reader with attach(ksn) and plugs or unplugs it with plug()/unplug().
package com.itron.cswiper4;

import android.content.Context;

public class CSwiperController {
	private static String attachedKsn = null;
	private final CSwiperStateChangedListener listener;

	public CSwiperController(Context context, CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	/** A reader with this KSN is in the audio jack (test call). */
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

	/** Blocks like the device would; the KSN of the attached reader, null without one. */
	public String getKSN() {
		return attachedKsn;
	}

	public void resetCSwiper() {
	}

	public void deleteCSwiper() {
	}
}
