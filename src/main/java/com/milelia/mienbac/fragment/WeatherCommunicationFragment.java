/*
 * Shows a feed of posts read from the Firebase Realtime Database "/posts" node, newest first, with
 * pull-to-refresh and paging of older posts when the list is scrolled to its end. A Facebook login
 * is exchanged for a Firebase sign-in, and the signed-in user's name and photo fill the header
 * card. That user, kept in mUser, is required before a like can be written under
 * "/likes/<postKey>/<uid>" or removed again. String events from RxBus re-read the stored address,
 * reload the feed or reset the header on logout. mAuth is set in onViewCreated, which runs before
 * onStart reads it.
 */
package com.milelia.mienbac.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.client.Firebase;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.milelia.mienbac.R;
import com.milelia.mienbac.adapter.WeatherCommunicationAdapter;
import com.milelia.mienbac.base.BaseFragment;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.control.RxBus;
import com.milelia.mienbac.model.LikeModel;
import com.milelia.mienbac.model.WeatherCommunicationModel;
import com.milelia.mienbac.utils.GlideCircleTranform;
import com.milelia.mienbac.utils.UtilNetwork;
import com.milelia.mienbac.utils.UtilSharedPre;
import com.milelia.mienbac.utils.Var;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WeatherCommunicationFragment extends BaseFragment {
    /**
     * Read by getInstance, but never assigned anywhere in this class.
     */
    private static WeatherCommunicationFragment mInstance = null;
    private Context mContext = null;
    private CallbackManager callbackManager;
    private FusedLocationProviderClient mFusedLocationClient;
    private AppCompatTextView txtName;
    private RecyclerView recycleWeatherComunication;
    private LinearLayout viewInfo;
    private AppCompatTextView txtAddress;
    private AppCompatImageView imgAvatar;
    private FirebaseAuth mAuth;
    private FirebaseUser mUser = null;
    private SwipeRefreshLayout swipeLayout = null;

    private WeatherCommunicationAdapter adapterWeather;
    private ArrayList<WeatherCommunicationModel> listCommunication = new ArrayList<>();
    /**
     * Page size for both feed queries: the first load takes this many posts, and each older page
     * asks for one more so it can drop the boundary post.
     */
    private int COUNT_LIST = 100;
    /**
     * Paging gate for loadListPost: it is reset to true by every full reload and set to false once
     * an older-page query returns nothing beyond the boundary post.
     */
    private boolean canLoad = true;

    /**
     * Returns mInstance when it is set and a new fragment otherwise; the new fragment is not
     * stored, so while mInstance stays null each call builds a separate fragment.
     */
    public static WeatherCommunicationFragment getInstance() {
        return mInstance == null ? new WeatherCommunicationFragment() : mInstance;
    }

    public WeatherCommunicationFragment() {
    }

    public static void printHashKey(Context mContext) {
        try {
            // GET_SIGNATURES makes info.signatures hold the app's signing certificates, which the
            // loop below digests.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" resolves to SHA-1. Each signing certificate's digest is logged in Base64
                // with DEFAULT flags, which add a trailing newline. Any failure is ignored
                // and nothing is logged.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("WALL:", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {

        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the header from any Firebase user still signed in; a null user shows the
        // signed-out prompt.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather_communication, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        //init facebook
        FacebookSdk.sdkInitialize(getContext());
        Firebase.setAndroidContext(getActivity());
        callbackManager = CallbackManager.Factory.create();
        printHashKey(mContext);

        //swipe layout
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A refresh with no network stops the spinner at once and shows a toast; otherwise
        // updateListData stops it when its query returns or fails.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (UtilNetwork.checkNetwork(mContext)) {
                    updateListData();
                } else {
                    swipeLayout.setRefreshing(false);
                    Controller.getInstance().toastResource(R.string.needToTurnOnNetwork);
                }
            }
        });
        swipeLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.holo_blue_bright), ContextCompat.getColor(mContext, R.color.holo_green_light), ContextCompat.getColor(mContext, R.color.holo_orange_light), ContextCompat.getColor(mContext, R.color.holo_red_light));

        txtName = (AppCompatTextView) view.findViewById(R.id.txtName);
        txtAddress = (AppCompatTextView) view.findViewById(R.id.txtAddress);
        imgAvatar = (AppCompatImageView) view.findViewById(R.id.imgAvatar);
        viewInfo = (LinearLayout) view.findViewById(R.id.viewInfo);
        // Shows the signed-out header until onStart or a Facebook sign-in supplies a user.
        updateUI(null);
        viewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        recycleWeatherComunication = (RecyclerView) view.findViewById(R.id.recycleWeatherComunication);
        // The adapter shares listCommunication, so both loaders change that list in place and then
        // only call notifyDataSetChanged.
        adapterWeather = new WeatherCommunicationAdapter(mContext, listCommunication);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);

        recycleWeatherComunication.setLayoutManager(layoutManager);
        recycleWeatherComunication.setAdapter(adapterWeather);
        recycleWeatherComunication.setVerticalScrollBarEnabled(true);
        eventScroll();

        adapterWeather.setOnItemClickListener(new WeatherCommunicationAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v, int type) {
                // type 1 opens the comments of the clicked post and type 2 toggles its like.
                if (type == 1) {
                    Controller.getInstance().showComment(adapterWeather.getItemPosition(position).getKey());
                } else if (type == 2) {
                    Log.d("WALL:", "Like -------------");
                    if (mUser == null){
                        Toast.makeText(mContext, getResources().getString(R.string.banCanDangNhapDeTruocNhanCongDeDAngNhap), Toast.LENGTH_LONG).show();
                    }else {
                        // The like flag is flipped locally right after the write is issued,
                        // without waiting for the database result.
                        if (adapterWeather.getItemPosition(position).getLike() == 0){
                            likeDatabase(adapterWeather.getItemPosition(position), true);
                            adapterWeather.getItemPosition(position).setLike(1);
                        }else {
                            likeDatabase(adapterWeather.getItemPosition(position), false);
                            adapterWeather.getItemPosition(position).setLike(0);
                        }
                        adapterWeather.notifyDataSetChanged();
                    }
                }
            }
        });
        //login fb
        callbackManager = CallbackManager.Factory.create();
        // This is the second CallbackManager made in this method; it replaces the first, and the
        // callback is registered with it, which is the one onActivityResult feeds.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("WALL:", "facebook:onSuccess:" + loginResult);
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(getContext(), error.getMessage() + "" , Toast.LENGTH_LONG).show();
                    }
                });
        // Initialize Firebase Auth

        mAuth = FirebaseAuth.getInstance();
        //get list data
        updateListData();
        // The first page of posts is requested, and the address line and stored coordinates are
        // read once when the view is created; later RxBus events repeat these steps.
        updateAddress();
    }

    public void updateAddress() {
        // The literal text "null" is the default of this preference and marks that no address is
        // stored; it shows the enable-location prompt in a warning colour.
        if (UtilSharedPre.loadString(mContext, "SETTING_LOCATION_ADDRESS_STRING", "null").equals("null")) {
            txtAddress.setText(getResources().getString(R.string.banCanBatDinhViDeLayDiaChi));
            txtAddress.setTextColor(ContextCompat.getColor(mContext, R.color.camDo));
        } else {
            txtAddress.setText(getResources().getString(R.string.diaChi) + " " + UtilSharedPre.loadString(mContext, "SETTING_LOCATION_ADDRESS_STRING", "null"));
            txtAddress.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_700));
        }
        //Location
        Var.article.setLatitude(UtilSharedPre.loadDouble(mContext, "LOCATION_LAT_DOUBLE", 0));
        // Both stored coordinates, defaulting to 0 when missing, are copied into Var.article on
        // every call, whether or not an address exists.
        Var.article.setLongitude(UtilSharedPre.loadDouble(mContext, "LOCATION_LONG_DOUBLE", 0));
    }

    /**
     * Replaces the whole list with the newest posts and re-enables paging; it is used for the
     * first load, pull-to-refresh and the "UPDATE_NEW_FEED" event.
     */
    public void updateListData() {
        canLoad = true;
        // orderByKey with limitToLast(100) selects the 100 highest keys, which the snapshot
        // delivers in ascending key order.
        final Query query = FirebaseDatabase.getInstance().getReference("/posts").orderByKey().limitToLast(COUNT_LIST);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    canLoad = true;
                    listCommunication.clear();
                    for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                        WeatherCommunicationModel model = objSnapshot.getValue(WeatherCommunicationModel.class);

                        // Inserting each post at index 0 reverses the ascending snapshot, so keys
                        // a, b, c end up as c, b, a with the highest key on top.
                        listCommunication.add(0, model);
                    }
                    adapterWeather.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The spinner stops whether parsing succeeded or threw, so a partly filled list
                // may remain after an error.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getCode());
                swipeLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Pages in older posts once a scroll reaches the end of the list.
     */
    public void eventScroll(){
        recycleWeatherComunication.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on a downward scroll (dy > 0) once the list cannot scroll further
                // down, and only when the list is non-empty, since loadListPost reads its last
                // entry.
                if (dy > 0 && !listCommunication.isEmpty() && !recyclerView.canScrollVertically(1))
                    loadListPost();
            }
        });
    }

    @Override
    protected Subscription subscribeEvents() {
        // Events are handled on the main thread because each branch updates views; non-String
        // events and unknown strings are ignored.
        return RxBus
                .getInstance()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof String) {
                            if (o.toString().equals("UPDATE_LOCATION")) {
                                updateAddress();
                            } else if (o.toString().equals("UPDATE_NEW_FEED")) {
                                updateListData();
                            }else if (o.toString().equals("LOGOUT")){
                                updateUI(null);
                            }
                        }
                    }
                })
                .subscribe(RxBus.defaultSubscriber());
    }

    /**
     * Appends the page of posts older than the last one shown; the list must not be empty, which
     * eventScroll checks before calling.
     */
    public void loadListPost() {
        if (canLoad) {
            // endAt the oldest shown key with limitToLast(101) returns up to 101 posts ending at
            // that key, so the boundary post comes back as the last child in ascending order.
            final Query query = FirebaseDatabase.getInstance().getReference("/posts").endAt(listCommunication.get(listCommunication.size() - 1).getKey()).orderByKey().limitToLast(COUNT_LIST + 1);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        Log.d("WALL:", "dataSnapshot.getChildrenCount(): " + dataSnapshot.getChildrenCount());
                        // One child or none means only the boundary post was found, so paging
                        // stops until updateListData sets canLoad again.
                        if (dataSnapshot.getChildrenCount() > 1) {
                            // The boundary post is already the last list entry. A short page holds it
                            // again as its last child, so it is removed here to be re-added; a full
                            // page of COUNT_LIST + 1 skips it below.
                            if (dataSnapshot.getChildrenCount() <= COUNT_LIST)
                                listCommunication.remove(listCommunication.size() - 1);
                            canLoad = true;
                            int count = 0;
                            // Every child is inserted at this fixed index, so the ascending page
                            // is stored newest first. With 60 children c1..c59,k and size 99 after
                            // the removal, the list ends k, c59, ..., c1.
                            final int position = listCommunication.size();
                            for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                                //Skip value endAt
                                count++;
                                // In a full page the 101st child is the boundary post already
                                // shown, so the loop stops before adding it; a 100-child page is
                                // smaller, and its boundary was removed above instead.
                                if (count > COUNT_LIST)break;
                                WeatherCommunicationModel model = objSnapshot.getValue(WeatherCommunicationModel.class);
                                listCommunication.add(position, model);
                            }
                            adapterWeather.notifyDataSetChanged();
                        } else {
                            canLoad = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("WALL:", "dataSnapshot.getChildrenCount(): err");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The read failed: " + databaseError.getCode());
                }
            });
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity result must reach callbackManager, or the LoginManager callback registered
        // in onViewCreated never fires after the Facebook login screen closes.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("WALL:", "handleFacebookAccessToken:" + token);

        // The Facebook access token string becomes a Firebase credential; completion is delivered
        // while the host activity is alive, and on success the header shows the Firebase user.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("WALL", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            Log.d("WALL:", "------------>: " + user.toString());
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void updateUI(FirebaseUser user) {
        // mUser is the login gate for likes: the click handler refuses likes while it is null, and
        // likeDatabase reads the uid, name and photo from it.
        mUser = user;
        if (user == null) {
            txtName.setText(getResources().getString(R.string.nhanDauCongDeChiaSe));
            Glide.with(mContext)
                    .load(R.drawable.ic_person)
                    .placeholder(R.drawable.ic_person)
                    .error(R.drawable.ic_person)
                    .fitCenter()
                    .into(imgAvatar);
        } else {
            Log.d("WALL:", "update UI");
            // Name and profile photo Url
            txtName.setText(user.getDisplayName());
            Glide.with(mContext)
                    .load(user.getPhotoUrl())
                    .placeholder(R.drawable.ic_person)
                    .error(R.drawable.ic_person)
                    .fitCenter()
                    .transform(new GlideCircleTranform(mContext))
                    .into(imgAvatar);
        }
    }
    /**
     * Writes or removes the current user's like on one post. The caller must have checked that
     * mUser is non-null; a post with a null model, key or uId is skipped silently.
     */
    public void likeDatabase(final WeatherCommunicationModel weatherCommunicationModel, boolean isLike) {
        if (weatherCommunicationModel == null || weatherCommunicationModel.getKey() == null || weatherCommunicationModel.getuId() == null)return;
        Log.d("WALL:", "Like -------------: " + isLike);
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Reference to "likes/<postKey>", used only by the unlike branch to delete the child named
        // by the user's uid.
        final DatabaseReference dataLike = database.getReference().child("likes").child(weatherCommunicationModel.getKey());
        if (isLike) {
            LikeModel likeModel = new LikeModel();
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            // The stored time is the current epoch milliseconds.
            likeModel.setTime(timestamp.getTime());
            // An account without a profile photo stores no imgFace.
            likeModel.setImgFace(mUser.getPhotoUrl() == null ? null : mUser.getPhotoUrl().toString());
            likeModel.setNameFace(mUser.getDisplayName());
            likeModel.setuId(mUser.getUid());
            // The like's key equals the user's uid, so each user has at most one like per post and
            // liking again overwrites the same child.
            likeModel.setKey(mUser.getUid());
            Map<String, Object> postValues = likeModel.toMap();
            Map<String, Object> childUpdates = new HashMap<>();
            // updateChildren with a full path writes only this one child, leaving other users'
            // likes on the post untouched.
            childUpdates.put("/likes/" + weatherCommunicationModel.getKey() + "/" + likeModel.getKey(), postValues);
            database.getReference().updateChildren(childUpdates);
        } else {
            // Writing null deletes "likes/<postKey>/<uid>", which undoes the like stored above.
            dataLike.child(mUser.getUid()).setValue(null);
        }
    }

}
