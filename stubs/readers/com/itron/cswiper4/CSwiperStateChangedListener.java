// Stand-in for the vendor's device SDK (itron F2f audio card reader): the controller's listener.
package com.itron.cswiper4;

public interface CSwiperStateChangedListener {
	public void onDevicePlugged();

	public void onDeviceUnplugged();
}
