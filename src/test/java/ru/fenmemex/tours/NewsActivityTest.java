/*
 * Robolectric test of the news screen. A cached news JSON in the "fenmemex" preferences appears as
 * soon as the activity is created, and the stub's fresh news replaces it once the lifecycle goes
 * on. The test also checks that the progress bar hides, that the newest id is saved as
 * news_seen_id and that the fresh reply overwrites the cache.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Before
    public void setUp() {
        Support.api();
    }

    static String texts(View view) {
        // Collects each TextView's text followed by a newline, depth first; a TextView ends the
        // descent at that branch.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void showsCachedNewsThenFreshAndRemembersTheNewest() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fenmemex", Context.MODE_PRIVATE);
        // The cache has the reply's shape: an object with a results array of items with id, title,
        // text, date and image.
        prefs.edit().putString("news", "{\"results\":[{\"id\":1,\"title\":\"Старая новость\",\"text\":\"Из кеша\",\"date\":\"2027-01-01\",\"image\":\"\"}]}").apply();
        // Created only: the main looper has not run, so no fresh reply can have been applied yet.
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).create();
        NewsActivity activity = controller.get();
        View box = activity.findViewById(R.id.newsBox);
        assertTrue(texts(box).contains("Старая новость"));

        // Finishing the lifecycle and idling the looper lets the fresh reply be applied.
        controller.start().resume().visible();
        Support.until(() -> texts(box).contains("Детские смены 2027"));
        assertTrue(texts(box).contains("Скидки на Ергаки"));
        assertFalse(texts(box).contains("Старая новость"));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // The newest fresh item has id 3, and that id is stored as seen.
        assertEquals(3, prefs.getInt("news_seen_id", 0));
        assertTrue(prefs.getString("news", "").contains("Детские смены 2027"));
    }
}
