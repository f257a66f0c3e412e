/*
 * Drives the community features end to end: the post feed with paging and refresh, photos from
 * Storage, Facebook sign-in and sign-out from the menu, likes, comments, posting through the
 * upload screen, and sharing. Posts are seeded straight into /posts with addPost, and users are
 * signed in through FirebaseAuth. Most checks wait on the main looper until the UI or the database
 * reaches the expected state. Adapters are also bound by hand, to check that reused rows drop
 * their earlier item.
 */
package com.milelia.mienbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhotolessUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.milelia.mienbac.adapter.CommentCommunicationAdapter;
import com.milelia.mienbac.adapter.WeatherCommunicationAdapter;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.fragment.WeatherCommunicationFragment;
import com.milelia.mienbac.model.CommentCommunicationModel;
import com.milelia.mienbac.model.WeatherCommunicationModel;
import com.milelia.mienbac.view.MainActivity;
import com.milelia.mienbac.view.ViewCommentCommunicationActivity;
import com.milelia.mienbac.view.ViewDialogShare;
import com.milelia.mienbac.view.ViewUploadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The community feed through the Firebase stand-ins. */
public class CommunityTest extends AppTest {
    /**
     * Writes one post under a freshly pushed key and returns that key. Every seeded post shares
     * author, address, status 2 and time, so assertions tell posts apart by content.
     */
    private static String addPost(String content, String image) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("/posts").push();
        WeatherCommunicationModel post = new WeatherCommunicationModel();
        post.setKey(ref.getKey());
        post.setuId("u1");
        post.setNameFace("Lan");
        post.setContent(content);
        // Holds a Storage path, or the text "null" for no photo, the same form the upload screen
        // writes.
        post.setImage(image);
        post.setAddress("Cầu Giấy, Hà Nội");
        post.setStatusWeather(2);
        post.setTime(1700000000000L);
        ref.setValue(post);
        return ref.getKey();
    }

    private static void signIn() {
        // Signs in with no UI, so the next screen built sees a current user.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token-of-lan"));
    }

    private static RecyclerView feed(Activity main) {
        return main.findViewById(R.id.recycleWeatherComunication);
    }

    private static WeatherCommunicationFragment community(MainActivity main) {
        WeatherCommunicationFragment fragment = null;
        // Keeps the last WeatherCommunicationFragment attached; returns null if there is none.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof WeatherCommunicationFragment)
                fragment = (WeatherCommunicationFragment) f;
        return fragment;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsNewestHundredFirstAndPagesInOlderAtTheEnd() throws Exception {
        // 201 posts, numbered 0 to 200 in push order: two full pages of 100 and a page of 1.
        for (int i = 0; i < 201; i++)
            addPost("Bài " + i, "null");
        // The header shows this saved address after a label.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SETTING_LOCATION_ADDRESS_STRING", "Cầu Giấy, Hà Nội").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = feed(main);
        WeatherCommunicationAdapter adapter = (WeatherCommunicationAdapter) list.getAdapter();
        // The first page holds the newest 100, so positions 0 to 99 run from Bài 200 down to Bài
        // 101.
        waitFor(() -> adapter.getItemCount() == 100);
        assertEquals("Bài 200", adapter.getItemPosition(0).getContent());
        assertEquals("Bài 101", adapter.getItemPosition(99).getContent());
        assertEquals("Địa chỉ: Cầu Giấy, Hà Nội", text(main, R.id.txtAddress));
        TextView firstName = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtName);
        assertEquals("Lan", firstName.getText().toString());

        // A full page of older posts, then a short one.
        list.scrollBy(0, 1000000);
        // Scrolling far past the end loads the next 100 older posts, bringing the count to 200.
        waitFor(() -> adapter.getItemCount() == 200);
        list.scrollBy(0, 1000000);
        // The last page has only one post, so the count stops at 201.
        waitFor(() -> adapter.getItemCount() == 201);
        // After paging, the whole list is newest first, with no duplicate or skipped post; e.g.
        // position 150 holds Bài 50.
        for (int i = 0; i < 201; i++)
            assertEquals("Bài " + (200 - i), adapter.getItemPosition(i).getContent());
        // Scrolling again after the short page loads nothing more, so the count stays 201.
        list.scrollBy(0, 1000000);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(201, adapter.getItemCount());

        // A refresh drops the paged rows and reloads only the newest 100, which now start with the
        // new post.
        addPost("Bài mới", "null");
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitFor(() -> adapter.getItemCount() == 100 && "Bài mới".equals(adapter.getItemPosition(0).getContent()));
    }

    @Test
    public void rowShowsPhotoFromStorage() throws Exception {
        // The image bytes are stored at the path the post names before the feed loads.
        FirebaseStorage.getInstance().getReference().child("images/p.png").putBytes(PNG);
        addPost("Có ảnh", "images/p.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> feed(main).getAdapter().getItemCount() == 1);
        // The row is fetched only after the count reaches 1, so its view holder exists. Its image
        // is then polled, because the load finishes later.
        final android.widget.ImageView img = feed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        // Glide fades from the placeholder into the loaded photo.
        waitFor(() -> img.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) img.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
    }

    @Test
    public void plusSignsInWithFacebookThenOpensUploadAndLogoutSignsOut() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Signed out, the name line shows the nhanDauCongDeChiaSe string instead of a user name.
        assertEquals(main.getString(R.string.nhanDauCongDeChiaSe), text(main, R.id.txtName));
        shadowOf(main).clickMenuItem(R.id.action_add);
        // With nobody signed in, the add item starts FacebookActivity for a result instead of the
        // upload screen.
        assertEquals(FacebookActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        WeatherCommunicationFragment fragment = community(main);
        // The token exchange is private, so it is called through reflection with a hand-made
        // AccessToken, skipping the Facebook login screen.
        Method exchange = WeatherCommunicationFragment.class.getDeclaredMethod("handleFacebookAccessToken", AccessToken.class);
        exchange.setAccessible(true);
        exchange.invoke(fragment, new AccessToken("token-of-lan", "1234567890", "42", Collections.<String>emptyList(), null, null, null, null, null));
        // Sign-in finishes asynchronously; the name line then switches to the user's display name.
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        waitFor(() -> text(main, R.id.txtName).equals(FirebaseAuth.getInstance().getCurrentUser().getDisplayName()));

        shadowOf(main).clickMenuItem(R.id.action_add);
        org.robolectric.shadows.ShadowActivity.IntentForResult upload = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ViewUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        // Signed in, the same menu item opens ViewUploadActivity with request code 11, the code
        // MainActivity gets back when the upload ends.
        assertEquals(11, upload.requestCode);

        shadowOf(main).clickMenuItem(R.id.action_logout);
        // Logout clears the current user at once, while the header text changes back to the prompt
        // asynchronously.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        waitFor(() -> text(main, R.id.txtName).equals(main.getString(R.string.nhanDauCongDeChiaSe)));
    }

    @Test
    public void likeTogglesTheUsersLikeAndLiveCount() throws Exception {
        String key = addPost("Nắng", "null");
        // Likes live under likes/<post key>/<uid>. Another user u2 likes first, so the count runs
        // 1, 2, 1, 2.
        FirebaseDatabase.getInstance().getReference("likes/" + key + "/u2/uId").setValue("u2");
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> feed(signedOut).getAdapter().getItemCount() == 1);
        feed(signedOut).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likeView).performClick();
        // Signed out, a tap only shows this toast and writes no like.
        assertEquals(signedOut.getString(R.string.banCanDangNhapDeTruocNhanCongDeDAngNhap), ShadowToast.getTextOfLatestToast());

        signIn();
        // A new MainActivity is built after sign-in so that it starts with the signed-in user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> feed(main).getAdapter().getItemCount() == 1);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final TextView count = feed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_number_like);
        feed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likeView).performClick();
        // The first tap adds this user's like: 1 + 1 = 2.
        waitFor(() -> count.getText().toString().equals("2 thích điều này"));
        // The like record keeps the liker's display name under nameFace; in these tests that name
        // is "Facebook " plus the uid.
        assertEquals("Facebook " + uid, read("likes/" + key + "/" + uid + "/nameFace").getValue(String.class));
        feed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likeView).performClick();
        // A second tap removes the like again, bringing the count back to 1.
        waitFor(() -> count.getText().toString().equals("1 thích điều này"));

        // An account without a profile photo likes too.
        community(main).updateUI(new PhotolessUser("token-of-minh"));
        // The fragment now treats as current a user whose photo URL is null. The like still goes
        // through, raising the count back to 2.
        feed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likeView).performClick();
        waitFor(() -> count.getText().toString().equals("2 thích điều này"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reboundRowsShowOnlyTheirNewItem() throws Exception {
        // Two posts; only this first one gets a like later.
        String first = addPost("Mưa", "null");
        addPost("Nắng", "null");
        // The adapter gets the records as stored, read back from /posts.
        ArrayList<WeatherCommunicationModel> posts = new ArrayList<>();
        for (DataSnapshot post : read("posts").getChildren())
            posts.add(post.getValue(WeatherCommunicationModel.class));
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView.Adapter feed = new WeatherCommunicationAdapter(context, posts);
        // One row is created and bound twice, first to "Mưa" and then to "Nắng", as a RecyclerView
        // does when it recycles a row.
        RecyclerView.ViewHolder row = feed.createViewHolder(new FrameLayout(context), 0);
        feed.bindViewHolder(row, 0);
        feed.bindViewHolder(row, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A like lands on the first post after the row has moved on. The row must still show the
        // second post with count 0, so the first bind's listener no longer writes into it.
        FirebaseDatabase.getInstance().getReference("likes/" + first + "/u2/uId").setValue("u2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nắng", ((TextView) row.itemView.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("0 thích điều này", ((TextView) row.itemView.findViewById(R.id.txt_number_like)).getText().toString());

        // This comment has no address and no content, unlike the full one below.
        CommentCommunicationModel empty = new CommentCommunicationModel();
        empty.setuId("u1");
        CommentCommunicationModel full = new CommentCommunicationModel();
        full.setuId("u2");
        full.setAddress("Hà Đông");
        full.setContent("Mưa to");
        CommentCommunicationAdapter comments = new CommentCommunicationAdapter(context, new ArrayList<>(Arrays.asList(empty, full)));
        CommentCommunicationAdapter.ViewHolder comment = comments.createViewHolder(new FrameLayout(context), 0);
        // Binding the empty comment first and then the full one checks that the reused row's
        // address and content views end with WRAP_CONTENT height, whatever the first bind set.
        comments.bindViewHolder(comment, 0);
        comments.bindViewHolder(comment, 1);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, comment.itemView.findViewById(R.id.txtAddress).getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, comment.itemView.findViewById(R.id.txtContent).getLayoutParams().height);
    }

    @Test
    public void commentsListLiveAndOnlySignedInNonEmptyOnesAreSent() throws Exception {
        // The comment screen takes its post key from the extra "postKey"; its comments are stored
        // under comments/p1.
        Intent intent = new Intent().putExtra("postKey", "p1");
        ViewCommentCommunicationActivity screen = Robolectric.buildActivity(ViewCommentCommunicationActivity.class, intent).setup().get();
        EditText edit = screen.findViewById(R.id.edtComment);
        edit.setText("Mưa to quá");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(screen.getString(R.string.banCanDangNhapDeTruocNhanCongDeDAngNhap), ShadowToast.getTextOfLatestToast());
        // The signed-out send shows the toast and stores nothing.
        assertEquals(0, read("comments/p1").getChildrenCount());

        signIn();
        edit.setText("   ");
        screen.findViewById(R.id.btnSend).performClick();
        // Text made only of spaces counts as empty and is not sent.
        assertEquals(0, read("comments/p1").getChildrenCount());
        edit.setText("Mưa to quá");
        screen.findViewById(R.id.btnSend).performClick();
        RecyclerView list = screen.findViewById(R.id.recycleComment);
        // The sent comment reaches the list through the live listener on comments/p1.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        TextView content = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtContent);
        assertEquals("Mưa to quá", content.getText().toString());
        // The input box is cleared after a successful send.
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void uploadStoresPhotoAndPostThenFeedReloads() throws Exception {
        // Signing in first makes the add item open the upload screen rather than Facebook login.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent uploadIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The upload screen is built from the very intent MainActivity started.
        ViewUploadActivity upload = Robolectric.buildActivity(ViewUploadActivity.class, uploadIntent).setup().get();
        ((EditText) upload.findViewById(R.id.edtContent)).setText("Trời mưa phùn");
        ((LinearLayout) upload.findViewById(R.id.viewStatus)).getChildAt(3).performClick();
        upload.findViewById(R.id.btnPhoto).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The photo button asks for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri photo = Uri.parse("content://photos/1");
        // The content resolver will return the test image bytes for this URI when onActivityResult
        // reads it.
        shadowOf(upload.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        // Delivers the picked URI back as the picker's result.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        upload.findViewById(R.id.btnPost).performClick();
        // The screen finishes only after both the upload and the write have been handed off, so
        // isFinishing marks the end.
        waitFor(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        DataSnapshot posts = read("posts");
        // Exactly one post is stored, with status 3 from the fourth icon clicked above.
        assertEquals(1, posts.getChildrenCount());
        WeatherCommunicationModel post = posts.getChildren().iterator().next().getValue(WeatherCommunicationModel.class);
        assertEquals("Trời mưa phùn", post.getContent());
        assertEquals(3, post.getStatusWeather());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), post.getuId());
        // The stored image path leads to a Storage file with the same byte count as the picked
        // image; getBytes reads at most 1000 bytes.
        assertEquals(PNG.length, FirebaseStorage.getInstance().getReference().child(post.getImage()).getBytes(1000).getResult().length);

        // Returning RESULT_OK to MainActivity makes the feed reload and show the new post.
        shadowOf(main).receiveResult(uploadIntent, Activity.RESULT_OK, null);
        waitFor(() -> feed(main).getAdapter().getItemCount() == 1);
    }

    @Test
    public void postWithoutPhotoStoresNullImage() throws Exception {
        signIn();
        // Built with no intent extras and no photo picked.
        ViewUploadActivity upload = Robolectric.buildActivity(ViewUploadActivity.class).setup().get();
        upload.findViewById(R.id.btnPost).performClick();
        waitFor(upload::isFinishing);
        // The image is stored as the text "null", not left missing.
        assertEquals("null", read("posts").getChildren().iterator().next().getValue(WeatherCommunicationModel.class).getImage());
    }

    @Test
    public void shareSendsTextThroughShareSheetAndCloses() {
        // Controller starts screens from its saved activity, so one is set first.
        Controller.setActivitySave(Robolectric.buildActivity(MainActivity.class).setup().get());
        Controller.getInstance().showDialogShare("Hà Nội mưa rào");
        // showDialogShare starts ViewDialogShare from the saved activity.
        Intent intent = shadowOf(Controller.getActivitySave()).getNextStartedActivity();
        ViewDialogShare share = Robolectric.buildActivity(ViewDialogShare.class, intent).setup().get();
        // The share screen opens a chooser that wraps an ACTION_SEND carrying the text.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hà Nội mưa rào", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share screen finishes itself right after opening the chooser.
        assertTrue(share.isFinishing());
    }
}
