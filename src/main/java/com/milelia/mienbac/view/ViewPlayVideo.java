/*
 * Shows a news item's title and streams its video in a VideoView with playback controls, starting
 * playback as soon as the screen is created. Both onCreate and onResume register this screen with
 * Controller as its saved activity.
 */
package com.milelia.mienbac.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.milelia.mienbac.R;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.model.WeatherNewsModel;

/**
 * Plays the video of the WeatherNewsModel passed as Parcelable extra "data".
 */
public class ViewPlayVideo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_play_video);
		Controller.setActivitySave(this);

		// The item comes whole from the Parcelable extra "data", so this screen needs no list
		// lookup and no network call of its own.
		WeatherNewsModel weatherNewsModel = getIntent().getExtras().getParcelable("data");
		((AppCompatTextView) findViewById(R.id.txtTitle)).setText(weatherNewsModel.getName());
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mediaController = new MediaController(this);
		// The anchor tells the controls where to appear, so they sit over the video.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(weatherNewsModel.getVideo()));
		videoView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again on return, so Controller points back at this screen after another one
		// covered it.
		Controller.setActivitySave(this);
	}
}
