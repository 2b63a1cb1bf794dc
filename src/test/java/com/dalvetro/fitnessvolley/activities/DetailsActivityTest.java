/*
 * Robolectric tests for DetailsActivity, plus static helpers that MainActivityTest reuses. Each
 * test builds a Post and starts the activity with it under "POST_ITEM". It then checks views, the
 * favorites Database, Snackbars, Toasts or the next started Intent. Tests that need the blog start
 * stubs/BlogApi.java in a child JVM and point the blog.url property at the address it prints. They
 * then pump the main looper with idleUntil until Volley's answers land.
 */
package com.dalvetro.fitnessvolley.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetro.fitnessvolley.R;
import com.dalvetro.fitnessvolley.adapters.RelatedPostsAdapter;
import com.dalvetro.fitnessvolley.utils.Database;
import com.dalvetro.fitnessvolley.utils.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Content and image URL embed the id, so posts can be told apart. For example, id "2" gives
     * content "<p>Body 2</p>" and an image ending in "/img/2.jpg".
     */
    static Post post(String id, String title) {
        Post post = new Post();
        post.setId(id);
        post.setTitle(title);
        post.setContent("<p>Body " + id + "</p>");
        post.setImage("https://blog.example/img/" + id + ".jpg");
        return post;
    }

    static DetailsActivity open(Post post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("POST_ITEM", post);
        // setup() takes the activity through create, start and resume before the test inspects it.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // Snackbars then show and hide without animating. SnackbarManager holds a queued Snackbar only weakly, and
        // a GC during the former Snackbar's exit animation could drop it.
        shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Starts stubs/BlogApi.java on a free loopback port and points blog.url at it; returns its request log.
    static BufferedReader startBlog(String data) throws IOException {
        // Port "0" lets the server pick any free port. The JVM running the tests launches the
        // single .java source file directly.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BlogApi.java", "0", data).start();
        // The hook destroys the child at shutdown. Each call starts a new server, and earlier ones
        // keep running until then.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader log = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // The server prints its base address first. AppController.getBlogUrl reads the property on
        // every call, so later requests go to this server. The reader is left at the start of the
        // request log.
        System.setProperty("blog.url", log.readLine());
        return log;
    }

    // Runs the main looper, where Volley delivers its answers, until done holds or ten seconds pass.
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // 200 rounds of 50 ms make the ten seconds. The loop ends quietly on timeout, so callers
        // assert afterwards. Volley's network thread runs for real, so the sleep gives it time
        // between idles.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Reports the article page as finished, as the host's WebView would.
    private static GridView finishPage(DetailsActivity activity) {
        WebView webView = activity.findViewById(R.id.wwV);
        // Tests call onPageFinished on the WebViewClient the activity installed. They rely on it
        // to trigger the related-posts request.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        return activity.findViewById(R.id.gridview);
    }

    // Opens a post against the stand-in's posts and waits, once the page finished, for three related cards.
    private static DetailsActivity openWithRelatedPosts() throws Exception {
        startBlog("stubs/posts.jsonl");
        DetailsActivity activity = open(post("7", "Run"));
        final GridView grid = finishPage(activity);
        // Waiting on child views rather than the adapter count ensures the cards the assertions
        // read are laid out.
        idleUntil(() -> grid.getChildCount() == 3);
        return activity;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Text of the newest Snackbar shown on snackbarPosition.
    private static String snackbar(DetailsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup position = activity.findViewById(R.id.snackbarPosition);
        // The newest Snackbar is the last child added to snackbarPosition.
        View last = position.getChildAt(position.getChildCount() - 1);
        return ((TextView) last.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static int background(View view) {
        // Backgrounds are compared by the drawable resource id they were created from, as recorded
        // by Robolectric's shadow.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensPostWithPlainTitleContentAndPlaceholder() {
        // The title carries an entity and a tag. The title view is expected to show "Run & rest",
        // with markup stripped and &amp; decoded. The action bar title is expected to be empty.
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

        // One tap must save the row, switch the icon and show add_fav. The Snackbar action must
        // then undo it: delete the row and restore the icon and text.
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
        // The first Snackbar is on screen before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the same post must report already_in_database and leave one row.
        first.findViewById(R.id.textFavorite).performClick();
        assertEquals(first.getString(R.string.already_in_database), snackbar(first));

        // Reopening reads the saved state from the Database, so the button starts filled and
        // textFavorite is hidden.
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

        // A fresh activity is needed because the first one is already finishing.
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

        // Scrolling 40 px moves the image container half as far, to 20, while the toolbar
        // container sits at the image height. At imageHeight + 60 the toolbar follows the scroll
        // one-to-one, which keeps it pinned.
        scrollView.scrollTo(0, 40);
        assertEquals(20f, imageContainer.getTranslationY(), 0f);
        assertEquals(imageHeight, toolbarContainer.getTranslationY(), 0f);
        // a later layout pass keeps the header where the scroll put it
        scrollView.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, scrollView.getScrollY());
        assertEquals(20f, imageContainer.getTranslationY(), 0f);

        scrollView.scrollTo(0, imageHeight + 60);
        assertEquals(imageHeight + 60, toolbarContainer.getTranslationY(), 0f);
    }

    @Test
    public void linkOpensInSameWebView() {
        DetailsActivity activity = open(post("6", "Run"));
        WebView webView = activity.findViewById(R.id.wwV);

        // Returning true, and then loading the URL in wwV, keeps links inside this WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://blog.example/next"));
        assertEquals("https://blog.example/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void finishedPageShowsRelatedPostsFromBlog() throws Exception {
        DetailsActivity activity = openWithRelatedPosts();
        GridView grid = activity.findViewById(R.id.gridview);

        // Once related posts arrive, the progress bar is gone and the heading reads related_posts.
        // Titles follow the order of the data file.
        assertEquals(View.GONE, activity.findViewById(R.id.detailsPBar).getVisibility());
        assertEquals(activity.getString(R.string.related_posts), text(activity.getWindow().getDecorView(), R.id.read_more));
        assertEquals(3, grid.getChildCount());
        assertEquals("Бег & восстановление", text(grid.getChildAt(0), R.id.titleR));
        assertEquals("Приседания без ошибок", text(grid.getChildAt(1), R.id.titleR));
        assertEquals("Планка", text(grid.getChildAt(2), R.id.titleR));
    }

    @Test
    public void tappedRelatedCardOpensItsPost() throws Exception {
        DetailsActivity activity = openWithRelatedPosts();
        ((GridView) activity.findViewById(R.id.gridview)).getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", ((Post) next.getSerializableExtra("POST_ITEM")).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineHidesRelatedPostsAndMakesNoRequest() throws Exception {
        BufferedReader log = startBlog("stubs/posts.jsonl");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes AppStatus.isOnline false, so the grid and heading are
        // expected hidden from the start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DetailsActivity activity = open(post("8", "Run"));
        assertEquals(View.GONE, activity.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.read_more).getVisibility());

        finishPage(activity);
        assertEquals("Отсутствует соединение с интернетом", ShadowToast.getTextOfLatestToast());
        // Half a second lets any request reach the server. ready() staying false means no request
        // path was logged after the address line.
        Thread.sleep(500);
        assertFalse(log.ready());
    }

    @Test
    public void postWithoutThumbnailStopsTheParse() throws Exception {
        // Of three posts, the middle one lacks thumbnail_images. The grid is expected to keep only
        // the first post, so parsing stops there and keeps what came before.
        File data = File.createTempFile("posts", ".jsonl");
        String image = ",\"thumbnail_images\":{\"full\":{\"url\":\"https://blog.example/1.jpg\"}}}";
        Files.write(data.toPath(), Arrays.asList("{\"id\":\"1\",\"title\":\"A\",\"content\":\"a\"" + image,
                "{\"id\":\"2\",\"title\":\"B\",\"content\":\"b\"}",
                "{\"id\":\"3\",\"title\":\"C\",\"content\":\"c\"" + image));
        startBlog(data.getPath());
        DetailsActivity activity = open(post("9", "Run"));
        final GridView grid = finishPage(activity);
        idleUntil(() -> grid.getAdapter().getCount() > 0);

        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void relatedAdapterUpdatesAndReportsLongPress() {
        GridView grid = open(post("10", "Run")).findViewById(R.id.gridview);
        RelatedPostsAdapter adapter = (RelatedPostsAdapter) grid.getAdapter();
        // The second update must replace the list, not append to it, leaving the single card "C".
        adapter.updateAdapter(new ArrayList<>(Arrays.asList(post("11", "A"), post("12", "B"))));
        adapter.updateAdapter(new ArrayList<>(Arrays.asList(post("13", "C"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());
        assertEquals("C", text(grid.getChildAt(0), R.id.titleR));

        final Post[] pressed = new Post[1];
        // The one-element array lets the lambda hand the long-pressed Post back to the test.
        adapter.setOnPostLongClickListener(post -> pressed[0] = post);
        grid.getChildAt(0).performLongClick();
        assertEquals("13", pressed[0].getId());
    }
}
