/*
 * Turns raw responses fetched elsewhere into state on the tour search screen; the mode picks which
 * request the array in fromData answers. List replies go through
 * TourSearchActivity.parseToursArray and replace the activity's departure, country, meal or resort
 * data together with the matching label. The search-start reply syncs the date pickers and then
 * either starts polling for results or ends with an error message. Failures show an error for
 * departures, countries and the search start, while meals and resorts fail without a message.
 */
package app.dialogs;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.TourSearchActivity;

/**
 * Applies one server reply to the search screen, so it must run on the UI thread. Any mode above 3
 * is handled as the resort list.
 */
public final class SearchResultTask implements Runnable {
    // mode 0: onDepartures, mode 1: onStartSearch, mode 2: onCountries, mode 3: onMeals, mode 4: onResorts

    public final TourSearchActivity activity;
    public final String[] fromData;
    public final int mode;

    public SearchResultTask(TourSearchActivity activity, String[] fromData, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fromData = fromData;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // onDepartures: получить список городов вылета
                final TourSearchActivity self = activity;
                String[] r = fromData;
                JSONArray arr = TourSearchActivity.parseToursArray(r);
                if (arr != null) {
                    self.departureList = arr;
                    // Найти город с id=12 — по умолчанию
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject city = arr.optJSONObject(i);
                        // The entry with id 12 becomes the default; if none matches,
                        // departureIndex keeps whatever value it had.
                        if (city != null && city.optInt("id") == 12) {
                            self.departureIndex = i;
                            break;
                        }
                    }
                    // optJSONObject returns null for an index outside the new array, which leaves
                    // only the arrow in the label.
                    JSONObject selected = self.departureList.optJSONObject(self.departureIndex);
                    self.departureView.setText((selected == null ? "" : selected.optString("name")) + " ▾");
                } else {
                    self.showError("Не удалось загрузить города вылета");
                }
                return;
            }
            case 1: {
                // onStartSearch: ответ запуска async поиска → начать поллинг
                final TourSearchActivity self = activity;
                String[] r = fromData;
                // The message depends on how far the reply got. With no reply this text stays. A
                // 200 reply that cannot be parsed gives the invalid-response text. Any other
                // status becomes "Ошибка" followed by that status, for example "Ошибка 502".
                String msg = "Нет связи с сервером";
                if (r != null && "200".equals(r[0])) {
                    msg = "Некорректный ответ сервера";
                    try {
                        JSONObject json = new JSONObject(r[1]);
                        // Server возвращает актуальные даты поиска — UI синхронизируется с ними
                        if (json.has("dateFrom")) {
                            try {
                                java.text.SimpleDateFormat srvFmt = new java.text.SimpleDateFormat(
                                        "yyyy-MM-dd", java.util.Locale.US);
                                java.util.Date dFrom = srvFmt.parse(json.getString("dateFrom"));
                                // A missing dateTo throws before either calendar is set, so the
                                // dates change only when both values parse.
                                java.util.Date dTo = srvFmt.parse(json.getString("dateTo"));
                                if (dFrom != null) self.dateFromCalendar.setTime(dFrom);
                                if (dTo != null) self.dateToCalendar.setTime(dTo);
                                self.updateDateLabels();
                            } catch (Exception parseErr) { /* leave UI as is */ }
                        }
                        // A missing or zero searchId means the server did not start a search.
                        self.searchId = json.optLong("searchId", 0);
                        if (self.searchId > 0) {
                            self.statusView.setText("Идёт поиск…");
                            self.pollSearchResults();
                        } else {
                            String err = json.optString("error", "Поиск не запустился");
                            self.showFinalError(err);
                        }
                        // Because of this return, the fallback error below runs only when parsing
                        // failed or the status was not 200.
                        return;
                    } catch (Exception ignored) {}
                } else if (r != null) msg = "Ошибка " + r[0];
                self.showFinalError(msg);
                return;
            }
            case 2: {
                // onCountries: список стран
                final TourSearchActivity self = activity;
                String[] r = fromData;
                JSONArray arr = TourSearchActivity.parseToursArray(r);
                if (arr != null) {
                    self.countryList = arr;
                    // -1 marks that no country is selected yet, and the label asks the user to
                    // choose one.
                    self.countryIndex = -1;
                    self.countryView.setText("Выберите страну ▾");
                } else {
                    self.showError("Не удалось загрузить страны");
                }
                return;
            }
            case 3: {
                // onMeals: список питания
                final TourSearchActivity self = activity;
                String[] r = fromData;
                JSONArray arr = TourSearchActivity.parseToursArray(r);
                if (arr != null) {
                    self.mealList = arr;
                    // The first meal entry becomes the selection, labelled as any meal; on failure
                    // the previous list and selection stay.
                    self.mealIndex = 0;
                    self.mealView.setText("Любое ▾");
                }
                return;
            }
            default: {
                // onResorts: список курортов
                final TourSearchActivity self = activity;
                String[] r = fromData;
                // Clearing first means a failed reply leaves no resort options rather than those
                // from an earlier reply.
                self.resortOptions.clear();
                JSONArray arr = TourSearchActivity.parseToursArray(r);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if (obj == null) continue;
                        String name = obj.optString("name");
                        if (!name.isEmpty()) {
                            // A missing id is stored as 0.
                            int id = obj.optInt("id", 0);
                            self.resortOptions.add(new FilterOption(name, id));
                        }
                    }
                }
                return;
            }
        }
    }
}
