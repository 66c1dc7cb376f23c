/*
 * Opens a tour's meeting point in a map app by building a geo URI that carries the point as its
 * query and a "Точка встречи" label. If starting that intent throws, for example because no app
 * handles geo URIs, it opens a web map URL for the same point instead.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ru.fenmemex.tours.TourDetailActivity;

public final class MapOpenClickListener implements View.OnClickListener {
    public final TourDetailActivity activity;

    public final double latitude;

    public final double longitude;

    public MapOpenClickListener(TourDetailActivity activity, double lat, double lon) {
        this.activity = activity;
        this.latitude = lat;
        this.longitude = lon;
    }

    @Override
    public final void onClick(View view) {
        double lat = this.latitude;
        double lon = this.longitude;
        // For example, lat 56.0 and lon 92.9 give "geo:56.0,92.9?q=56.0,92.9(Точка встречи)".
        Uri uri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(Точка встречи)");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
            // The fallback puts longitude before latitude in pt. This second startActivity is not
            // guarded by a catch.
            String url = "https://yandex.ru/maps/?pt=" + lon + "," + lat + "&z=16&l=map";
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
