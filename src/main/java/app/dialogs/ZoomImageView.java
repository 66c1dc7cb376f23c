/*
 * A full-screen photo view for the viewer activity that feeds every touch to a pinch-scale
 * detector and a tap detector, then pans itself while a two-finger scale is in progress. The
 * public scale field is shared with the gesture listeners, which read and reset it. lastX and
 * lastY hold the anchor that pan offsets are measured from.
 */
package app.dialogs;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import ru.fenmemex.tours.PhotoViewerActivity;

public final class ZoomImageView extends android.widget.ImageView {

    public final PhotoViewerActivity activity;
    public final GestureDetector gestureDetector;
    public float lastX;
    public float lastY;
    public float scale = 1f;
    public final ScaleGestureDetector scaleDetector;

    /**
     * The activity is kept for the tap listener, which finishes it; the context goes to the view
     * and to both detectors.
     */
    public ZoomImageView(PhotoViewerActivity activity, PhotoViewerActivity context) {
        super(context);
        this.activity = activity;
        setBackgroundColor(android.graphics.Color.BLACK);
        setScaleType(ScaleType.FIT_CENTER);

        scaleDetector = new ScaleGestureDetector(context, new PhotoScaleListener(this));
        gestureDetector = new GestureDetector(context, new PhotoGestureListener(this));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Both detectors see each event before the pan step, so isInProgress already reflects this
        // event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getPointerCount() == 2 && scaleDetector.isInProgress()) {
            setTranslationX(getTranslationX() + event.getX() - lastX);
            setTranslationY(getTranslationY() + event.getY() - lastY);
        }
        // Masked action 0 is ACTION_DOWN and 5 is ACTION_POINTER_DOWN; either one takes the anchor
        // again from pointer index 0.
        if (event.getActionMasked() == 5 || event.getActionMasked() == 0) {
            lastX = event.getX();
            lastY = event.getY();
        }
        // Action 6 is ACTION_POINTER_UP, where the anchor is re-taken for the remaining finger.
        // getX takes a pointer index: the remaining finger is index 0, or index 1 when index 0 lifts.
        if (event.getActionMasked() == 6) {
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(remaining);
            lastY = event.getY(remaining);
        }
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }
}
