/*
 * Declares an instance method addAds that takes a Context and a View.
 */
package com.milelia.mienbac.utils;

import android.content.Context;
import android.view.View;

public class UtilsAds {
    public void addAds(Context context, View view) {
    }

}
