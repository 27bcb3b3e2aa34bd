// Stand-in for the vendor's device SDK (itron FSK audio card reader): the controller's listener.
package com.itron.protol.android;

public interface CommandStateChangedListener {
	public void onDevicePlugged();

	public void onDeviceUnplugged();
}
