/*
 * Handles pinch gestures for a ZoomImageView by scaling the view itself.
 */
package app.dialogs;

import android.view.ScaleGestureDetector;

public final class PhotoScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	// Parent reference
	public final ZoomImageView viewer;

	public PhotoScaleListener(ZoomImageView viewer) {
		super();
		this.viewer = viewer;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector d) {
		// Multiplies the stored zoom by the gesture's factor and clamps it to 1–5: at 4 with a
		// factor of 1.5 the result 6 becomes 5, and pinching below 1 stops at 1.
		viewer.scale *= d.getScaleFactor();
		viewer.scale = Math.max(1f, Math.min(5f, viewer.scale));
		viewer.setScaleX(viewer.scale);
		viewer.setScaleY(viewer.scale);
		return true;
	}
}
