/*
 * Shows one post passed in the launching Intent under "POST_ITEM": its title with HTML stripped,
 * its image loaded with Picasso, and its HTML content rendered in a WebView under a toolbar and
 * image that move as the page scrolls. When the WebView finishes a page, MyWebClient hides the
 * progress bar and calls loadLast. loadLast fetches related posts with a Volley GET, refills the
 * posts list it shares with RelatedPostsAdapter, and notifies the adapter so the grid redraws.
 * Tapping a related post opens a new DetailsActivity for it and finishes this one. The favorite
 * button and text add the post to Database, and the Snackbar's cancel action deletes it again.
 */
package com.dalvetro.fitnessvolley.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvetro.fitnessvolley.R;
import com.dalvetro.fitnessvolley.adapters.RelatedPostsAdapter;
import com.dalvetro.fitnessvolley.utils.AppController;
import com.dalvetro.fitnessvolley.utils.AppStatus;
import com.dalvetro.fitnessvolley.utils.Database;
import com.dalvetro.fitnessvolley.utils.Post;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, scroll and related-post listener, so every handler reads the same
 * fields that onCreate fills in.
 */
public class DetailsActivity extends AppCompatActivity implements View.OnClickListener, NestedScrollView.OnScrollChangeListener, RelatedPostsAdapter.OnPostClickListener {

