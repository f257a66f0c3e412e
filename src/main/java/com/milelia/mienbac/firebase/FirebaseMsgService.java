package com.milelia.mienbac.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milelia.mienbac.R;
import com.milelia.mienbac.utils.UtilSharedPre;
import com.milelia.mienbac.view.ViewBanTinMileLiaNguyHiem;

public class FirebaseMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Pushes are shown unless the user turned them off. The value defaults to true when the
        // setting has never been saved. A data-only message has no notification part to show.
        if(UtilSharedPre.loadBoolean(getApplicationContext(),"SETTING_PUSH_NOTIFICATION_BOOL",true) && remoteMessage.getNotification() != null) {
            createNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }
    // Shows the pushed message as a notification that opens the severe weather bulletin screen
    private void createNotification(String title,String msg){
        Intent intent = new Intent(this,ViewBanTinMileLiaNguyHiem.class);
        // If the bulletin screen is already in the task, the activities above it are cleared
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap picture = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_iconmienbac);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_iconmienbac)
                .setLargeIcon(picture)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is fixed, so a new push replaces the previous notification instead of
        // adding another one.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
