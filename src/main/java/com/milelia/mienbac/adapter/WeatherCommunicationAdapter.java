/*
 * Shows a feed of weather posts in a RecyclerView. Each row has the author's circular avatar, an
 * optional photo from Firebase Storage, a weather status icon, an address, a formatted time,
 * content and like state. onBindViewHolder first fills the row through updateData. It then
 * subscribes to the Realtime Database node likes/<key>; on every change that node reports, the
 * callback works out whether the signed-in user liked the post and what the total is, and refills
 * the row. Each holder remembers its reference and listener, so the next bind detaches the old
 * subscription first. Clicks go to one static listener with a type code: 0 for the row, 1 for the
 * comment area, 2 for the like area.
 */
package com.milelia.mienbac.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.milelia.mienbac.R;
import com.milelia.mienbac.model.FirebaseImageLoader;
import com.milelia.mienbac.model.WeatherCommunicationModel;
import com.milelia.mienbac.utils.GlideCircleTranform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherCommunicationAdapter extends RecyclerView.Adapter<WeatherCommunicationAdapter.UserViewHolder> {
    private ArrayList<WeatherCommunicationModel> data;
    /**
     * Static, so the last setOnItemClickListener call on any instance applies to all instances.
     */
    private static MyClickListener myClickListener;
    private Context context;
    public WeatherCommunicationAdapter(Context context, ArrayList<WeatherCommunicationModel> data) {
        this.context = context;
        this.data = data;
        animFadein = AnimationUtils.loadAnimation(this.context,
                R.anim.fade_in);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_weather_comunication, viewGroup, false);
        UserViewHolder viewHolder = new UserViewHolder(view);
        return viewHolder;
    }

    /**
     * The null initializer runs before the constructor body, so the animation loaded in the
     * constructor is the value this field keeps.
     */
    private Animation animFadein = null;

    @Override
    public void onBindViewHolder(final UserViewHolder userViewHolder, int pos) {
        final WeatherCommunicationModel weatherCommunicationModel = data.get(pos);

        // A rebound row stops listening to the likes of the post it showed before.
        if (userViewHolder.likeListener != null)
            userViewHolder.dataLike.removeEventListener(userViewHolder.likeListener);
        // Cleared before the uId check, so a row bound to an entry without uId holds no
        // subscription but keeps its old views.
        userViewHolder.likeListener = null;

        if (weatherCommunicationModel != null && weatherCommunicationModel.getuId() != null) {

            updateData(userViewHolder, weatherCommunicationModel);

            DatabaseReference dataLike = FirebaseDatabase.getInstance().getReference().child("likes").child(weatherCommunicationModel.getKey());
            // addValueEventListener fires on every later change under likes/<key>, not once,
            // until the row is rebound.
            userViewHolder.dataLike = dataLike;
            // The anonymous listener captures this holder and this model; detaching it at the next
            // bind stops it from writing into a row that now shows another post.
            userViewHolder.likeListener = dataLike.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        if (weatherCommunicationModel != null && weatherCommunicationModel.getuId() != null) {
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // With no signed-in user the lookup uses the literal key "null", so
                            // the heart shows as liked only if a child with that name exists.
                            String userId = "null";
                            if (user != null) {
                                userId = user.getUid();
                            }
                            if (dataSnapshot.hasChild(userId)) {
                                userViewHolder.imgLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite));
                                // The flag is written into the model shared with the list, so a
                                // later bind through updateData shows the same heart before the
                                // listener reports again.
                                weatherCommunicationModel.setLike(1L);
                            } else {
                                userViewHolder.imgLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border));
                                weatherCommunicationModel.setLike(0L);
                            }
                            // Redraws every field, including both image loads, on each like
                            // change; for a node with 3 children the count then reads "3 "
                            // followed by the thichDieuNay string.
                            updateData(userViewHolder, weatherCommunicationModel);
                            // Set after updateData, which clears the count.
                            userViewHolder.txt_number_like.setText(dataSnapshot.getChildrenCount() + " " + context.getResources().getString(R.string.thichDieuNay));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Fills every view of the row from the model and is called both at bind time and from the like
     * listener, so each branch sets its view on both paths to stop a recycled row leaking old
     * values.
     */
    void updateData(final UserViewHolder userViewHolder, WeatherCommunicationModel weatherCommunicationModel) {

        // A photo is shown only for a non-empty path that is not the text "null"; the path is
        // resolved against the Firebase Storage root and loaded through FirebaseImageLoader at a
        // height of 500 dp.
        if (weatherCommunicationModel.getImage() != null && weatherCommunicationModel.getImage().length() > 0 && !weatherCommunicationModel.getImage().equals("null")) {
            userViewHolder.img.getLayoutParams().height = dpToPx(500);
            Glide.with(context).using(new FirebaseImageLoader()).load(FirebaseStorage.getInstance().getReference().child(weatherCommunicationModel.getImage()))
                    .placeholder(R.raw.loadingimg)
                    .error(R.drawable.ic_no_image)
                    .centerCrop()
                    .into(userViewHolder.img);
        } else {
            // With no photo the drawable is dropped and the height is set to 0, collapsing the
            // space that a recycled row may have sized for a photo.
            userViewHolder.img.setImageDrawable(null);
            userViewHolder.img.getLayoutParams().height = 0;
        }

        Glide.with(context).load(weatherCommunicationModel.getImgFace())
                .error(R.drawable.ic_person).fitCenter()
                .transform(new GlideCircleTranform(context))
                .into(userViewHolder.imgAvatar);

        // statusWeather 0 to 5 picks weather1 to weather6; any other value, such as 7, keeps the
        // weather1 default.
        int idRe = R.drawable.weather1;
        switch (weatherCommunicationModel.getStatusWeather()) {
            case 0:
                idRe = R.drawable.weather1;
                break;
            case 1:
                idRe = R.drawable.weather2;
                break;
            case 2:
                idRe = R.drawable.weather3;
                break;
            case 3:
                idRe = R.drawable.weather4;
                break;
            case 4:
                idRe = R.drawable.weather5;
                break;
            case 5:
                idRe = R.drawable.weather6;
                break;
        }
        // The status icon is decoded at 100x100 px and fitted inside the view.
        Glide.with(context).load(idRe)
                .error(R.drawable.ic_no_image).override(100,100).fitCenter()
                .into(userViewHolder.imgStatus);

        userViewHolder.txtName.setText(weatherCommunicationModel.getNameFace());
        // like may hold the listener's 0/1 flag rather than a count, so the listener sets the count.
        userViewHolder.txt_number_like.setText("");

        // A null, empty or literal "null" address shows as blank text rather than being collapsed.
        if (weatherCommunicationModel.getAddress() != null && weatherCommunicationModel.getAddress().length() != 0 && !weatherCommunicationModel.getAddress().equals("null"))
            userViewHolder.txtAddress.setText(weatherCommunicationModel.getAddress());
        else
            userViewHolder.txtAddress.setText("");


        // Passing false means the time is always the full formatted date, never the today or
        // yesterday label.
        userViewHolder.txtTime.setText(DateFunction(weatherCommunicationModel.getTime(), false));

        if (weatherCommunicationModel.getContent() != null && weatherCommunicationModel.getContent().length() != 0)
            userViewHolder.txtContent.setText(weatherCommunicationModel.getContent());
        else
            userViewHolder.txtContent.setText("");


        // 0 shows the empty heart and any other value shows the filled one.
        if (weatherCommunicationModel.getLike() ==  0){
            userViewHolder.imgLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border));
        } else {
            userViewHolder.imgLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite));
        }
    }

    /**
     * Formats a millisecond epoch timestamp as day name, dd-MM-yyyy and HH:mm in the default
     * locale and time zone. When isToday is true and the result equals the current moment
     * formatted the same way, or that moment one day earlier, it swaps in "Hôm nay" or "Hôm qua".
     * On any exception it prints a message and returns what sDate holds so far, which is empty if
     * the first format failed.
     */
    public String DateFunction(long timestamp, boolean isToday) {
        String sDate="";
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MM-yyyy HH:mm", java.util.Locale.getDefault());
        Calendar c = Calendar.getInstance();
        try {
            Date netDate = (new Date(timestamp));
            sdf.format(netDate);
            sDate = sdf.format(netDate);

            String currentDateTimeString = sdf.format(c.getTime());

            // Moves the calendar back one day so the same pattern yields yesterday's string for
            // the comparison.
            c.add(Calendar.DATE, -1);
            String yesterdayDateTimeString = sdf.format(c.getTime());

            if (currentDateTimeString.equals(sDate) && isToday) {
                sDate = "Hôm nay";
            } else if (yesterdayDateTimeString.equals(sDate) && isToday) {
                sDate = "Hôm qua";
            }

        } catch (Exception ex) {
            System.err.println("There's an error in the Date!");
        }

        return sDate;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public WeatherCommunicationModel getItemPosition(int position) {
        return data.get(position);
    }


    /**
     * dataLike and likeListener hold this row's current likes subscription so the next bind can
     * remove it.
     */
    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView txtName, txtContent, txtAddress, txt_number_like, txtTime;
        AppCompatImageView img, imgAvatar, imgLike, imgStatus;
        LinearLayout viewComment, likeView;
        DatabaseReference dataLike;
        ValueEventListener likeListener;
        public UserViewHolder(View view) {
            super(view);
            txtName = (AppCompatTextView) view.findViewById(R.id.txtName);
            txtContent = (AppCompatTextView) view.findViewById(R.id.txtContent);
            txt_number_like = (AppCompatTextView) view.findViewById(R.id.txt_number_like);
            txtAddress = (AppCompatTextView) view.findViewById(R.id.txtAddress);
            txtTime = (AppCompatTextView) view.findViewById(R.id.txtTime);
            img = (AppCompatImageView) view.findViewById(R.id.img);
            imgAvatar = (AppCompatImageView) view.findViewById(R.id.imgAvatar);
            imgLike = (AppCompatImageView) view.findViewById(R.id.imgLike);
            imgStatus = (AppCompatImageView) view.findViewById(R.id.imgStatus);
            viewComment = (LinearLayout) view.findViewById(R.id.viewComment);
            likeView = (LinearLayout) view.findViewById(R.id.likeView);

            view.setOnClickListener(this);
            // The comment and like areas have their own click handlers, so a tap on them arrives
            // here with that child view rather than the row.
            viewComment.setOnClickListener(this);
            likeView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // The type comes from which view was tapped: the like area gives 2, the comment area
            // 1, and anywhere else on the row 0.
            int type = 0;
            if (v.getId() == likeView.getId()) {
                type = 2;
            } else if (v.getId() == viewComment.getId()) {
                type = 1;
            }
            // Needs the listener set before any click; the position is NO_POSITION (-1) if the row
            // is being removed.
            myClickListener.onItemClick(getAdapterPosition(), v, type);
        }
    }

    /**
     * Converts dp to px using the logical density, rounded. For example, with density 2, 500 dp
     * gives 1000 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * The inverse of dpToPx. With density 2, 1000 px gives 500 dp.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v, int type);
    }
}
