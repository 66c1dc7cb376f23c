/*
 * Opens the photo viewer at the tapped photo. The listener holds the tour's photo list, the tapped
 * index and the tour object. On a click it copies the photos into a JSON array string and passes
 * that, the index and the tour's name as intent extras, then fades the viewer in.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.PhotoViewerActivity;
import ru.fenmemex.tours.TourDetailActivity;

public final class PhotoClickListener implements View.OnClickListener {
    public final TourDetailActivity activity;

    public final List photos;

    public final int index;

    public final JSONObject tour;

    public PhotoClickListener(TourDetailActivity activity, ArrayList photos, int index, JSONObject tour) {
        this.activity = activity;
        this.photos = photos;
        this.index = index;
        this.tour = tour;
    }

    @Override
    public final void onClick(View view) {
        JSONArray jsonArray = new JSONArray();

        // Each element goes into the JSON array as is, so the viewer receives the list as one
        // string extra.
        for (Object obj : this.photos) {
            jsonArray.put(obj);
        }

        Intent intent;
        intent = new Intent(activity, PhotoViewerActivity.class);
        intent = intent.putExtra("photos", jsonArray.toString()).putExtra("index", this.index);
        // optString gives an empty title when the tour has no "name".
        intent = intent.putExtra("title", this.tour.optString("name"));
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, 0);
    }
}
