/*
 * A WebView that runs JavaScript, allows DOM storage and file access, and lays its own status
 * views over the page. The WebViewClient records the failing URL and covers the page with an error
 * TextView. The WebChromeClient shows a thin horizontal progress bar while loading. When a load
 * reaches 100 it hides the bar, and it removes the error view when the finished URL differs from
 * the failed one. Both overlay views are created lazily on first need and then reused.
 */
package com.vallanor.impay.score;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallanor.impay.ui.lfb.R;

@SuppressLint("SetJavaScriptEnabled")
public class LessionWebView extends WebView{
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Written by the WebViewClient and read by the WebChromeClient, so a later successful page can
	 * be told apart from the one that failed.
	 */
	private String failingUrl;
	public LessionWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public LessionWebView (Context context)  { 
        super(context); 
        init(context);
    }
	@SuppressLint("SetJavaScriptEnabled")
	private void init(final Context  context) {
		getSettings().setJavaScriptEnabled(true) ;      
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAllowFileAccess(true);
		setWebViewClient(new WebViewClient(){
			//处理加载失败
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Remembered so that a load finishing at this same URL keeps the error view, while
				// a different URL clears it.
				LessionWebView.this.failingUrl = failingUrl;
				// Built only once. Later failures reuse the same TextView instead of creating
				// another.
				if(textView==null){
					textView = new TextView(context);
					textView.setText("网络连接错误,请稍后重试!");
					textView.setTextSize(18);
					textView.setBackgroundColor(context.getResources().getColor(R.color.WHITE));
					textView.setGravity(Gravity.CENTER);
				}
				// The error view fills the whole WebView and sits above the page content.
				view.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			};
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					// 网页加载完成
					if(failingUrl!=null&&!failingUrl.equals(view.getUrl())){
						 view.removeView(textView);
					}
					// Null means no partial progress was ever reported, so no bar exists to hide.
					if(progressBar!=null)
						progressBar.setVisibility(View.GONE);
				} else {
					if(progressBar==null){
						// Created on the first report below 100, for example at 10, so a page that
						// reports 100 right away never creates a bar.
						progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
						progressBar.setMax(100);
						progressBar.setProgress(0);
						// Full width and 7 pixels high, laid along the top of the web content.
						addView(progressBar, LayoutParams.MATCH_PARENT, 7);
					}
					if(!progressBar.isShown())
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				} 
			};
			});
	}
	
}
