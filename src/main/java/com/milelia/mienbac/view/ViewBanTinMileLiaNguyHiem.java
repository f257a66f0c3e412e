package com.milelia.mienbac.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.milelia.mienbac.R;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.base.WebViewClientDontTouch;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.model.MileLiaMienBacModel;
import com.milelia.mienbac.utils.UtilSharedPre;

/**
 * The danger-weather bulletin of the saved region (data/data&lt;SETTING_LOCATION_INDEX_INT&gt;), kept
 * up to date while the screen is open.
 */
public class ViewBanTinMileLiaNguyHiem extends BaseActivity {
	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_ban_tin_nguy_hiem);
		Controller.setActivitySave(this);

		mWebView = (WebView) findViewById(R.id.webviewHtml);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClientDontTouch());
		FirebaseDatabase.getInstance().getReference("data/data" + UtilSharedPre.loadInt(this, "SETTING_LOCATION_INDEX_INT", 0))
				.addValueEventListener(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						MileLiaMienBacModel mileLiaMienBacModel = dataSnapshot.getValue(MileLiaMienBacModel.class);
						// A missing node keeps what the page showed before.
						if (mileLiaMienBacModel != null)
							mWebView.loadDataWithBaseURL(null, mileLiaMienBacModel.getHtml(), "text/html", "UTF-8", null);
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
						Controller.getInstance().log("The read failed: " + databaseError.getCode());
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Controller.setActivitySave(this);
	}
}
