package app.dialogs;

import android.view.View;

import ru.fenmemex.tours.TourDetailActivity;

public final class TourDetailLongClickListener implements View.OnLongClickListener {
    public final TourDetailActivity activity;

    public TourDetailLongClickListener(TourDetailActivity val) {
        this.activity = val;
    }

    @Override
    public final boolean onLongClick(View v) {
        activity.openPhotoViewer(activity.galleryIndex);
        return true;
    }
}
