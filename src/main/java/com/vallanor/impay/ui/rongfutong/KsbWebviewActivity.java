package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.score.LessionWebView;

/**
 * Shows the page at the "url" extra under a title bar holding the "title" extra.
 */
public class KsbWebviewActivity extends Activity {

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
		LessionWebView webView = new LessionWebView(this);
		layout.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(layout);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
