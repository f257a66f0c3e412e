package com.milelia.mienbac.view;

import android.os.Bundle;

import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.control.Controller;

/**
 * Launcher: hands over to Controller, which opens MainActivity.
 */
public class StartActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Controller.setActivitySave(this);
		Controller.getInstance().runFirst();
		finish();
	}
}
