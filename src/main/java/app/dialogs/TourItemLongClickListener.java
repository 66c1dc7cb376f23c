package app.dialogs;

import android.view.View;

import ru.fenmemex.tours.TourDetailActivity;

public final class TourItemLongClickListener implements View.OnLongClickListener {
    public final TourDetailActivity activity;
    public final int tourIndex;

    public TourItemLongClickListener(TourDetailActivity val, int index) {
        this.activity = val;
        this.tourIndex = index;
    }

    @Override
    public final boolean onLongClick(View v) {
        this.activity.openPhotoViewer(this.tourIndex);
        return true;
    }
}
