/*
 * Builds a new post from the signed-in user's profile, the typed text, a weather status picked
 * from a row of icons, and an optional picked photo. onCreate builds the icon row and wires the
 * photo and post buttons. onActivityResult reads the picked image into photo. post fills the
 * shared Var.article and then calls save, either at once or only after the photo upload to
 * Firebase Storage succeeds. save writes the record and closes the screen, so a failed upload
 * leaves the screen open with a toast.
 */
package com.milelia.mienbac.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.milelia.mienbac.R;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.utils.UtilSharedPre;
import com.milelia.mienbac.utils.Var;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A new post of the signed-in user: text, weather status 0..5 and an optional photo, which goes to
 * Firebase Storage first. The post is Var.article, written to /posts/&lt;key&gt;; RESULT_OK then tells
 * the caller to reload the feed.
 */
public class ViewUploadActivity extends BaseActivity {
	/**
	 * onActivityResult compares against this request code to tell the gallery pick apart from any
	 * other result.
	 */
	private static final int PICK_IMAGE = 1;
	/**
	 * Drawables in status order: an icon's index is the statusWeather value saved with the post,
	 * so reordering them changes what stored posts mean.
	 */
	private static final int[] WEATHER = {R.drawable.weather1, R.drawable.weather2, R.drawable.weather3,
			R.drawable.weather4, R.drawable.weather5, R.drawable.weather6};
	/**
	 * Index into WEATHER of the chosen icon. It starts at 0, and onCreate selects icon 0 to match.
	 */
	private int statusWeather = 0;
	/**
	 * Raw bytes of the picked image. Null means no photo, which post stores as the text "null".
	 */
	private byte[] photo = null;
	private EditText edtContent = null;
	private ImageView imgPhoto = null;
	private LinearLayout viewStatus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_upload);
		Controller.setActivitySave(this);

		edtContent = (EditText) findViewById(R.id.edtContent);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		viewStatus = (LinearLayout) findViewById(R.id.viewStatus);
		// Converts 48dp to pixels, e.g. density 2.0 gives 96 px. Each icon gets width 0 and weight
		// 1, so the icons share the row width equally.
		int size = Math.round(48 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < WEATHER.length; i++) {
			// The click listener can only capture a final variable, so the loop index is copied
			// here.
			final int status = i;
			ImageView icon = new ImageView(this);
			icon.setImageResource(WEATHER[i]);
			icon.setLayoutParams(new LinearLayout.LayoutParams(0, size, 1));
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectStatus(status);
				}
			});
			viewStatus.addView(icon);
		}
		// Fades every icon but the first, so the display agrees with the starting value of
		// statusWeather.
		selectStatus(0);

		findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
			}
		});
		findViewById(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				post();
			}
		});
	}

	/** The chosen status shows in full, the others faded. */
	private void selectStatus(int status) {
		statusWeather = status;
		// Relies on onCreate having added the icons in WEATHER order, so child i stands for status
		// i.
		for (int i = 0; i < viewStatus.getChildCount(); i++)
			viewStatus.getChildAt(i).setAlpha(i == status ? 1f : 0.3f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled pick and a result with no URI. Any photo picked
		// earlier is kept.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// try-with-resources closes the stream even when reading fails. An IOException is only
		// logged, and photo keeps its earlier value because it is assigned only after the whole
		// read.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies 8 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			photo = out.toByteArray();
			// The preview is decoded from the same bytes that will be uploaded.
			imgPhoto.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
		} catch (IOException e) {
			Controller.getInstance().log("Cannot read photo: " + e);
		}
	}

	public void post() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// push() makes a new unique child key under posts. That one key names both the record and
		// the photo file.
		final DatabaseReference postRef = Var.mDatabase.child("posts").push();
		Var.article.setKey(postRef.getKey());
		Var.article.setuId(user.getUid());
		Var.article.setNameFace(user.getDisplayName());
		Var.article.setImgFace(user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString());
		Var.article.setContent(edtContent.getText().toString());
		Var.article.setStatusWeather(statusWeather);
		// Uses the address saved in settings. If none was saved, the post stores the text "null".
		Var.article.setAddress(UtilSharedPre.loadString(this, "SETTING_LOCATION_ADDRESS_STRING", "null"));
		Var.article.setTime(System.currentTimeMillis());
		Var.article.setLike(0);
		// With no photo, the image field gets the text "null" rather than a null value, and the
		// record is written at once.
		if (photo == null) {
			Var.article.setImage("null");
			save(postRef);
			return;
		}
		// The Storage path comes from the post key, e.g. key K gives images/K.jpg. It is set
		// before the upload so the saved record points at the file.
		Var.article.setImage("images/" + postRef.getKey() + ".jpg");
		// Passing this activity scopes the listener to the activity's lifecycle, as the Tasks API
		// does for activity-bound listeners.
		FirebaseStorage.getInstance().getReference().child(Var.article.getImage()).putBytes(photo)
				.addOnCompleteListener(this, new OnCompleteListener<UploadTask.TaskSnapshot>() {
					@Override
					public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
						// The record is written only after the upload succeeds. On failure nothing
						// is stored and the screen stays open, so the user can press post again.
						if (task.isSuccessful())
							save(postRef);
						else
							Controller.getInstance().toastResource(R.string.taiAnhThatBai);
					}
				});
	}

	private void save(DatabaseReference postRef) {
		// The write is not awaited. The screen hands it off and closes right away.
		postRef.setValue(Var.article);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again when coming back, e.g. from the gallery picker.
		Controller.setActivitySave(this);
	}
}