    private View mImageContainer;
    private ImageView mImageView;
    private LinearLayout mContentLayout;
    private View mToolbarContainer;
    private NestedScrollView mNestedScrollView;
    private TextView title_text;
    private WebView webView;
    private ProgressBar detailsPBar;
    private Button btnFavorite;
    private Button btnClose;
    /**
     * The post on screen, read from the Intent; both favorite handlers and their undo actions read
     * and write this field.
     */
    private Post post;
    private TextView readMore;
    private GridView gridView;
    private RelatedPostsAdapter adapter;
    /**
     * This list is shared by reference with the adapter, which reads it on each
     * notifyDataSetChanged; loadLast fills it in place, and assigning a new list here would detach
     * it from the grid.
     */
    private ArrayList<Post> posts;
    private TextView textClose;
    private TextView textFavorite;
    /**
     * Favorites store; isPost decides which favorite UI is shown, and addPost and deletePost
     * change it from the click handlers.
     */
    private Database database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);

        database = new Database(this);

        mNestedScrollView = findViewById(R.id.nested_scroll_view);
        mImageView = findViewById(R.id.image_view);
        title_text = findViewById(R.id.title_text);
        readMore = findViewById(R.id.read_more);
        textClose = findViewById(R.id.textClose);
        textFavorite = findViewById(R.id.textFavorite);
        textFavorite.setOnClickListener(this);
        textClose.setOnClickListener(this);
        mImageContainer = findViewById(R.id.image_container);
        mContentLayout = findViewById(R.id.content_layout);
        mToolbarContainer = findViewById(R.id.toolbar_container);
        btnClose = findViewById(R.id.btnClose);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnClose.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);

        detailsPBar = findViewById(R.id.detailsPBar);
        gridView = findViewById(R.id.gridview);

        //if phone is not online remove views
        if (!AppStatus.getInstance(this).isOnline(this)) {
            // Offline, the related-posts area is hidden from the start; onPageFinished checks
            // again and only sets the label text, so the grid stays gone.
            gridView.setVisibility(View.GONE);
            readMore.setText("");
            readMore.setVisibility(View.GONE);
        } else {
            // The same label is set again in onPageFinished once the page has loaded.
            readMore.setText(R.string.related_posts);
        }

        //configure adapter, gridview and layout params
        posts = new ArrayList<>();
        // The adapter gets the same list instance as the posts field, so later clearing and adding
        // in this class is what the grid shows.
        adapter = new RelatedPostsAdapter(posts, this);
        adapter.setOnPostClickListener(this);
        clearGridView();
        gridView.setAdapter(adapter);
        // The grid gets a fixed 650-pixel height; changing the params field alone does not lay the
        // view out again, so requestLayout follows.
        gridView.getLayoutParams().height = 650;
        gridView.requestLayout();

        // The toolbar must be the action bar before setTitle("") below, so that call clears the
        // toolbar's title and only title_text shows the post title.
        setupToolbar();
        setupNestedScrollView();

        //display item ui
        post = (Post) getIntent().getSerializableExtra("POST_ITEM");
        // The favorite text is shown only for a post not yet saved; a saved post instead gets the
        // filled favorite icon on the button.
        if (!database.isPost(post)) {
            textFavorite.setVisibility(View.VISIBLE);
        } else {
            btnFavorite.setBackgroundResource(R.drawable.ic_favorite);
        }
        // Html.fromHtml drops tags and decodes entities, so a title like "A &amp; B" is shown as
        // "A & B".
        String cleanTitle = Html.fromHtml(post.getTitle()).toString();
        title_text.setText(cleanTitle);
        setTitle("");

        // The placeholder drawable shows until Picasso has loaded the post image.
        Picasso.with(this).load(post.getImage()).placeholder(R.drawable.holder).into(mImageView);

        webView = findViewById(R.id.wwV);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The rules use !important on every element, so they take precedence over font sizes and
        // faces set inside the post content.
        String contentStyle = "<style>*{font-size:16px!important;font-family:helvetica!important; }" + " img{vertical-align:middle;}</style>";
        // The page is built from the stored HTML string with no base URL; only images or links
        // inside it reach the network.
        webView.loadDataWithBaseURL(null, contentStyle + post.getContent() + "</div>", "text/html", "utf-8", null);
        // MyWebClient's onPageFinished is what starts loadLast, so the related posts are requested
        // only once the content has loaded.
        webView.setWebViewClient(new MyWebClient());
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        //configure webview
        webView.getSettings().setDefaultFontSize(18);
        // Built-in zoom lets the reader scale the fixed 16px text.
        webView.getSettings().setBuiltInZoomControls(true);
    }

    /**
     * Uses the layout's Toolbar as the action bar.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Hooks the scroll listener and a layout listener that keep the image container, content
     * margin and toolbar position matched to the measured heights.
     */
    private void setupNestedScrollView() {
        mNestedScrollView.setOnScrollChangeListener(this);
        ViewTreeObserver viewTreeObserver = mNestedScrollView.getViewTreeObserver();
        // Adding a listener to an observer that is no longer alive throws, so the check comes
        // first.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Heights read 0 before the first layout pass; the listener is never removed,
                    // so it runs again on later passes, for example once Picasso has set the real
                    // image.
                    int toolbarLinearLayoutHeight = mToolbarContainer.getHeight();
                    int imageHeight = mImageView.getHeight();

                    ViewGroup.LayoutParams layoutParams = mImageContainer.getLayoutParams();
                    // setLayoutParams asks for a new layout, which calls this listener again;
                    // changing only when the value differs keeps that from repeating forever.
                    if (layoutParams.height != imageHeight) {
                        layoutParams.height = imageHeight;
                        mImageContainer.setLayoutParams(layoutParams);
                    }
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
                    // The content starts below toolbar plus image: with a 56px toolbar and a 300px
                    // image, topMargin becomes 356.
                    if (marginLayoutParams.topMargin != toolbarLinearLayoutHeight + imageHeight) {
                        marginLayoutParams.topMargin = toolbarLinearLayoutHeight + imageHeight;
                        mContentLayout.setLayoutParams(marginLayoutParams);
                    }
                    // Applies the current scroll's translations right after layout, so the toolbar
                    // sits under the image before any scrolling and stays put after it.
                    onScrollChange(mNestedScrollView, 0, mNestedScrollView.getScrollY(), 0, 0);

                }
            });
        }
    }

    //clear gridview
    public void clearGridView() {
        // Only empties the shared list; the grid changes once the adapter is notified, which
        // loadLast does after refilling.
        posts.clear();
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // The toolbar never moves above the image's bottom edge: with a 300px image, scrollY 100
        // gives 300 and the toolbar stays under the image, while scrollY 500 gives 500, moving the
        // toolbar down as far as the page scrolled so it stays at the top of the viewport.
        float newY = Math.max(mImageView.getHeight(), scrollY);
        ViewCompat.setTranslationY(mToolbarContainer, newY);
        // The image moves at half the scroll speed, so scrollY 200 shifts it by 100 for a parallax
        // effect.
        ViewCompat.setTranslationY(mImageContainer, scrollY * 0.5f);
    }

    //load related posts into gridview
    private void loadLast() {
        //if user online
        if (AppStatus.getInstance(this).isOnline(this)) {
            //specify the url to receive parsing json array from it
            String url = AppController.getBlogUrl() + "?json=get_related_posts&count=3";
            //create a json object request
            JsonObjectRequest postsRequest = new JsonObjectRequest(
                    com.android.volley.Request.Method.GET,
                    url,
                    null,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        // Expects an object holding a "posts" array whose items each have id,
                        // title, content and thumbnail_images.full.url.
                        @Override
                        public void onResponse(JSONObject response) {

                            // A JSONException at any key ends the whole parse. Entries added
                            // before it stay in posts, and the grid is notified of them.
                            try {
                                // A missing "posts" key throws before the clear, so the grid keeps
                                // whatever it showed before.
                                JSONArray postsArray = response.getJSONArray("posts");
                                //drop posts from an earlier page load
                                clearGridView();
                                // Every entry is added as it is read, so a bad entry later in the
                                // array leaves the entries before it in the list.
                                for (int i = 0; i < postsArray.length(); i++) {
                                    JSONObject jsonObject = postsArray.getJSONObject(i);

                                    //get id, title, content and image
                                    String id = jsonObject.getString("id");
                                    String title = jsonObject.getString("title");
                                    String content = jsonObject.getString("content");
                                    // The image is the full-size thumbnail URL, two objects deep
                                    // in each entry.
                                    String image = jsonObject.getJSONObject("thumbnail_images").getJSONObject("full").getString("url");

                                    // This local Post shadows the field of the same name, so the
                                    // post on screen is not changed.
                                    Post post = new Post();
                                    post.setId(id);
                                    post.setTitle(title);
                                    post.setContent(content);
                                    post.setImage(image);

                                    //put this data on list
                                    posts.add(post);
                                }

                                // Tells the grid the shared list has new contents so it redraws
                                // every cell.
                                adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The grid is also told on failure, as the list may already have
                                // been cleared or partly refilled.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            );

            //add request to the queue
            AppController.getInstance().addToRequestQueue(postsRequest);
        } else {
            //if user isn't online show message
            Toast.makeText(this, "Отсутствует соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the tapped related post in a new DetailsActivity and finishes this one, so Back skips
     * the post that was shown before.
     */
    @Override
    public void onPostClick(Post post) {
        Intent intent = new Intent(this, DetailsActivity.class);
        // Same key that onCreate reads, so the new activity shows the tapped post.
        intent.putExtra("POST_ITEM", post);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button and the close text both just finish the activity.
            case R.id.btnClose:
                finish();
                break;
            case R.id.textClose:
                finish();
                break;
            // Button and text run the same code: a saved post only gets a Snackbar, an unsaved one
            // is saved and offered an undo.
            case R.id.btnFavorite:
                //condition for button favorite
                if (database.isPost(post)) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarPosition), R.string.already_in_database, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    // Saves first, then shows the filled icon and clears the favorite label so the
                    // screen matches the store.
                    database.addPost(post);
                    btnFavorite.setBackgroundResource(R.drawable.ic_favorite);
                    textFavorite.setText("");

                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.snackbarPosition), R.string.add_fav, Snackbar.LENGTH_LONG)
                            .setAction(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Undo deletes the post again and restores the unsaved icon
                                    // and label text.
                                    database.deletePost(post);
                                    btnFavorite.setBackgroundResource(R.drawable.ic_tofavorite);
                                    textFavorite.setText(R.string.tofavorite);
                                }
                            });

                    // Colors the cancel action with the app's primary color.
                    snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

                    snackbar.show();
                }
                break;
            // Same steps as the favorite button, so a tap on either view gives the same result.
            case R.id.textFavorite:
                if (database.isPost(post)) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarPosition), R.string.already_in_database, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    database.addPost(post);
                    btnFavorite.setBackgroundResource(R.drawable.ic_favorite);
                    textFavorite.setText("");

                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.snackbarPosition), R.string.add_fav, Snackbar.LENGTH_LONG)
                            .setAction(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    database.deletePost(post);
                                    btnFavorite.setBackgroundResource(R.drawable.ic_tofavorite);
                                    textFavorite.setText(R.string.tofavorite);
                                }
                            });

                    snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

                    snackbar.show();
                }
                break;
        }
    }

    //show progress bar while webview loads
    public class MyWebClient extends WebViewClient {
        /**
         * Loads every link inside this WebView instead of handing it to another app; returning
         * true marks the URL as handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The progress bar shows for every page start, including links followed inside the
            // WebView.
            detailsPBar.setVisibility(View.VISIBLE);

            super.onPageStarted(view , url , favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            detailsPBar.setVisibility(View.GONE);
            // The label is set only while online, matching the check in onCreate.
            if (AppStatus.getInstance(DetailsActivity.this).isOnline(DetailsActivity.this)){
                readMore.setText(R.string.related_posts);
            }

            //load posts
            loadLast();

            super.onPageFinished(view, url);
        }
    }

}
