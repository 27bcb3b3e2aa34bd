/*
 * Two callbacks a screen implements to hear when the F2f reader is plugged or unplugged.
 */
package com.vallanor.impay.swiper;

/**
 * Callbacks of the F2f audio reader (CSwiperController), handed on by MyF2fEmvswipeLister.
 */
public interface CF2fSwiperStateListener {

	public void onF2fDevicePlugged();

	public void onF2fDeviceUnplugged();
}
