// Stand-in for the vendor's device SDK (BBPOS EMV audio card reader): no device is driven.
// A test attaches a reader with attach(ksn) and plugs or unplugs it with plug()/unplug().
package com.bbpos.emvswipe;

import java.util.Hashtable;

import android.content.Context;
import android.os.Handler;

public class EmvSwipeController {
	private static String attachedKsn = null;
	private final EmvSwipeControllerListener listener;
	private final Handler handler;

	public interface EmvSwipeControllerListener {
		public void onDevicePlugged();

		public void onDeviceUnplugged();

		public void onReturnKsn(Hashtable<String, String> ksnTable);

		public void onError(Error errorState);
	}

	public enum Error { NO_DEVICE }

	/**
	 * These enums have no constants in this stub, unlike the BBPOS SDK, whose enums list the
	 * reader's states and results.
	 */
	public enum BatteryStatus {}

	public enum DisplayText {}

	public enum TransactionResult {}

	public enum CheckCardResult {}

	public enum CheckCardMode {}

	public enum StartEmvResult {}

	public enum NfcDataExchangeStatus {}

	public enum TerminalSettingStatus {}

	public enum AutoConfigError {}

	public EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
		this.listener = listener;
		this.handler = new Handler(context.getMainLooper());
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

	/** The answer comes later on the main thread: onReturnKsn with "emvKsn", or onError without a reader. */
	public void getKsn() {
		final String ksn = attachedKsn;
		handler.post(new Runnable() {
			public void run() {
				if (ksn == null) {
					listener.onError(Error.NO_DEVICE);
				} else {
					Hashtable<String, String> table = new Hashtable<String, String>();
					table.put("emvKsn", ksn);
					listener.onReturnKsn(table);
				}
			}
		});
	}
}
