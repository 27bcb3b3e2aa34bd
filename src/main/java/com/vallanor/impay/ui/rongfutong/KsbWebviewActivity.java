/*
 * Builds a LessionWebView, places it under a title bar made from the "title" extra, then loads the
 * "url" extra. setContentUnderTitle is shared with WaitToReleaseActivity.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
		LessionWebView webView = new LessionWebView(this);
		setContentUnderTitle(this, webView);
		// Loading comes after setContentView, once the view is attached to the layout.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/** Shows content under a title bar holding the activity's "title" extra. */
	static void setContentUnderTitle(Activity activity, View content) {
		// Takes the title from the given activity's own intent, so each caller must launch its
		// activity with a "title" extra.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv_title = new TextView(activity);
		tv_title.setText(activity.getIntent().getStringExtra("title"));
		tv_title.setTextSize(20);
		tv_title.setGravity(Gravity.CENTER);
		layout.addView(tv_title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Added after the WRAP_CONTENT title in a vertical layout, the MATCH_PARENT content fills
		// the space below the title.
		layout.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		activity.setContentView(layout);
	}
}
