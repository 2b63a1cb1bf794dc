/*
 * Supplies GridView cells for a list of Post items: each cell shows the title with HTML stripped
 * and the image loaded by Picasso. Card taps go to the OnPostClickListener and long presses to the
 * optional OnPostLongClickListener. The adapter reads the caller's list directly, so a caller that
 * changes that list must call notifyDataSetChanged for the grid to redraw.
 */
package com.dalvetro.fitnessvolley.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetro.fitnessvolley.R;
import com.dalvetro.fitnessvolley.utils.Post;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RelatedPostsAdapter extends BaseAdapter {

    /**
     * A raw list whose items are cast to Post when read, so it must hold only Post objects.
     */
    private ArrayList posts;

    private LayoutInflater layoutInflater;

    private Context context;

    private OnPostClickListener onPostClickListener;

    private OnPostLongClickListener onPostLongClickListener;

    public RelatedPostsAdapter(ArrayList postList, Context context) {
        this.posts = postList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on the first call and reused after that.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View rowView = layoutInflater.inflate(R.layout.related_item, null);

        CardView cardView = rowView.findViewById(R.id.cardR);
        ImageView imageView = rowView.findViewById(R.id.imageR);
        TextView titleView = rowView.findViewById(R.id.titleR);

        // setOnPostClickListener must have been called before a card is tapped, since this
        // listener is called without a null check.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPostClickListener.onPostClick((Post) posts.get(position));
            }
        });

        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long-press listener is optional, so it and the item are checked for null
                // first.
                if (onPostLongClickListener != null && posts.get(position) != null) {
                    onPostLongClickListener.onPostLongClick((Post) posts.get(position));
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        String htmlTitle = ((Post)posts.get(position)).getTitle();
        // Strips tags and decodes entities, as the details screen does for its title.
        String resultTitle = Html.fromHtml(htmlTitle).toString();
        titleView.setText(resultTitle);
        // Images are resized to 500 by 350 pixels, and the placeholder shows until they load.
        Picasso.with(context).load(((Post) posts.get(position)).getImage()).resize(500, 350)
                .placeholder(R.drawable.holder).into(imageView);

        return rowView;
    }

    public void setOnPostClickListener(OnPostClickListener listener) {
        onPostClickListener = listener;
    }

    public void setOnPostLongClickListener(OnPostLongClickListener listener) {
        onPostLongClickListener = listener;
    }

    /**
     * Clears and refills the shared list in place, then redraws the grid.
     */
    public void updateAdapter(ArrayList newPosts) {
        this.posts.clear();
        this.posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    public interface OnPostClickListener {
        void onPostClick(Post post);
    }

    public interface OnPostLongClickListener {
        void onPostLongClick(Post post);
    }
}
