package com.milelia.mienbac.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.milelia.mienbac.R;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.base.WebViewClientDontTouch;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.utils.Var;

/**
 * Shows the cloud satellite page at Var.LINK_WEATHER_CLOUD in a WebView.
 */
public class ViewCloudStatelite extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_cloud_statelite);
		Controller.setActivitySave(this);

		WebView webView = (WebView) findViewById(R.id.webviewCloudStatelite);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientDontTouch());
		webView.loadUrl(Var.LINK_WEATHER_CLOUD);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Controller.setActivitySave(this);
	}
}
