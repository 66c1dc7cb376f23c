/*
 * Robolectric tests of the favourites screen. setUp stores two favourites through AppPrefs before
 * the activity is built, so the list starts with both. One test types into the search field and
 * checks which items the adapter keeps and the empty-state text. The other opens an item with a
 * tap, removes items with a long press and restores one with the snackbar's undo. undo and find
 * are shared with TourDetailActivityTest.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tasks.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    FavoritesActivity act;
    ListView list;

    @Before
    public void setUp() throws Exception {
        Support.api();
        Context ctx = RuntimeEnvironment.getApplication();
        // The final true adds the entry; each JSON holds the slug plus the title and city that the
        // search matches.
        AppPrefs.setFavorite(ctx, "stolby", new JSONObject().put("slug", "stolby").put("title", "Заповедник «Столбы»").put("city", "Красноярск"), true);
        AppPrefs.setFavorite(ctx, "shira", new JSONObject().put("slug", "shira").put("title", "Озеро Шира").put("city", "Абакан"), true);
        // Built after both favourites are saved, so its first load already sees them.
        act = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        list = act.findViewById(R.id.favList);
    }

    /** Clicks the snackbar's "Отменить" on the activity's screen. */
    static void undo(Activity activity) {
        // Searches the whole content tree by the button's text, since the snackbar's views are not
        // reached by any id here.
        View undo = find(activity.findViewById(android.R.id.content), "Отменить");
        // Fails with "no undo" if no snackbar action with that text is on screen.
        assertTrue("no undo", undo != null);
        undo.performClick();
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose text equals the
     * string, or null if none does; contentEquals compares the CharSequence directly.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The instanceof test in the loop condition ends the loop at once for a plain View.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void searchFiltersByTitleAndCity() {
        assertEquals(2, list.getAdapter().getCount());
        EditText search = act.findViewById(R.id.favSearch);
        // Upper-case АБАКАН still matches Абакан's city, so the filter ignores case; the count
        // drops from 2 to 1.
        search.setText("АБАКАН");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("shira", act.adapter.getJsonItem(0).optString("slug"));
        // A lower-case prefix of the title finds the other tour.
        search.setText("столб");
        assertEquals("stolby", act.adapter.getJsonItem(0).optString("slug"));
        // With no match the list empties and the empty text switches to its search message.
        search.setText("море");
        TextView empty = act.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Ничего не найдено", empty.getText().toString());
    }

    @Test
    public void tapOpensAndLongPressRemovesWithUndo() {
        list.performItemClick(null, 0, 0);
        String slug = act.adapter.getJsonItem(0).optString("slug");
        // Tapping row 0 starts the tour screen with that row's slug as the "slug" extra.
        assertEquals(slug, shadowOf(act).getNextStartedActivity().getStringExtra("slug"));

        // The long-click listener is called directly with a null view; the removal shows at once
        // in both the adapter and the saved favourites.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(AppPrefs.getFavorites(act).has(slug));
        undo(act);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(AppPrefs.getFavorites(act).has(slug));

        // Two more long presses on row 0 empty the list, and the empty text becomes
        // favorites_empty, not the search message.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(act.getString(R.string.favorites_empty), ((TextView) act.findViewById(R.id.emptyText)).getText().toString());
    }
}
