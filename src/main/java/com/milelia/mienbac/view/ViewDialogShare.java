package com.milelia.mienbac.view;

import android.content.Intent;
import android.os.Bundle;

import com.milelia.mienbac.R;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.control.Controller;

/**
 * Shares the text of extra "data" through the system share sheet, then closes.
 */
public class ViewDialogShare extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Controller.setActivitySave(this);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("data"));
		startActivity(Intent.createChooser(intent, getString(R.string.chiaSe)));
		finish();
	}
}
