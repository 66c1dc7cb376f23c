package app.dialogs;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.TourSearchActivity;

/**
 * The search screen's work by kind. 0 departures, 1 countries, 2 meals, 3 one poll and 5 the
 * chosen country's resorts run on worker threads and post their reply to mainHandler. 4 hotels
 * finished loading, 6 a poll's reply and 7 the delayed poll run on the main looper.
 */
public final class SearchWorker implements Runnable {
    public final TourSearchActivity activity;
    public final int kind;
    /**
     * The poll reply that kind 6 applies; null for the other kinds.
     */
    public final String[] reply;

    public SearchWorker(TourSearchActivity activity, int kind) {
        this(activity, kind, null);
    }

    public SearchWorker(TourSearchActivity activity, int kind, String[] reply) {
        this.activity = activity;
        this.kind = kind;
        this.reply = reply;
    }

    @Override
    public final void run() {
        TourSearchActivity self = activity;
        switch (kind) {
            case 0:
                self.mainHandler.post(new SearchResultTask(self, ApiClient.get("/api/v1/tv/departures/"), 0));
                return;
            case 1:
                self.mainHandler.post(new SearchResultTask(self, ApiClient.get("/api/v1/tv/countries/"), 2));
                return;
            case 2:
                self.mainHandler.post(new SearchResultTask(self, ApiClient.get("/api/v1/tv/meals/"), 3));
                return;
            case 3:
                String[] r = ApiClient.get("/api/v1/tv/search/" + self.searchId + "/");
                self.mainHandler.post(new SearchWorker(self, 6, r));
                return;
            case 4:
                self.updateHotelsLabel();
                return;
            case 5:
                // SearchResultTask's default mode fills resortOptions with the resorts.
                String[] regions = ApiClient.get("/api/v1/tv/regions/?country=" + self.getSelectedCountryId());
                self.mainHandler.post(new SearchResultTask(self, regions, 4));
                return;
            case 6: {
                // A reply that arrives after the search has ended (a final message, onDestroy) is
                // dropped. Hotels already shown are replaced by id, new ones are appended in
                // arrival order.
                if (!self.searchActive) return;
                JSONObject json = null;
                if (reply != null && "200".equals(reply[0])) {
                    try {
                        json = new JSONObject(reply[1]);
                    } catch (Exception ignored) {
                    }
                }
                if (json == null) {
                    // Three failed polls end the search; fewer are retried after the usual delay.
                    if (++self.errorCount >= 3) {
                        self.showFinalError(reply == null ? "Нет связи с сервером"
                                : "200".equals(reply[0]) ? "Некорректный ответ сервера" : "Ошибка " + reply[0]);
                    } else {
                        self.scheduleDelayedPoll();
                    }
                    return;
                }
                JSONArray hotels = json.optJSONArray("hotels");
                if (hotels == null || hotels.length() == 0) {
                    self.emptyPollCount++;
                } else {
                    for (int i = 0; i < hotels.length(); i++) {
                        JSONObject hotel = hotels.optJSONObject(i);
                        if (hotel == null) continue;
                        int index = 0;
                        while (index < self.resultsList.size()
                                && ((JSONObject) self.resultsList.get(index)).optInt("id") != hotel.optInt("id")) {
                            index++;
                        }
                        if (index < self.resultsList.size()) {
                            self.resultsList.set(index, hotel);
                        } else {
                            self.resultsList.add(hotel);
                        }
                    }
                    self.resultsLoaded = true;
                    self.renderResults();
                    self.resultsContainer.setVisibility(View.VISIBLE);
                }
                if (json.optBoolean("finished")) {
                    self.showStatusMessage(self.resultsList.isEmpty()
                            ? "Ничего не найдено — измените параметры поиска"
                            : "Найдено отелей: " + self.resultsList.size());
                } else {
                    self.statusView.setText("Идёт поиск… найдено отелей: " + self.resultsList.size());
                    self.scheduleDelayedPoll();
                }
                return;
            }
            default:
                self.pollSearchResults();
        }
    }
}
