package app.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import ru.fenmemex.tours.FavoritesActivity;

import app.tasks.AppPrefs;

public final class FavoriteItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final FavoritesActivity activity;

    public FavoriteItemLongClickListener(FavoritesActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long item) {
        JSONObject tour = activity.adapter.getJsonItem(position);
        // The slug and tour are captured before refreshList. This lets the snackbar action
        // (FavoriteSyncTask mode 0) pass the same values to setFavorite with true, where this call passes
        // false.
        if (tour != null) {
            String slug = tour.optString("slug");
            AppPrefs.setFavorite(activity, slug, tour, false);
            activity.refreshList();
            View content = activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(content, "Убрано из избранного", Snackbar.LENGTH_LONG);
            FavoriteSyncTask syncTask = new FavoriteSyncTask(activity, slug, tour, 0);
            snackbar.setAction("Отменить", syncTask);
            snackbar.show();
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
