package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Says that the service named by the "title" extra is not released yet.
 */
public class WaitToReleaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv_title = new TextView(this);
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_title.setTextSize(20);
		tv_title.setGravity(Gravity.CENTER);
		layout.addView(tv_title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView tv_info = new TextView(this);
		tv_info.setText("该功能暂未开放,敬请期待");
		tv_info.setGravity(Gravity.CENTER);
		layout.addView(tv_info, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(layout);
	}
}
