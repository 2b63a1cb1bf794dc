/*
 * Shows the blog's recent posts in a RecyclerView and forwards taps to DetailsActivity. onCreate
 * binds an empty PostAdapter first, then queues one Volley GET through the shared AppController
 * queue. The response listener turns the "posts" array into Post objects and hands the whole list
 * to the adapter in a single updateAdapter call. onClick receives the tapped Post and sends it on
 * as a Serializable extra.
 */
package com.dalvetro.fitnessvolley.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvetro.fitnessvolley.R;
import com.dalvetro.fitnessvolley.adapters.PostAdapter;
import com.dalvetro.fitnessvolley.utils.AppController;
import com.dalvetro.fitnessvolley.utils.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: lists the blog's recent posts and opens a tapped one in DetailsActivity.
 */
public class MainActivity extends AppCompatActivity implements PostAdapter.FlowerClickListener {

    private PostAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The adapter starts empty so the RecyclerView is fully set up before any response
        // arrives.
        adapter = new PostAdapter(this, new ArrayList<Post>());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        //load recent posts, read the same way as related posts in DetailsActivity
        String url = AppController.getBlogUrl() + "?json=get_recent_posts";
        JsonObjectRequest postsRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each post needs id, title, content and thumbnail_images.full.url. A
                            // JSONException from any one of them jumps past updateAdapter, so the
                            // list keeps its earlier contents.
                            JSONArray postsArray = response.getJSONArray("posts");
                            ArrayList<Post> posts = new ArrayList<>();
                            for (int i = 0; i < postsArray.length(); i++) {
                                JSONObject jsonObject = postsArray.getJSONObject(i);
                                Post post = new Post();
                                post.setId(jsonObject.getString("id"));
                                post.setTitle(jsonObject.getString("title"));
                                post.setContent(jsonObject.getString("content"));
                                post.setImage(jsonObject.getJSONObject("thumbnail_images").getJSONObject("full").getString("url"));
                                posts.add(post);
                            }
                            adapter.updateAdapter(posts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        AppController.getInstance().addToRequestQueue(postsRequest);
    }

    @Override
    public void onClick(Post post) {
        Intent intent = new Intent(this, DetailsActivity.class);
        // "POST_ITEM" is the same key the test helper open() uses to start DetailsActivity.
        // Because Post is Serializable, it travels whole in the extra.
        intent.putExtra("POST_ITEM", post);
        startActivity(intent);
    }
}
