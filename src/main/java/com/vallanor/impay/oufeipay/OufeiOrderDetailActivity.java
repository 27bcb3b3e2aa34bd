package com.vallanor.impay.oufeipay;

import android.app.Activity;

// Opened with the extras its caller gives; the screen itself is beyond this part of the program.
public class OufeiOrderDetailActivity extends Activity {}
