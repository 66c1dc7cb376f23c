package app.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import ru.fenmemex.tours.TourDetailActivity;

public final class TourDetailCallback implements Runnable {
    public final int kind;
    public final TourDetailActivity activity;
    public final String[] response;

    public TourDetailCallback(TourDetailActivity activity, String[] response, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.response = response;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.loadingView.setVisibility(View.GONE);
                if (this.response != null && "200".equals(this.response[0])) {
                    try {
                        this.activity.tour = new JSONObject(this.response[1]);
                        TourDetailActivity host = this.activity;
                        host.getApplicationContext().getSharedPreferences("fenmemex", Context.MODE_PRIVATE).edit().putString("detail_" + host.slug, this.response[1]).apply();
                        this.activity.bindTour();
                        return;
                    } catch (Exception ignored) {
                    }
                }
                // Fall back to the cached copy when the request failed
                TourDetailActivity host = this.activity;
                String cacheString = host.getApplicationContext().getSharedPreferences("fenmemex", Context.MODE_PRIVATE).getString("detail_" + host.slug, null);
                if (cacheString != null) {
                    try {
                        this.activity.tour = new JSONObject(cacheString);
                        this.activity.bindTour();
                        Toast.makeText(this.activity, "Показан оффлайн-кэш", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception ignored) {
                    }
                }
                this.activity.errorText.setText("Не удалось загрузить тур.\nПроверьте интернет и попробуйте ещё раз.");
                this.activity.errorText.setVisibility(View.VISIBLE);
                return;
            default:
                if (this.response != null && "200".equals(this.response[0])) {
                    try {
                        this.activity.renderReviews(new JSONObject(this.response[1]));
                        return;
                    } catch (Exception ignored) {
                    }
                }
                return;
        }
    }
}
