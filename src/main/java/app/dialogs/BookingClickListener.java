package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONObject;

import app.tasks.BackgroundTask;
import ru.fenmemex.tours.BookingActivity;
import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.TourDetailActivity;
import ru.fenmemex.tours.TourSearchActivity;

/**
 * The kind decides what target and payload hold. 2: TourListAdapter in chat mode, the message's
 * tour. 4: BookingActivity. 7: CalendarDialog, the "yyyy-MM-dd" day. 9: TourSearchActivity, the
 * result's tour offer.
 */
public final class BookingClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object payload;

    public BookingClickListener(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    public BookingClickListener(Object target, int kind) {
        this(target, kind, null);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2: {
                ChatActivity chat = (ChatActivity) ((TourListAdapter) target).host;
                JSONObject tour = (JSONObject) payload;
                chat.startActivity(new Intent(chat, TourDetailActivity.class)
                        .putExtra("slug", tour.optString("slug")).putExtra("tour", tour.toString()));
                return;
            }
            case 4: {
                BookingActivity booking = (BookingActivity) target;
                String name = booking.nameInput.getText().toString().trim();
                String phone = booking.phoneInput.getText().toString().replaceAll("\\D", "");
                if (name.length() < 2) {
                    Toast.makeText(booking, "Укажите имя", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phone.length() != 11) {
                    Toast.makeText(booking, "Укажите телефон полностью", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The calendar keeps the ISO date in the field's tag; a typed date is sent as text.
                Object date = booking.dateInput.getTag();
                JSONObject body = new JSONObject();
                try {
                    body.put("slug", booking.slug);
                    body.put("name", name);
                    body.put("phone", phone);
                    body.put("email", booking.emailInput.getText().toString().trim());
                    body.put("date", date != null ? date.toString() : booking.dateInput.getText().toString().trim());
                    body.put("people", booking.peopleCount);
                    body.put("comment", booking.commentInput.getText().toString().trim());
                } catch (Exception ignored) {
                }
                booking.submitButton.setEnabled(false);
                booking.progressBar.setVisibility(View.VISIBLE);
                booking.executor.execute(new BackgroundTask(booking, 3, body));
                return;
            }
            case 7: {
                CalendarDialog dialog = (CalendarDialog) target;
                String date = (String) payload;
                dialog.selectedDate = date;
                dialog.dismiss();
                DateSelectListener listener = dialog.listener;
                Calendar calendar = listener.flag ? listener.activity.dateFromCalendar : listener.activity.dateToCalendar;
                calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                        Integer.parseInt(date.substring(8, 10)));
                listener.activity.updateDateLabels();
                return;
            }
            default: {
                TourSearchActivity activity = (TourSearchActivity) target;
                JSONObject offer = (JSONObject) payload;
                new Thread(new FlightLoader(activity, offer.optLong("id"), offer)).start();
            }
        }
    }
}
