/*
 * Binds a list of comment entries to RecyclerView rows, each showing a circular avatar, a name, an
 * address and the content text. onCreateViewHolder inflates item_comment_communication, and the
 * ViewHolder looks up its views once. onBindViewHolder then fills those views from the model at
 * each position. Every row click goes through a single static listener shared by all instances of
 * this adapter, which receives the row's adapter position.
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
import com.milelia.mienbac.model.CommentCommunicationModel;
import com.milelia.mienbac.utils.GlideCircleTranform;

import java.util.ArrayList;

public class CommentCommunicationAdapter extends RecyclerView.Adapter<CommentCommunicationAdapter.ViewHolder> {
    /**
     * The caller's list itself is kept, not a copy, so the caller's later changes appear at the
     * next bind; RecyclerView still needs a notify call before it rebinds.
     */
    private ArrayList<CommentCommunicationModel> data;
    /**
     * Static, so setting it on one adapter replaces it for every instance of this class; the last
     * call wins.
     */
    private static MyClickListener myClickListener;
    private Context context;
    public CommentCommunicationAdapter(Context context, ArrayList<CommentCommunicationModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_comment_communication, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int pos) {
        final CommentCommunicationModel commentCommunicationModel = data.get(pos);

        // A null entry, or one with no uId, leaves the holder untouched, so a recycled row keeps
        // whatever the previous entry showed.
        if (commentCommunicationModel != null && commentCommunicationModel.getuId() != null) {
            if (commentCommunicationModel != null) {
                // Glide shows ic_person while loading and when the face image fails, then crops
                // the result into a circle.
                Glide.with(context).load(commentCommunicationModel.getImgFace())
                        .placeholder(R.drawable.ic_person)
                        .error(R.drawable.ic_person).fitCenter()
                        .transform(new GlideCircleTranform(context))
                        .into(viewHolder.imgAvatar);


                viewHolder.txtName.setText(commentCommunicationModel.getNameFace());
                viewHolder.txtAddress.setText(commentCommunicationModel.getAddress());

                // A null or empty address collapses the address view to zero height instead of
                // hiding it; a recycled row gets its height back for text.
                if (commentCommunicationModel.getAddress() == null || commentCommunicationModel.getAddress().length() == 0) {
                    viewHolder.txtAddress.getLayoutParams().height = 0;
                } else {
                    viewHolder.txtAddress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                // Same collapse rule as the address: null or empty content gives zero height,
                // otherwise WRAP_CONTENT.
                if (commentCommunicationModel.getContent() == null || commentCommunicationModel.getContent().length() == 0) {
                    viewHolder.txtContent.getLayoutParams().height = 0;
                } else {
                    viewHolder.txtContent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                viewHolder.txtContent.setText(commentCommunicationModel.getContent());
            }


        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the entry at position straight from the list; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public CommentCommunicationModel getItemPosition(int position) {
        return data.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView txtName, txtContent, txtAddress;
        AppCompatImageView imgAvatar;
        public ViewHolder(View view) {
            super(view);
            txtName = (AppCompatTextView) view.findViewById(R.id.txtName);
            txtContent = (AppCompatTextView) view.findViewById(R.id.txtContent);
            txtAddress = (AppCompatTextView) view.findViewById(R.id.txtAddress);
            imgAvatar = (AppCompatImageView) view.findViewById(R.id.imgAvatar);

            // The whole row is the click target, and onClick relays it to the static listener.
            view.setOnClickListener(this);


        }


        @Override
        public void onClick(View v) {
            // Expects setOnItemClickListener to have been called before any click.
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row was removed
            // but the layout has not yet updated.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
