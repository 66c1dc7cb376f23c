/*
 * Runs one of four click actions chosen by mode, and target, payload and extra are cast to
 * different types in each mode. Mode 0 undoes a favourite removal in the favourites list, and mode
 * 1 applies a date picked in CalendarDialog2 to the booking form. Mode 2 marks a tour as favourite
 * on its detail screen. The three-argument constructor sets mode 3, which builds a booking request
 * text and opens the chat with it prefilled. The casts succeed only when the constructor received
 * objects that match the mode.
 */
package app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tasks.AppPrefs;
import app.listeners.DateSelectListener;
import app.tasks.PhoneInputHost;
import ru.fenmemex.tours.BookingActivity;
import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.FavoritesActivity;
import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.R;
import ru.fenmemex.tours.TourDetailActivity;
import ru.fenmemex.tours.TourSearchActivity;

public final class FavoriteSyncTask implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * This constructor always stores a String payload, which fits modes 0 to 2; mode 3 needs the
     * other constructor because its payload is a JSONObject.
     */
    public FavoriteSyncTask(Object target, String payload, Object extra, int type) {
        this.mode = type;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FavoritesActivity activity = (FavoritesActivity) this.target;
                String tourSlug = (String) this.payload;
                JSONObject favoriteTour = (JSONObject) this.extra;
                // Re-adds the tour with the slug and JSON captured by the long-click listener,
                // then refreshes the list so the row reappears.
                AppPrefs.setFavorite(activity, tourSlug, favoriteTour, true);
                activity.refreshList();
                break;
            case 1:
                CalendarDialog2 dialog = (CalendarDialog2) this.target;
                String dateIso = (String) this.payload;
                String nightsText = (String) this.extra;
                String dateLabel = ApiClient.formatDate(dateIso);
                // When nights text is present, the label is the formatted date, a middle dot and
                // that text; when it is null or empty, only the formatted date is shown.
                if (nightsText != null && !nightsText.isEmpty()) {
                    dateLabel = dateLabel + " · " + nightsText;
                }
                // The ISO date is kept on the dialog and in the input's tag, while the input shows
                // the readable label.
                dialog.selectedDate = dateIso;
                dialog.dismiss();
                DateSelectListener dateSelectListener = dialog.listener;
                if (dateSelectListener != null) {
                    // The listener's host is cast to BookingActivity. A null listener still
                    // dismisses the dialog but leaves the form untouched.
                    BookingActivity bookingActivity = (BookingActivity) dateSelectListener.host;
                    bookingActivity.dateInput.setText(dateLabel);
                    bookingActivity.dateInput.setTag(dateIso);
                }
                break;
            case 2:
                PhoneInputHost host = (TourDetailActivity) this.target;
                String detailSlug = (String) this.payload;
                JSONObject detailTour = (JSONObject) this.extra;
                AppPrefs.setFavorite(host, detailSlug, detailTour, true);
                // Only the button state is updated here. The favourites data itself is left to the
                // setFavorite call above.
                host.findViewById(R.id.favBtn).setActivated(true);
                break;
            default:
                TourSearchActivity tourSearchActivity = (TourSearchActivity) this.target;
                JSONObject sel = (JSONObject) this.extra;
                JSONObject tour = (JSONObject) this.payload;
                DateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                DateFormat ruDate = new SimpleDateFormat("d MMMM", Locale.forLanguageTag("ru"));
                String date = sel.optString("date");
                // A missing or unparsable date stays as the raw text from sel, because the parse
                // exception is ignored.
                try {
                    date = ruDate.format(isoDate.parse(date));
                } catch (Exception e) {
                }
                StringBuilder builder = new StringBuilder("Здравствуйте! Хочу забронировать тур: ");
                builder.append(tour.optString("name", ""));
                JSONObject region = tour.optJSONObject("region");
                if (region != null) {
                    builder.append(" (").append(region.optString("name", "")).append(")");
                }
                // For example, nights 7, adults 2 and a childs array of length 1 append ", 7 ноч.,
                // 2 взр., 1 реб.". Zero adults or a missing childs array drop those parts, while
                // nights is always written, even as 0.
                builder.append(", вылет ").append(date).append(", ").append(sel.optInt("nights", 0)).append(" ноч.");
                int adults = sel.optInt("adults", 0);
                if (adults > 0) {
                    builder.append(", ").append(adults).append(" взр.");
                }
                int length;
                JSONArray childs = sel.optJSONArray("childs");
                if (childs == null) {
                    length = 0;
                } else {
                    length = childs.length();
                }
                int childCount = length;
                if (childCount > 0) {
                    builder.append(", ").append(childCount).append(" реб.");
                }
                JSONObject meal = sel.optJSONObject("meal");
                if (meal != null) {
                    builder.append(", питание: ").append(meal.optString("russianName", meal.optString("name")));
                }
                // roomType takes priority over roomName. The literal text null is rejected along
                // with empty text, so a JSON null value does not reach the message.
                String room = sel.optString("roomType", sel.optString("roomName"));
                if (room != null && !room.isEmpty() && !"null".equals(room)) {
                    builder.append(", номер: ").append(room);
                }
                JSONObject operator = sel.optJSONObject("operator");
                if (operator != null) {
                    builder.append(", оператор: ").append(operator.optString("russianName", operator.optString("name")));
                }
                // A missing price is written as 0 through formatThousands, followed by the rouble
                // sign.
                StringBuilder message = builder.append(", ").append(MainActivity.formatThousands(sel.optInt("price", 0))).append(" ₽.");
                Context context = tourSearchActivity;
                Intent intentPutExtra = new Intent(context, ChatActivity.class).putExtra("prefill", message.toString());
                context.startActivity(intentPutExtra);
                break;
        }
    }

    /**
     * Sets mode 3 directly; selected goes to extra and tour to payload, which matches the casts in
     * the default branch.
     */
    public FavoriteSyncTask(TourSearchActivity tourSearchActivity, JSONObject selected, JSONObject tour) {
        this.mode = 3;
        this.target = tourSearchActivity;
        this.extra = selected;
        this.payload = tour;
    }
}
