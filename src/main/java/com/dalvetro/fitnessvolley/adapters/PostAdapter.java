/*
 * Backs a RecyclerView with a list of Post items, showing each one's title and its image loaded by
 * Picasso. Each row's holder passes a tap to the FlowerClickListener given at construction, along
 * with the Post at the row's current adapter position.
 */
package com.dalvetro.fitnessvolley.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetro.fitnessvolley.R;
import com.dalvetro.fitnessvolley.utils.Post;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {

    private List<Post> posts;
    private final FlowerClickListener mListener;

    /**
     * Keeps the caller's list itself, so updateAdapter changes the caller's list too.
     */
    public PostAdapter(FlowerClickListener listener, ArrayList<Post> posts) {
        this.posts = posts;
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the root layout_ attributes of the row layout are not applied.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.postitem, null, false);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Post currPost = posts.get(position);
        holder.mName.setText(currPost.getTitle());

        Picasso.with(holder.itemView.getContext())
                .load(currPost.getImage())
                .into(holder.mPhoto);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Throws for a position outside 0 to getItemCount() - 1.
     */
    public Post getSelectedPost(int position) {
        return posts.get(position);
    }

    /**
     * Replaces the contents in place and redraws every row.
     */
    public void updateAdapter(ArrayList newPosts) {
        posts.clear();
        posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    public interface FlowerClickListener {
        void onClick(Post post);
    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView mName;
        private ImageView mPhoto;
        private TextView mPrice;

        public Holder(View itemView) {
            super(itemView);
            mPhoto = itemView.findViewById(R.id.imageV);
            mName = itemView.findViewById(R.id.titleV);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, not when it was bound, so the
                    // Post matches the row after the list has changed.
                    mListener.onClick(getSelectedPost(getAdapterPosition()));
                }
            });
        }
    }
}
