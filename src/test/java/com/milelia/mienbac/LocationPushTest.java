/*
 * Checks under Robolectric that MainActivity locates the user and that FirebaseMsgService turns
 * pushes into notifications. setUp turns both location providers off, so an activity built at once
 * has no location. placeAt then enables GPS with a fixed last known location and makes the
 * shadowed Geocoder return one chosen address line. The location tests read back what the activity
 * saved in default SharedPreferences and what it displays.
 */
package com.milelia.mienbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.milelia.mienbac.firebase.FirebaseMsgService;
import com.milelia.mienbac.model.MileLiaMienBacModel;
import com.milelia.mienbac.view.MainActivity;
import com.milelia.mienbac.view.ViewBanTinMileLiaNguyHiem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Locating the user, and push notifications. */
@Config(shadows = LocationPushTest.ShadowGivenGeocoder.class)
public class LocationPushTest extends AppTest {
    /** The geocoder of the device: it answers with the address that the test gives. */
    @Implements(Geocoder.class)
    public static class ShadowGivenGeocoder {
        /**
         * Every Geocoder shares this list and nothing resets it, so it keeps the last address
         * placeAt set.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so any lookup yields this same list.
            return addresses;
        }
    }

    private Application app;
    private SharedPreferences pre;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pre = PreferenceManager.getDefaultSharedPreferences(app);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no provider on, building MainActivity shows the dialog asking to turn location on,
        // as the first test checks.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** GPS on, at a last known location whose address the geocoder gives as addressLine. */
    private void placeAt(String addressLine) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.48);
        location.setLongitude(103.97);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(new Locale("vi"));
        address.setAddressLine(0, addressLine);
        ShadowGivenGeocoder.addresses = Collections.singletonList(address);
    }

    @Test
    public void turningOnGpsLocatesSavesRegionAndRefreshesAddressAndBulletin() throws Exception {
        MileLiaMienBacModel bulletin = new MileLiaMienBacModel();
        bulletin.setHtml("Lũ quét vùng núi");
        // Written before the activity starts, under the path the test pairs with region index 1.
        FirebaseDatabase.getInstance().getReference("data/data1").setValue(bulletin);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.banCanBatDinhViDeLayDiaChi),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        placeAt("Sa Pa, Lào Cai, Việt Nam");
        // This broadcast is the test's only signal that GPS came on after setup.
        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        final TextView address = main.findViewById(R.id.txtAddress);
        waitFor(() -> address.getText().toString().equals("Địa chỉ: Sa Pa, Lào Cai, Việt Nam"));
        // An address in Lào Cai is expected to select region index 1.
        assertEquals(1, pre.getInt("SETTING_LOCATION_INDEX_INT", -1));
        // Coordinates are saved as the raw bits of the double in a long, so they are read back
        // with longBitsToDouble.
        assertEquals(22.48, Double.longBitsToDouble(pre.getLong("LOCATION_LAT_DOUBLE", 0)), 1e-9);
        assertEquals(103.97, Double.longBitsToDouble(pre.getLong("LOCATION_LONG_DOUBLE", 0)), 1e-9);
        final WebView html = main.findViewById(R.id.webviewHtml);
        // The stub database posts each delivery to the main looper, so the test waits for the
        // WebView content rather than reading it at once.
        waitFor(() -> shadowOf(html).getLastLoadDataWithBaseURL() != null
                && shadowOf(html).getLastLoadDataWithBaseURL().data.equals("Lũ quét vùng núi"));
        // The bulletin of the region left behind no longer reaches the screen.
        bulletin.setHtml("Rét đậm vùng 0");
        // setValue turned the model into a map at write time, so reusing the object leaves
        // data/data1 unchanged.
        FirebaseDatabase.getInstance().getReference("data/data0").setValue(bulletin);
        // Idling runs every posted delivery, so a listener still on data/data0 would have reloaded
        // the WebView before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lũ quét vùng núi", shadowOf(html).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void addressInNoProvinceKeepsRegionIndex() {
        // A region chosen earlier must survive an address that names no province.
        pre.edit().putInt("SETTING_LOCATION_INDEX_INT", 3).commit();
        placeAt("Vientiane, Laos");
        // No broadcast is sent: GPS is already on when the activity starts, so it locates during
        // setup.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Vientiane, Laos", pre.getString("SETTING_LOCATION_ADDRESS_STRING", null));
        assertEquals(3, pre.getInt("SETTING_LOCATION_INDEX_INT", -1));
    }

    private static RemoteMessage message() {
        Bundle data = new Bundle();
        // The gcm.n keys form the notification part, and gcm.n.e set to 1 marks the message as
        // carrying one.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Cảnh báo");
        data.putString("gcm.n.body", "Bão số 5 vào Hải Phòng");
        return new RemoteMessage(data);
    }

    @Test
    public void pushBecomesNotificationOpeningBulletin() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must route the MESSAGING_EVENT action to FirebaseMsgService, and only the
        // first match is compared.
        assertEquals(FirebaseMsgService.class.getName(), app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        Robolectric.setupService(FirebaseMsgService.class).onMessageReceived(message());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Cảnh báo", shadowOf(notification).getContentTitle().toString());
        assertEquals("Bão số 5 vào Hải Phòng", shadowOf(notification).getContentText().toString());
        assertEquals(ViewBanTinMileLiaNguyHiem.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithoutNotificationPartOrWithSettingOffShowsNone() {
        Bundle dataOnly = new Bundle();
        // Without gcm.n keys the message has no notification part, so nothing should be shown.
        dataOnly.putString("khuVuc", "1");
        Robolectric.setupService(FirebaseMsgService.class).onMessageReceived(new RemoteMessage(dataOnly));
        // Then, with the setting off, even a message with a notification part must show nothing.
        pre.edit().putBoolean("SETTING_PUSH_NOTIFICATION_BOOL", false).commit();
        Robolectric.setupService(FirebaseMsgService.class).onMessageReceived(message());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
