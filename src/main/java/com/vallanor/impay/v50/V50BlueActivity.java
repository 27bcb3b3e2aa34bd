package com.vallanor.impay.v50;

import android.app.Activity;

// Opened with the extras its caller gives; the screen itself is beyond this part of the program.
public class V50BlueActivity extends Activity {}
