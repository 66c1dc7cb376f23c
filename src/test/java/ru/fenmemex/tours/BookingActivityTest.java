/*
 * Robolectric tests of the booking screen: the total for the people count, the phone mask, the
 * tour-date calendar and submitting to the stub server. The screen is opened the way users reach
 * it, from a tour's detail screen, except in the error test, which builds it directly with a slug
 * the stub does not know. Asynchronous outcomes are awaited with Support.until, and connection
 * failure is simulated by TourDetailActivityTest.offline. The helpers are static, so other test
 * classes reuse them.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialogs.ApiClient;
import app.dialogs.CalendarDialog2;

@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {

    @Before
    public void setUp() {
        Support.api();
    }

    /** The booking screen as the tour's "book" button opens it. */
    static BookingActivity book(String slug) throws Exception {
        TourDetailActivity detail = TourDetailActivityTest.open(slug);
        detail.findViewById(R.id.bookBtn).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
    }

    static String total(BookingActivity act) {
        return act.totalView.getText().toString();
    }

    /** Backspace at the end of a full number takes it down one digit at a time, to "+7". */
    static void backspaceDigitByDigit(EditText input) {
        // Starts from 11 digits and deletes the last character each pass; the digit count must
        // drop by exactly one every time. The mask therefore must not leave a trailing separator
        // that would swallow a backspace. After ten deletions only the 7 of "+7" remains.
        for (int digits = 11; digits > 1; digits--) {
            assertEquals(digits, input.getText().toString().replaceAll("\\D", "").length());
            Editable text = input.getText();
            text.delete(text.length() - 1, text.length());
        }
        assertEquals("+7", input.getText().toString());
    }

    @Test
    public void bookingWithTotalPhoneMaskAndCalendarDate() throws Exception {
        BookingActivity act = book("stolby");
        // Starting from 2500 for one person, plus, plus and minus leave two people, so the total
        // is 5000.
        assertEquals("Итого: " + MainActivity.formatThousands(2500) + " ₽", total(act));
        act.findViewById(R.id.peoplePlus).performClick();
        act.findViewById(R.id.peoplePlus).performClick();
        act.findViewById(R.id.peopleMinus).performClick();
        assertEquals("Итого: " + MainActivity.formatThousands(5000) + " ₽", total(act));
        // An 11-digit number starting with 8 is reformatted into the +7 mask.
        act.phoneInput.setText("89131234567");
        assertEquals("+7 (913) 123-45-67", act.phoneInput.getText().toString());
        backspaceDigitByDigit(act.phoneInput);
        // The number is typed again because the backspace check emptied the field, and the submit
        // below needs a full phone.
        act.phoneInput.setText("89131234567");

        act.dateInput.performClick();
        CalendarDialog2 calendar = (CalendarDialog2) ShadowDialog.getLatestDialog();
        // The calendar opens on the month shown as Июнь 2027.
        assertEquals("Июнь 2027", calendar.titleView.getText().toString());
        FavoritesActivityTest.find(calendar.gridLayout, "12").performClick();
        assertFalse(calendar.isShowing());
        // The tag keeps the ISO date that is sent to the server, while the visible text uses
        // ApiClient.formatDate.
        assertEquals("2027-06-12", act.dateInput.getTag());
        assertEquals(ApiClient.formatDate("2027-06-12"), act.dateInput.getText().toString());

        act.nameInput.setText("Анна");
        act.submitButton.performClick();
        // The button is disabled as soon as it is clicked. The activity finishes after success,
        // and the stub's last booking carries the chosen date.
        assertFalse(act.submitButton.isEnabled());
        Support.until(act::isFinishing);
        assertEquals("Заявка отправлена! Мы вам перезвоним.", ShadowToast.getTextOfLatestToast());
        assertEquals("2027-06-12", Support.server.bookings.get(Support.server.bookings.size() - 1).getString("date"));
    }

    @Test
    public void calendarShowsOnlyTourDatesAndIndividualToursIgnorePeople() throws Exception {
        // The ergaki total stays 18000 even after plus, because individual tours ignore the people
        // count.
        BookingActivity act = book("ergaki");
        act.findViewById(R.id.peoplePlus).performClick();
        assertEquals("Итого: " + MainActivity.formatThousands(18000) + " ₽", total(act));
        act.dateInput.performClick();
        CalendarDialog2 calendar = (CalendarDialog2) ShadowDialog.getLatestDialog();
        // Days without a tour date get no click listener, so only tour dates can be picked.
        assertFalse(FavoritesActivityTest.find(calendar.gridLayout, "4").hasOnClickListeners());
        assertTrue(FavoritesActivityTest.find(calendar.gridLayout, "17").hasOnClickListeners());
        // The month arrows are searched in the whole dialog, because they are outside the day
        // grid. › moves to August, ‹ returns to July.
        FavoritesActivityTest.find(calendar.getWindow().getDecorView(), "›").performClick();
        assertEquals("Август 2027", calendar.titleView.getText().toString());
        FavoritesActivityTest.find(calendar.getWindow().getDecorView(), "‹").performClick();
        FavoritesActivityTest.find(calendar.gridLayout, "17").performClick();
        // The date label appends the tour's nights to the formatted date.
        assertEquals(ApiClient.formatDate("2027-07-17") + " · 2 ночи", act.dateInput.getText().toString());
    }

    @Test
    public void submitErrorsAreShown() throws Exception {
        // Built directly with a slug the stub does not know, so the calendar has no dates and
        // tapping the date opens no dialog.
        BookingActivity act = Robolectric.buildActivity(BookingActivity.class,
                new Intent().putExtra("slug", "no-such-tour").putExtra("price", 100)).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        act.dateInput.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Validation runs in this order: the name first, then a complete phone; "+7 913 12" is too
        // short.
        act.submitButton.performClick();
        assertEquals("Укажите имя", ShadowToast.getTextOfLatestToast());
        act.nameInput.setText("Анна");
        act.phoneInput.setText("+7 913 12");
        act.submitButton.performClick();
        assertEquals("Укажите телефон полностью", ShadowToast.getTextOfLatestToast());
        act.phoneInput.setText("9131234567");
        act.submitButton.performClick();
        // The progress bar shows during the request. The stub's 400 is then reported with its
        // status and message, and the bar is hidden again.
        assertEquals(View.VISIBLE, act.progressBar.getVisibility());
        Support.until(act.submitButton::isEnabled);
        assertEquals("Ошибка отправки: 400\nТур не найден", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, act.progressBar.getVisibility());

        // Offline, the failure toast differs and the activity stays open so the user can retry.
        TourDetailActivityTest.offline(() -> {
            act.submitButton.performClick();
            Support.until(act.submitButton::isEnabled);
        });
        assertEquals("Нет связи с сервером. Попробуйте позже.", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }
}
