/*
 * Shows a fixed, centred notice under the title bar that KsbWebviewActivity.setContentUnderTitle
 * builds from the "title" extra.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Says that the service named by the "title" extra is not released yet.
 */
public class WaitToReleaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_info = new TextView(this);
		tv_info.setText("该功能暂未开放,敬请期待");
		tv_info.setGravity(Gravity.CENTER);
		KsbWebviewActivity.setContentUnderTitle(this, tv_info);
	}
}
