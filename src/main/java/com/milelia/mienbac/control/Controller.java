/*
 * Helper that screens call to show toasts, write log lines, and open other screens or dialogs.
 * Every call works through one activity that is held by a weak reference. An activity registers
 * itself with setActivitySave, and each later call builds its Intent or dialog from that activity
 * and starts it there. setActivitySave must therefore run before any other method. runFirst sets
 * the shared Firebase database reference and then opens MainActivity. Screens that need input get
 * it as Intent extras under fixed keys.
 */
package com.milelia.mienbac.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.milelia.mienbac.R;
import com.milelia.mienbac.model.WeatherNewsModel;
import com.milelia.mienbac.utils.Var;
import com.milelia.mienbac.view.MainActivity;
import com.milelia.mienbac.view.ViewBanTinMileLiaNguyHiem;
import com.milelia.mienbac.view.ViewCloudStatelite;
import com.milelia.mienbac.view.ViewCommentCommunicationActivity;
import com.milelia.mienbac.view.ViewDialogShare;
import com.milelia.mienbac.view.ViewPlayVideo;
import com.milelia.mienbac.view.ViewMileLiaVungMien;
import com.milelia.mienbac.view.ViewUploadActivity;
import com.milelia.mienbac.view.ViewWeatherNews;
import com.milelia.mienbac.view.ViewWindStatelite;

import java.lang.ref.WeakReference;

public class Controller {
    public static String TAG = "App:";
    private static Controller mInstance = null;

    // Held weakly, so a finished or rotated activity can still be collected.
    private static WeakReference<Activity> mActivitySave = new WeakReference<>(null);

    /**
     * Controller has no instance fields, so whichever instance is returned behaves the same way,
     * working only through the static saved activity.
     */
    public static Controller getInstance(){
        if(mInstance == null)
            return  new Controller();
        else
            return mInstance;
    }

    /**
     * Returns null once the saved activity has been collected, or when none was ever set.
     */
    public static Activity getActivitySave() {
        return mActivitySave.get();
    }

    /**
     * Replaces the previous reference. The last activity to call this is the one used by all later
     * toasts, dialogs and screen starts.
     */
    public static void setActivitySave(Activity mActivitySave) {
        Controller.mActivitySave = new WeakReference<>(mActivitySave);
    }

    public void toast(String txt){
        Toast.makeText(getActivitySave(),txt,Toast.LENGTH_SHORT).show();
    }

    public void toastResource(int id){
        Toast.makeText(getActivitySave(),getActivitySave().getResources().getString(id),Toast.LENGTH_SHORT).show();
    }

    public void log(String txt){
        Log.d(TAG,txt);
    }

    public void Snake(String txt){

    }

    public void runFirst(){
        // The database reference is set before MainActivity is started, so it is already in place
        // when that screen opens.
        Var.mDatabase = FirebaseDatabase.getInstance().getReference();

        Intent intent = new Intent(getActivitySave(),MainActivity.class);
        getActivitySave().startActivity(intent);
    }

    public void showMoreBanTinMileLiaNguyHiem() {
        Intent intent = new Intent(getActivitySave(),ViewBanTinMileLiaNguyHiem.class);
        getActivitySave().startActivity(intent);
    }

    public void showMoreMileLiaVungMien() {
        Intent intent = new Intent(getActivitySave(),ViewMileLiaVungMien.class);
        getActivitySave().startActivity(intent);
    }

    public void showMoreWeatherNews() {
        Intent intent = new Intent(getActivitySave(),ViewWeatherNews.class);
        getActivitySave().startActivity(intent);
    }

    public void showCloudStatelite() {
        Intent intent = new Intent(getActivitySave(),ViewCloudStatelite.class);
        getActivitySave().startActivity(intent);
    }

    public void showWindStatelite() {
        Intent intent = new Intent(getActivitySave(),ViewWindStatelite.class);
        getActivitySave().startActivity(intent);
    }

    public void showUpload() {
        Intent intent = new Intent(getActivitySave(),ViewUploadActivity.class);
        // The saved activity's onActivityResult receives request code 11 when the upload screen
        // returns.
        getActivitySave().startActivityForResult(intent,11);
    }

    public void showPlayVideo(WeatherNewsModel weatherNewsModel) {
        Intent intent = new Intent(getActivitySave(),ViewPlayVideo.class);
        Bundle bundle = new Bundle();
        // The model is stored as a Parcelable under the key "data", which the video screen must
        // read with the same key.
        bundle.putParcelable("data",weatherNewsModel);
        intent.putExtras(bundle);
        getActivitySave().startActivity(intent);
    }

    public void showDialogShare(String data) {
        Intent intent = new Intent(getActivitySave(),ViewDialogShare.class);
        Bundle bundle = new Bundle();
        // Uses the same "data" key as the video screen, but holds a String here.
        bundle.putString("data",data);
        intent.putExtras(bundle);
        getActivitySave().startActivity(intent);
    }

    public void showComment(String postKey) {
        Intent intent = new Intent(getActivitySave(),ViewCommentCommunicationActivity.class);
        Bundle bundle = new Bundle();
        // The post to comment on is passed by its key under "postKey".
        bundle.putString("postKey",postKey);
        intent.putExtras(bundle);
        getActivitySave().startActivity(intent);
    }

    /**
     * Asks the user to turn on location. The message and button labels come from string resources,
     * while the title is fixed.
     */
    public void showDiaglogTurnOnGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivitySave(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Fight");
        builder.setMessage(getActivitySave().getResources().getString(R.string.banCanBatDinhViDeLayDiaChi));
        String positiveText = getActivitySave().getResources().getString(R.string.bat);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings, where a GPS change is what
                        // LocationProvideListener listens for. The activity is looked up when the
                        // button is clicked, not when the dialog is built.
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivitySave().startActivity(myIntent);
                    }
                });

        String negativeText = getActivitySave().getResources().getString(R.string.boQua);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skipping only closes the dialog and does nothing else.
                        dialog.dismiss();
                    }
                });

        builder.show();
    }
}
