package com.vallanor.impay.giftbag;

import android.app.Activity;

// Opened with the extras its caller gives; the screen itself is beyond this part of the program.
public class GiftBagHomeAcivity extends Activity {}
