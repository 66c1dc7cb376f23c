/*
 * Pages through the hotel list for one country, optionally narrowed to a region, and appends each
 * named hotel to the activity's hotelOptions. When it stops it posts SearchWorker mode 4 to the
 * main handler, whether or not loading succeeded. The loading flag and page number are one-element
 * arrays shared with the creator, so progress is kept between runs, and setting loading[0] to
 * false stops the loop before its next request.
 */
package app.dialogs;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.TourSearchActivity;

public final class HotelPageLoader implements Runnable {
    public final TourSearchActivity activity;
    public final boolean[] loading;
    public final int country;
    public final int[] page;
    public final int region;

    public HotelPageLoader(TourSearchActivity activity, boolean[] loading, int country, int[] page, int region) {
        this.activity = activity;
        this.loading = loading;
        this.country = country;
        this.page = page;
        this.region = region;
    }

    @Override
    public final void run() {
        final TourSearchActivity self = activity;
        // Загружаем все страницы до конца
        while (loading[0] && self.hotelOptions.size() < 1000) {
            String req = "/api/v1/tv/hotels/?country=" + country + "&page=" + page[0]
                    + "&limit=100" + (region > 0 ? "&region=" + region : "");
            String[] r = ApiClient.get(req);
            // On a failed request loading[0] stays true and page[0] still points at the failed
            // page.
            if (r == null || !"200".equals(r[0])) break;
            try {
                JSONArray arr = new JSONArray(r[1]);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj == null) continue;
                    String name = obj.optString("name");
                    if (!name.isEmpty()) {
                        int id = obj.optInt("id", 0);
                        self.hotelOptions.add(new FilterOption(name, id));
                    }
                }
                // A short page ends paging: 100 items keeps going, while 37 sets loading[0] to
                // false.
                loading[0] = arr.length() >= 100;
                page[0]++;
            } catch (Exception ignored) { break; }
            try { Thread.sleep(150); } catch (InterruptedException ignored) {}
        }
        self.mainHandler.post(new SearchWorker(self, 4));
    }
}
