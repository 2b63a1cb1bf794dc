/*
 * Checks the launch path end to end. The package's launcher Intent must resolve to MainActivity,
 * and the list must fill with the five posts the BlogApi server returns from stubs/posts.jsonl.
 * Tapping the second row must then give an Intent that opens DetailsActivity on that post. It
 * reuses DetailsActivityTest's startBlog, idleUntil and text helpers.
 */
package com.dalvetro.fitnessvolley.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvetro.fitnessvolley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsBlogPostsAndOpensTappedOne() throws Exception {
        DetailsActivityTest.startBlog("stubs/posts.jsonl");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalvetro.fitnessvolley");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        // idleUntil returns even on timeout, so the count is asserted again on the next line.
        DetailsActivityTest.idleUntil(() -> list.getChildCount() == 5);
        assertEquals(5, list.getChildCount());
        assertEquals("Приседания без ошибок", DetailsActivityTest.text(list.getChildAt(1), R.id.titleV));
        assertEquals("Сон и мышцы", DetailsActivityTest.text(list.getChildAt(4), R.id.titleV));

        list.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started Intent is built into a real DetailsActivity. Its title shows the tapped Post
        // arrived through the extra.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Приседания без ошибок", ((TextView) details.findViewById(R.id.title_text)).getText().toString());
    }
}
