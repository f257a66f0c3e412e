/*
 * Shows weather news items in a RecyclerView, using one row layout per item. Each row shows title,
 * description and time text, plus a Glide thumbnail that is loaded only for items with a video.
 * Row taps go to one static MyClickListener with the adapter position, and getItemPosition lets
 * the listener fetch the matching entry.
 */
package com.milelia.mienbac.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.milelia.mienbac.R;
import com.milelia.mienbac.model.WeatherNewsModel;

import java.util.ArrayList;

public class WeatherNewsAdapter extends RecyclerView.Adapter<WeatherNewsAdapter.ViewHolder> {

    private ArrayList<WeatherNewsModel> data;



    private Context context;
    /**
     * Static, so the listener set through any instance is the one used by rows of every instance.
     * onClick calls it without a null check, so it must be set before a row is tapped.
     */
    private static MyClickListener myClickListener;

    public WeatherNewsAdapter(Context context, ArrayList<WeatherNewsModel> data){
        this.context = context;
        // The list is kept by reference; changes made by the caller appear after a notify call.
        this.data = data;
    }

    public void setOnItemClickListener(MyClickListener myClickListener)
    {
        this.myClickListener = myClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        AppCompatTextView txtTitle;
        AppCompatTextView txtDescription;
        AppCompatTextView txtTime;
        AppCompatImageView img;

        public ViewHolder(View view) {
            super(view);

            txtTitle = (AppCompatTextView)view.findViewById(R.id.txtTitle);
            txtDescription = (AppCompatTextView)view.findViewById(R.id.txtDescription);
            txtTime = (AppCompatTextView)view.findViewById(R.id.txtTime);
            img = (AppCompatImageView)view.findViewById(R.id.img);
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {

            // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_weather_news, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override public void onBindViewHolder(ViewHolder viewHolder, int pos){


        final WeatherNewsModel weatherNewsModel = data.get(pos);
        if (weatherNewsModel!= null)
        {

            // The thumbnail, loaded from getImage, is set only when getVideo is non-null.
            // Otherwise a recycled row's load is cancelled and img shows ic_no_image.
            if (weatherNewsModel.getVideo() != null)
            {
                // override(160,160) has Glide decode the thumbnail at 160 by 160 pixels whatever
                // the source size.
                Glide.with(context)
                        .load(weatherNewsModel.getImage())
                        .placeholder(R.drawable.ic_no_image)
                        .error(R.drawable.ic_no_image)
                        .override(160,160)
                        .into(viewHolder.img);
            }
            else
            {
                Glide.clear(viewHolder.img);
                viewHolder.img.setImageResource(R.drawable.ic_no_image);
            }


            viewHolder.txtTitle.setText(weatherNewsModel.getName());
            viewHolder.txtDescription.setText(weatherNewsModel.getDescription());
            // The time is shown as stored on the model, with no date formatting.
            viewHolder.txtTime.setText(weatherNewsModel.getTime());
        }

    }


    @Override public int getItemCount() {
        return data.size();
    }

    public interface MyClickListener
    {
        void onItemClick(int position, View view);
    }

    public WeatherNewsModel getItemPosition(int position)
    {
        // Indexes the caller's list directly, so a position outside 0 to size-1, including -1,
        // throws IndexOutOfBoundsException.
        return data.get(position);
    }
}
