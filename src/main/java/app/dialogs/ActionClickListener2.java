/*
 * One click handler whose action code picks both the step and the target's type: codes 0 to 2 cast
 * the target to TourDetailActivity and pass position to photo removal, rating or gallery display,
 * while any other code casts it to ChoiceDialog.
 */
package app.dialogs;

import android.view.View;

import ru.fenmemex.tours.TourDetailActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;

    public final Object target;

    public final int position;

    @Override
    public final void onClick(View v) {
        int pos = this.position;
        Object obj = this.target;
        switch (action) {
            case 0: {
                TourDetailActivity act = (TourDetailActivity) obj;
                // Previews are redrawn right after so they match the changed selection.
                act.selectedPhotos.remove(pos);
                act.renderPhotoPreviews();
                return;
            }
            case 1: {
                TourDetailActivity act = (TourDetailActivity) obj;
                act.setRating(pos);
                return;
            }
            case 2: {
                TourDetailActivity act = (TourDetailActivity) obj;
                act.showGalleryImage(pos);
                return;
            }
            // The dialog is closed before the listener runs, and with no listener set the picked
            // index is dropped.
            default: {
                ChoiceDialog dialog = (ChoiceDialog) obj;
                dialog.dismiss();
                IndexPickListener indexPickListener = dialog.listener;
                if (indexPickListener != null) {
                    indexPickListener.onIndexPicked(pos);
                    return;
                }
                return;
            }
        }
    }

    public ActionClickListener2(int position, int action, Object target) {
        this.action = action;
        this.target = target;
        this.position = position;
    }
}
