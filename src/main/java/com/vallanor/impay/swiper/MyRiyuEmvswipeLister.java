/*
 * Static holder for the shared Riyu SwiperController; nothing here creates or clears it.
 */
package com.vallanor.impay.swiper;

import com.riyu.swiper.SwiperController;

/**
 * Holds the Riyu reader controller; the screens stop its swipe when they close.
 */
public class MyRiyuEmvswipeLister {
	public static SwiperController swiperCtrl;
}
