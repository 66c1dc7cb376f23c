/*
 * Runs one of three jobs for the tour detail screen, chosen by index. Index 0 fetches the tour and
 * index 1 fetches its reviews, and each posts a TourDetailCallback with the same index to the main
 * handler. Any other index scrolls the reviews block into view.
 */
package app.dialogs;

import android.graphics.Rect;

import ru.fenmemex.tours.TourDetailActivity;

public final class TourLoader implements Runnable {
    public final int index;
    public final TourDetailActivity activity;

    public TourLoader(TourDetailActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TourDetailActivity tourDetailActivity = this.activity;
        switch (index) {
            case 0:
                String tourPath = "/api/v1/tours/" + TourDetailActivity.urlEncode(tourDetailActivity.slug) + "/";
                String[] tourResponse = ApiClient.get(tourPath);
                tourDetailActivity.mainHandler.post(new TourDetailCallback(tourDetailActivity, tourResponse, 0));
                break;
            case 1:
                String reviewsPath = "/api/v1/tours/" + TourDetailActivity.urlEncode(tourDetailActivity.slug) + "/reviews/";
                String[] reviewsResponse = ApiClient.get(reviewsPath);
                tourDetailActivity.mainHandler.post(new TourDetailCallback(tourDetailActivity, reviewsResponse, 1));
                break;
            default:
                // This branch touches views, so it has to run on the main thread. The rectangle
                // covers the whole block in its own coordinates, and true asks for an immediate
                // scroll.
                int width = tourDetailActivity.reviewsBlock.getWidth();
                Rect rect = new Rect(0, 0, width, tourDetailActivity.reviewsBlock.getHeight());
                tourDetailActivity.reviewsBlock.requestRectangleOnScreen(rect, true);
                break;
        }
    }
}
