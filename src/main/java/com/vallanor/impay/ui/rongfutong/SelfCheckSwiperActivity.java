package com.vallanor.impay.ui.rongfutong;

/**
 * The reader check under the other APPUSER names: the same screen, so device_ksn is shared.
 */
public class SelfCheckSwiperActivity extends SelfKsbCheckSwiperActivity {}
