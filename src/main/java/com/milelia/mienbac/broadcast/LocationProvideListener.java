/*
 * Listens for the system broadcast sent when location providers change. It reads and logs whether
 * network and GPS location are enabled. If GPS is on at that moment, it posts "TURN_ON_LOCATION"
 * on the RxBus so that subscribers can react.
 */
package com.milelia.mienbac.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.milelia.mienbac.control.RxBus;

public class LocationProvideListener extends BroadcastReceiver {
    private static final String TAG = "WALL:";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().matches("android.location.PROVIDERS_CHANGED")){
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.d(TAG,"IsNetwork = " + (isNetwork?"true":"false"));
            Log.d(TAG,"IsGPS = " + (isGPS?"true":"false"));
            // Only the GPS state decides the outcome. A change that leaves only network location
            // on, or that turns GPS off, posts nothing.
            if(isGPS){
                RxBus.getInstance().post("TURN_ON_LOCATION");
            }
        }
    }
}
