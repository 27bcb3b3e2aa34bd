// Stand-in for the vendor's device SDK (Riyu audio card reader): no device is driven.
package com.riyu.swiper;

public class SwiperController {
	/** Stops a swipe that is waiting for a card; none is ever started here. */
	public void stopSwipe() {
	}
}
