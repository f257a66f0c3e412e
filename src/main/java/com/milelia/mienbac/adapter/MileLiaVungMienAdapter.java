/*
 * Shows region entries in RecyclerView rows, each with a thumbnail, a name and HTML-formatted info
 * text. The isMore flag given to the constructor picks one of two row layouts for the adapter's
 * whole life. Both layouts must hold txtTitle, txtDescription and img, which the ViewHolder looks
 * up. Row clicks go to one static listener shared by every instance, which receives the adapter
 * position.
 */
package com.milelia.mienbac.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.milelia.mienbac.R;
import com.milelia.mienbac.model.VungMienModel;

import java.util.ArrayList;

public class MileLiaVungMienAdapter extends RecyclerView.Adapter<MileLiaVungMienAdapter.ViewHolder> {
    private ArrayList<VungMienModel> data;
    /**
     * Static, so setOnItemClickListener on any instance replaces the listener for all of them.
     */
    private static MyClickListener myClickListener;
    private Context context;
    /**
     * Fixed after construction: true inflates item_more_milelia_vungmien, false inflates
     * item_milelia_vungmien.
     */
    private boolean isMore = false;
    public MileLiaVungMienAdapter(Context context, ArrayList<VungMienModel> data, boolean isMore) {
        this.context = context;
        this.data = data;
        this.isMore = isMore;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (isMore) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_more_milelia_vungmien, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_milelia_vungmien, viewGroup, false);
        }
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int pos) {
        final VungMienModel vungMienModel = data.get(pos);

        // A null entry leaves the recycled holder showing its previous row.
        if (vungMienModel != null ) {
            // With a null image a recycled row's load is cancelled and ic_no_image is shown.
            if (vungMienModel.getImage() != null ) {
                // override(160,160) asks Glide for a 160x160 px bitmap whatever the view size;
                // ic_no_image stands in while loading and on failure.
                Glide.with(context).load(vungMienModel.getImage())
                        .placeholder(R.drawable.ic_no_image)
                        .error(R.drawable.ic_no_image)
                        .override(160,160)
                        .into(viewHolder.img);
            } else {
                Glide.clear(viewHolder.img);
                viewHolder.img.setImageResource(R.drawable.ic_no_image);
            }
            viewHolder.txtTitle.setText(vungMienModel.getName());
            // Html.fromHtml turns the info markup into styled text, so tags in it are rendered
            // rather than shown literally.
            viewHolder.txtDescription.setText(Html.fromHtml(vungMienModel.getInfo()));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public VungMienModel getItemPosition(int position) {
        // Reads the list directly; an index outside 0..size-1 throws IndexOutOfBoundsException.
        return data.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView txtTitle, txtDescription, txtTime;
        AppCompatImageView img;
        public ViewHolder(View view) {
            super(view);
            txtTitle = (AppCompatTextView) view.findViewById(R.id.txtTitle);
            txtDescription = (AppCompatTextView) view.findViewById(R.id.txtDescription);
            img = (AppCompatImageView) view.findViewById(R.id.img);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Needs the listener set beforehand; getAdapterPosition gives -1 (NO_POSITION) for a
            // row that is being removed.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
