/*
 * Two callbacks a screen implements to hear the FSK reader plugged or unplugged.
 */
package com.vallanor.impay.swiper;

/**
 * Callbacks of the FSK audio reader (CommandController), handed on by MyFskEmvswipeLister.
 */
public interface CFskSwiperStateListener {

	public void OnFskDevicePlug();

	public void OnFskDeviceUnPlug();
}
