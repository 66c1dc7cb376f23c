package app.dialogs;

import org.json.JSONObject;

import ru.fenmemex.tours.TourSearchActivity;

/**
 * Reports a search filter's choice to the activity. Types 1 (resorts) and 4 (hotels) come from a
 * FilterDialog and are applied by FilterClickListener; types 0 departure, 2 rating, 3 hotel class
 * and 5 country come from a ChoiceDialog as a picked index.
 */
public final class FilterCallbackAdapter implements FilterCallback, IndexPickListener {
    public final TourSearchActivity activity;
    public final int type;

    public FilterCallbackAdapter(TourSearchActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onIndexPicked(int index) {
        TourSearchActivity self = activity;
        switch (type) {
            case 0: {
                self.departureIndex = index;
                JSONObject departure = self.departureList.optJSONObject(index);
                self.departureView.setText((departure == null ? "" : departure.optString("name")) + " ▾");
                return;
            }
            case 2: {
                // The labels follow TourSearchClickListener's rating list.
                String[] labels = {"Любой", "3.0 и выше", "3.5 и выше", "4.0 и выше", "4.5 и выше"};
                self.ratingIndex = index;
                self.ratingView.setText(labels[index] + " ▾");
                return;
            }
            case 3: {
                // The labels follow TourSearchClickListener's class list.
                String[] labels = {"Любой", "2★ и выше", "3★ и выше", "4★ и выше", "5★"};
                self.hotelClassIndex = index;
                self.categoryView.setText(labels[index] + " ▾");
                return;
            }
            default: {
                boolean changed = index != self.countryIndex;
                self.countryIndex = index;
                JSONObject country = self.countryList.optJSONObject(index);
                self.countryView.setText((country == null ? "" : country.optString("name")) + " ▾");
                if (changed) {
                    // Resorts and hotels belong to the country, so a new one drops both and loads
                    // its own.
                    self.selectedResortIds.clear();
                    self.hotelOptions.clear();
                    self.selectedHotelIds.clear();
                    self.resortsView.setText("Все ▾");
                    self.updateHotelsLabel();
                    new Thread(new SearchWorker(self, 5)).start();
                    self.loadHotels();
                }
            }
        }
    }
}
