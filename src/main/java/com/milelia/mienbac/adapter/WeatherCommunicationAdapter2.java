/*
 * Binds a list of weather posts to a RecyclerView. Each null entry in the list is shown as a
 * loading row with a spinner, and every other entry as a post row. A post row loads its photo from
 * Firebase Storage, plus an avatar and a weather-status icon, through Glide. It collapses an empty
 * image, address or content view to zero height and formats the post time with DateFunction. Each
 * bound post row keeps a live Firebase listener on likes/<key> that updates the heart icon, the
 * model's like flag and the like-count text. Taps on a post row are reported to one static
 * MyClickListener with a type code.
 */
package com.milelia.mienbac.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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

public class WeatherCommunicationAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<WeatherCommunicationModel> data;

    private Context context;
    /**
     * Static, so calling setOnItemClickListener on any instance replaces the listener for rows of
     * every instance. onClick calls it with no null check, so it must be set before a row is
     * tapped.
     */
    private static MyClickListener myClickListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Animation animFadein = null;
    private int visibleThreshold = 5;
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean isLoading;
    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public int getVisibleThreshold() {
        return visibleThreshold;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    public void setLastVisibleItem(int lastVisibleItem) {
        this.lastVisibleItem = lastVisibleItem;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }


    public WeatherCommunicationAdapter2(Context context, ArrayList<WeatherCommunicationModel> data){
        this.context = context;
        // The caller's list is kept by reference, not copied, so rows change when the caller edits
        // that list and calls the notify methods.
        this.data = data;
        animFadein = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    public void setOnItemClickListener(MyClickListener myClickListener)
    {
        this.myClickListener = myClickListener;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = null;
        if (viewType == VIEW_TYPE_ITEM) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params, while RecyclerView does the attaching itself.
            v = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.item_weather_comunication, viewGroup, false);
            vh = new UserViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            v = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.layout_loading_item, viewGroup, false);

            vh = new LoadingViewHolder(v);
        }
        // vh stays null for any other viewType, but getItemViewType only ever returns the two
        // handled values.
        return vh;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos){
        if(holder instanceof UserViewHolder) {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;
            // Records the holder bound most recently in the adapter-level field.
            this.userViewHolder = userViewHolder;
            final WeatherCommunicationModel weatherCommunicationModel = data.get(pos);
            // A rebound row stops listening to the likes of the post it showed before.
            if (userViewHolder.likeListener != null)
                userViewHolder.dataLike.removeEventListener(userViewHolder.likeListener);
            userViewHolder.likeListener = null;
            if (weatherCommunicationModel != null) {

                // The image is skipped both when the path is null and when it is the literal text
                // "null". Otherwise the path is resolved as a child of the Storage root.
                if (weatherCommunicationModel.getImage()!=null && !weatherCommunicationModel.getImage().equals("null"))
                {
                    // A row that held a post without image gets its height back.
                    userViewHolder.img.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    Glide.with(context)
                            .using(new FirebaseImageLoader())
                            .load(FirebaseStorage.getInstance().getReference().child(weatherCommunicationModel.getImage()))
                            .placeholder(R.raw.loadingimg)
                            .error(R.drawable.ic_no_image)
                            .centerCrop()
                            .into(userViewHolder.img);
                }
                else
                {
                    userViewHolder.img.setImageDrawable(null);
                    userViewHolder.img.getLayoutParams().height = 0;
                }

                Glide.with(context)
                        .load(weatherCommunicationModel.getImgFace())
                        .placeholder(R.drawable.ic_person)
                        .error(R.drawable.ic_person)
                        .fitCenter()
                        .transform(new GlideCircleTranform(context))
                        .into(userViewHolder.imgAvatar);
                // Status codes 0 to 5 pick weather1 to weather6. Any other value, for example 9,
                // falls through the switch and keeps the weather1 default set here.
                int idRe = R.drawable.weather1;
                switch (weatherCommunicationModel.getStatusWeather())
                {
                    case 0: idRe = R.drawable.weather1; break;
                    case 1: idRe = R.drawable.weather2; break;
                    case 2: idRe = R.drawable.weather3; break;
                    case 3: idRe = R.drawable.weather4; break;
                    case 4: idRe = R.drawable.weather5; break;
                    case 5: idRe = R.drawable.weather6; break;
                }
                // override(100,100) has Glide decode the icon at 100 by 100 pixels before
                // fitCenter scales it into imgStatus.
                Glide.with(context)
                        .load(idRe)
                        .placeholder(R.drawable.ic_no_image)
                        .error(R.drawable.ic_no_image)
                        .override(100,100)
                        .fitCenter()
                        .into(userViewHolder.imgStatus);
                userViewHolder.txtName.setText(weatherCommunicationModel.getNameFace());
                // like may already hold the listener's 0/1 flag rather than a count, so the count
                // is left for the live listener below, which sets it from the child count.
                userViewHolder.txt_number_like.setText("");


                // Setting WRAP_CONTENT on the non-empty branch is needed because a recycled row
                // may still carry height 0 from an earlier post with no address.
                if (weatherCommunicationModel.getAddress()!=null && weatherCommunicationModel.getAddress().length()!= 0)
                {
                    userViewHolder.txtAddress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    userViewHolder.txtAddress.setText(weatherCommunicationModel.getAddress());
                }
                else
                {
                    userViewHolder.txtAddress.getLayoutParams().height = 0;
                }

                // Passing true lets same-day and previous-day posts show a label instead of the
                // full date.
                userViewHolder.txtTime.setText(DateFunction(weatherCommunicationModel.getTime(),true));
                if (weatherCommunicationModel.getContent()!= null && weatherCommunicationModel.getContent().length()!=0)
                {
                    userViewHolder.txtContent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    userViewHolder.txtContent.setText(weatherCommunicationModel.getContent());
                }
                else
                {
                    userViewHolder.txtContent.getLayoutParams().height = 0;
                }
                // The cached like flag sets the icon at once, before the listener's first callback
                // replaces it with the live state.
                if (weatherCommunicationModel.getLike() == 0)
                    userViewHolder.imgLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border));
                else
                {
                    userViewHolder.imgLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite));
                }
                // Live like state: the post is liked if the user's id is a child of likes/<key>
                DatabaseReference dataLike = FirebaseDatabase.getInstance().getReference().child("likes").child(weatherCommunicationModel.getKey());
                // The listener stays attached and runs again on every change under likes/<key>,
                // until the row is rebound.
                userViewHolder.dataLike = dataLike;
                userViewHolder.likeListener = dataLike.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                       // Liked means the signed-in user's uid is a direct child of likes/<key>.
                       FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                       if (user != null && dataSnapshot.hasChild(user.getUid()))
                       {
                           userViewHolder.imgLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite));
                           // Writing the flag back to the model means a later rebind of the same
                           // post starts from the last state the listener saw.
                           weatherCommunicationModel.setLike(1L);
                       }
                       else
                       {
                           userViewHolder.imgLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_border));
                           weatherCommunicationModel.setLike(0L);

                       }
                        // The count is the number of direct children under likes/<key>. For
                        // example, three uid children give "3 " followed by the thichDieuNay
                        // string.
                        userViewHolder.txt_number_like.setText(dataSnapshot.getChildrenCount()+" "+context.getResources().getString(R.string.thichDieuNay));

                    }

                    // Nothing is done on cancellation, so the icon and count keep the values they
                    // last had.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });



            }
        }else if(holder instanceof LoadingViewHolder)
        {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Indeterminate mode shows an ongoing spinner with no progress value.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * Formats with "dd-MM-yyyy hh:mm". Labels are decided by the day alone. hh is a 12-hour field
     * with no AM/PM, so times 12 hours apart on the same day format the same.
     */
    public  String  DateFunction(long timestamp, boolean isToday)
    {
        // Starts empty, so if anything in the try block throws, the method returns "".
        String sDate = "";

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm", Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The calendar holds the current time. Subtracting one DATE further on rolls over month
        // and year boundaries, so the previous-day string is right on the first of a month too.
        Calendar c = Calendar.getInstance();
        try{
            Date netDate = (new Date(timestamp));
            sdf.format(netDate);
            sDate = sdf.format(netDate);
            String currentDateTimeString = day.format(c.getTime());
            c.add(Calendar.DATE, -1);
            String yesterdayDateTimeString = day.format(c.getTime());
            // The labels apply only when isToday is true; with false, the full formatted timestamp
            // is always returned. Only the date parts are compared, so a post at 23:59 the
            // previous day gets the previous-day label. Anything older, or any future date, gets
            // the full date.
            if(currentDateTimeString.equals(day.format(netDate)) && isToday){sDate= "Hôm nay";}
            else if(yesterdayDateTimeString.equals(day.format(netDate))&& isToday){sDate = "Hôm qua"; }
        }
        catch(Exception ex){
            System.err.println("There's an error in the Date!");
        }

        return sDate;
    }

    @Override public int getItemViewType(int position) {
        // A null entry marks a loading placeholder, so callers add null to the list to show the
        // spinner row.
        return data.get(position) == null ? VIEW_TYPE_LOADING :  VIEW_TYPE_ITEM;
    }

    @Override public int getItemCount() {
        return data.size();
    }

    public void setLoaded() {
        // Has the same effect as setLoading(false).
        isLoading = false;
    }


    /**
     * Declared static, so it reaches the click listener only because that field is static too.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        AppCompatTextView txtName;
        AppCompatTextView txtContent;
        AppCompatTextView txt_number_like;
        AppCompatTextView txtAddress;
        AppCompatTextView txtTime;
        AppCompatImageView img;
        AppCompatImageView imgAvatar;
        AppCompatImageView imgLike;
        AppCompatImageView imgStatus;
        LinearLayout viewComment;
        LinearLayout likeView;
        /**
         * dataLike and likeListener record the current like registration so the next bind can
         * remove it. Both are null until the first bind.
         */
        DatabaseReference dataLike;
        ValueEventListener likeListener;

        public UserViewHolder(View view) {
            super(view);

            txtName = (AppCompatTextView)view.findViewById(R.id.txtName);
            txtContent = (AppCompatTextView)view.findViewById(R.id.txtContent);
            txt_number_like = (AppCompatTextView)view.findViewById(R.id.txt_number_like);
            txtAddress = (AppCompatTextView)view.findViewById(R.id.txtAddress);
            txtTime = (AppCompatTextView)view.findViewById(R.id.txtTime);
            img = (AppCompatImageView)view.findViewById(R.id.img);
            imgAvatar = (AppCompatImageView)view.findViewById(R.id.imgAvatar);
            imgLike = (AppCompatImageView)view.findViewById(R.id.imgLike);
            imgStatus = (AppCompatImageView)view.findViewById(R.id.imgStatus);
            viewComment = (LinearLayout)view.findViewById(R.id.viewComment);
            likeView = (LinearLayout)view.findViewById(R.id.likeView);
            // The whole row, the comment area and the like area all route to onClick. A tap on a
            // child view goes to that child's listener rather than the row's.
            view.setOnClickListener(this);
            viewComment.setOnClickListener(this);
            likeView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            int type=0;
            // Type codes: 2 for the like area, 1 for the comment area, 0 for a tap anywhere else
            // on the row.
            if (v.getId()== likeView.getId())
                type = 2;
            else if (v.getId() == viewComment.getId())
                type = 1;
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and it is passed on as is.
            myClickListener.onItemClick(getAdapterPosition(), v,type);
        }

    }

    public interface MyClickListener
    {
        void onItemClick(int position, View view,int type);
    }

    public WeatherCommunicationModel getItemPosition(int position)
    {
        // Returns null for a loading row's position.
        return data.get(position);
    }

    private OnLoadMoreListener mOnLoadMoreListener;

    public OnLoadMoreListener getOnLoadMoreListener() {
        return mOnLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // Looks up the spinner by the progressBar1 id in layout_loading_item.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }

    }
    /**
     * Overwritten on every bind of a post row, so it only ever refers to the most recent one.
     */
    UserViewHolder userViewHolder;

}
