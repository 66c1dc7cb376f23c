/*
 * Lists favourite tours stored through AppPrefs, with a search box that narrows them by title or
 * city. refreshList rebuilds everything on create and on each resume. It reloads favorites from
 * the stored JSON object, copies the matching entries into allFavorites, notifies the adapter and
 * sets the empty-state text. SearchTextWatcher and the item listeners are given this activity.
 */
package ru.fenmemex.tours;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.AppPrefs;
import app.tasks.PhoneInputHost;

import app.dialogs.FavoriteItemClickListener;
import app.dialogs.FavoriteItemLongClickListener;
import app.dialogs.TourListAdapter;

import widget.SearchTextWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/** Избранные туры. */
public class FavoritesActivity extends PhoneInputHost {

    public final ArrayList<JSONObject> favorites = new ArrayList<>();
    public final ArrayList<JSONObject> allFavorites = new ArrayList<>();  // отфильтрованный
    public TourListAdapter adapter;
    /**
     * An empty query means no filtering. Otherwise the query is matched as a substring of the
     * lowercased title and city.
     */
    public String searchQuery = "";

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        ListView favList = findViewById(R.id.favList);
        TextView emptyText = findViewById(R.id.emptyText);
        adapter = new TourListAdapter(this, 0);
        favList.setAdapter(adapter);
        favList.setOnItemClickListener(new FavoriteItemClickListener(this, 0));
        favList.setOnItemLongClickListener(new FavoriteItemLongClickListener(this));

        EditText favSearch = findViewById(R.id.favSearch);
        favSearch.addTextChangedListener(new SearchTextWatcher(this, 3));

        refreshList();
    }

    /**
     * Reloading on resume picks up favourites changed while this screen was not in front.
     */
    @Override public final void onResume() { super.onResume(); refreshList(); }

    public final void refreshList() {
        // Each stored value that is a JSON object becomes one entry, and other values are skipped.
        favorites.clear();
        JSONObject all = AppPrefs.getFavorites(this);
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            JSONObject t = all.optJSONObject(keys.next());
            if (t != null) favorites.add(t);
        }
        // Применяем фильтр по подстроке (название + город)
        allFavorites.clear();
        for (JSONObject t : favorites) {
            if (searchQuery.isEmpty()) { allFavorites.add(t); continue; }
            // Lowercasing with Locale.ROOT keeps the match independent of the device language. A
            // query "мос" matches the city "Москва" because it becomes "москва".
            if (t.optString("title").toLowerCase(Locale.ROOT).contains(searchQuery)
                    || t.optString("city").toLowerCase(Locale.ROOT).contains(searchQuery)) allFavorites.add(t);
        }
        adapter.notifyDataSetChanged();
        TextView emptyText = findViewById(R.id.emptyText);
        // There are two empty states. With no favourites at all the resource text is shown, and
        // with favourites all hidden by the filter "Ничего не найдено" is shown. When some
        // favourites match, the text is hidden.
        if (favorites.isEmpty()) emptyText.setText(R.string.favorites_empty);
        else if (allFavorites.isEmpty()) emptyText.setText("Ничего не найдено");
        emptyText.setVisibility(allFavorites.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
