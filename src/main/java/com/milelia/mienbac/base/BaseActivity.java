package com.milelia.mienbac.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompat activity with the app's action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
