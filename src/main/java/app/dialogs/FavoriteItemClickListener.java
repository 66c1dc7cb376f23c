/*
 * Opens the tour detail screen for a tapped row in either the favourites list or the main list.
 * The mode decides how the host is cast: 0 means FavoritesActivity and any other value means
 * MainActivity, so a host of the other class fails with ClassCastException. Both branches pass the
 * row's slug and the whole tour JSON as a string.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

import app.tasks.PhoneInputHost;
import ru.fenmemex.tours.FavoritesActivity;
import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.TourDetailActivity;

public final class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final PhoneInputHost host;

    public FavoriteItemClickListener(PhoneInputHost host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView parent, View view, int position, long item) {
        switch (mode) {
            case 0:
                FavoritesActivity favoritesActivity = (FavoritesActivity) host;
                // A null item from the adapter is skipped, so a tap that maps to no JSON object
                // opens nothing.
                JSONObject favoriteTour = favoritesActivity.adapter.getJsonItem(position);
                if (favoriteTour != null) {
                    Intent favoriteIntent = new Intent(favoritesActivity, TourDetailActivity.class).putExtra("slug", favoriteTour.optString("slug")).putExtra("tour", favoriteTour.toString());
                    favoritesActivity.startActivity(favoriteIntent);
                }
                break;
            default:
                MainActivity mainActivity = (MainActivity) host;
                JSONObject tour = mainActivity.adapter.getJsonItem(position);
                if (tour != null) {
                    Intent tourIntent = new Intent(mainActivity, TourDetailActivity.class).putExtra("slug", tour.optString("slug")).putExtra("tour", tour.toString());
                    mainActivity.startActivity(tourIntent);
                }
                break;
        }
    }
}
