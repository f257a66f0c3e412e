/*
 * Opens the page at Var.LINK_WEATHER_WIND in a WebView with JavaScript enabled and a
 * WebViewClientDontTouch client, and registers the activity with the controller on create and on
 * resume.
 */
package com.milelia.mienbac.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.milelia.mienbac.R;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.base.WebViewClientDontTouch;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.utils.Var;

public class ViewWindStatelite extends BaseActivity {
	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_wind_statelite);

		Controller.setActivitySave(this);
		mWebView = (WebView) findViewById(R.id.webviewWindStatelite);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClientDontTouch());
		mWebView.loadUrl(Var.LINK_WEATHER_WIND);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the activity again on return, as the list screens do.
		Controller.setActivitySave(this);
	}

}
