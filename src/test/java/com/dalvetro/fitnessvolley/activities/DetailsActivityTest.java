package com.dalvetro.fitnessvolley.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetro.fitnessvolley.R;
import com.dalvetro.fitnessvolley.utils.Database;
import com.dalvetro.fitnessvolley.utils.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    static Post post(String id, String title) {
        Post post = new Post();
        post.setId(id);
        post.setTitle(title);
        post.setContent("<p>Body " + id + "</p>");
        post.setImage("http://127.0.0.1:9/" + id + ".png");
        return post;
    }

    static DetailsActivity open(Post post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("POST_ITEM", post);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Text of the newest Snackbar shown on snackbarPosition.
    private static String snackbar(DetailsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup position = activity.findViewById(R.id.snackbarPosition);
        View last = position.getChildAt(position.getChildCount() - 1);
        return ((TextView) last.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensPostWithPlainTitleContentAndPlaceholder() {
        DetailsActivity activity = open(post("1", "Run &amp; <b>rest</b>"));

        assertEquals("Run & rest", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        WebView webView = activity.findViewById(R.id.wwV);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<p>Body 1</p>"));
        ImageView image = activity.findViewById(R.id.image_view);
        assertEquals(R.drawable.holder, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void favoriteButtonSavesAndCancelRemoves() {
        Post post = post("2", "Squats");
        DetailsActivity activity = open(post);
        View btnFavorite = activity.findViewById(R.id.btnFavorite);
        TextView textFavorite = activity.findViewById(R.id.textFavorite);
        assertEquals(View.VISIBLE, textFavorite.getVisibility());

        btnFavorite.performClick();
        assertTrue(new Database(activity).isPost(post));
        assertEquals(R.drawable.ic_favorite, background(btnFavorite));
        assertEquals(activity.getString(R.string.add_fav), snackbar(activity));

        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertFalse(new Database(activity).isPost(post));
        assertEquals(R.drawable.ic_tofavorite, background(btnFavorite));
        assertEquals(activity.getString(R.string.tofavorite), textFavorite.getText().toString());
    }

    @Test
    public void savedPostOpensFilledAndIsNotSavedTwice() {
        Post post = post("3", "Plank");
        DetailsActivity first = open(post);
        first.findViewById(R.id.textFavorite).performClick();
        assertEquals("", ((TextView) first.findViewById(R.id.textFavorite)).getText().toString());
        first.findViewById(R.id.textFavorite).performClick();
        assertEquals(first.getString(R.string.already_in_database), snackbar(first));

        DetailsActivity second = open(post);
        assertEquals(R.drawable.ic_favorite, background(second.findViewById(R.id.btnFavorite)));
        assertEquals(View.GONE, second.findViewById(R.id.textFavorite).getVisibility());
        second.findViewById(R.id.btnFavorite).performClick();
        assertEquals(second.getString(R.string.already_in_database), snackbar(second));
        assertTrue(new Database(second).isPost(post));
    }

    @Test
    public void closeButtonAndTextFinish() {
        DetailsActivity byButton = open(post("4", "Rest"));
        byButton.findViewById(R.id.btnClose).performClick();
        assertTrue(byButton.isFinishing());

        DetailsActivity byText = open(post("4", "Rest"));
        byText.findViewById(R.id.textClose).performClick();
        assertTrue(byText.isFinishing());
    }

    @Test
    public void scrollingMovesImageAtHalfSpeedAndPinsToolbar() {
        DetailsActivity activity = open(post("5", "Run"));
        NestedScrollView scrollView = activity.findViewById(R.id.nested_scroll_view);
        View imageContainer = activity.findViewById(R.id.image_container);
        View toolbarContainer = activity.findViewById(R.id.toolbar_container);
        int imageHeight = activity.findViewById(R.id.image_view).getHeight();
        assertTrue(imageHeight > 0);
        assertEquals(imageHeight, imageContainer.getHeight());

        scrollView.scrollTo(0, 40);
        assertEquals(20f, imageContainer.getTranslationY(), 0f);
        assertEquals(imageHeight, toolbarContainer.getTranslationY(), 0f);

        scrollView.scrollTo(0, imageHeight + 60);
        assertEquals(imageHeight + 60, toolbarContainer.getTranslationY(), 0f);
    }

    @Test
    public void linkOpensInSameWebView() {
        DetailsActivity activity = open(post("6", "Run"));
        WebView webView = activity.findViewById(R.id.wwV);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://blog.example/next"));
        assertEquals("https://blog.example/next", shadowOf(webView).getLastLoadedUrl());
    }
}
