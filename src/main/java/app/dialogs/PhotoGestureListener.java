/*
 * Turns double taps and single taps on the zoomable photo into zoom changes. The view's scale
 * field is kept in step with the animated scale, because that field, not the view's scaleX,
 * decides each next step.
 */
package app.dialogs;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class PhotoGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final ZoomImageView view;

    public PhotoGestureListener(ZoomImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Above 1.5 a double tap resets to 1 and recenters; at or below it, the view jumps to 2.5,
        // so a view at 1.3 goes to 2.5.
        if (view.scale > 1.5f) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            view.animate().translationX(0).translationY(0).setDuration(200).start();
            view.scale = 1f;
        } else {
            view.scale = 2.5f;
            view.animate().scaleX(view.scale).scaleY(view.scale).setDuration(200).start();
        }
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // A single tap first undoes any zoom above 1.2; only near the base scale does it close the
        // viewer by finishing the activity.
        if (view.scale > 1.2f) {
            view.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(200).start();
            view.scale = 1f;
        } else {
            view.activity.finish();
        }
        return true;
    }
}
