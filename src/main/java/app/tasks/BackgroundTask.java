/*
 * A single Runnable that runs one of several small jobs, picked by taskId, with target and
 * argument cast to the types that job expects. Several jobs work in pairs: one job calls ApiClient
 * and posts the String[] reply to the activity's handler, and a UI job then updates views, caches
 * the body or shows a toast. In the reply, index 0 is the status compared with "200" or "201",
 * index 1 is the body, and null means no reply. Other jobs drain a serial executor, schedule a
 * delayed step on the main looper, or restore a publish button.
 */
package app.tasks;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;

import app.dialogs.ApiClient;
import app.dialogs.ResponseTask;
import app.dialogs.SearchResultTask;

import ru.fenmemex.tours.BookingActivity;
import ru.fenmemex.tours.ContactsActivity;
import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.NewsActivity;
import ru.fenmemex.tours.TourDetailActivity;
import ru.fenmemex.tours.TourSearchActivity;

public final class BackgroundTask implements Runnable {

   /**
    * Picks the branch of run(); any id outside 0 to 8 falls through to the search request in
    * default.
    */
   public final int taskId;
   /**
    * target and argument are cast differently in each branch, so every taskId must come with the
    * types its branch expects, or run() throws ClassCastException.
    */
   public final Object target;
   public final Object argument;

   public BackgroundTask(Object target, int taskId, Object argument) {
      this.taskId = taskId;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      switch (taskId) {
         case 0:
            SerialExecutor executor = (SerialExecutor) target;
            Runnable runnable = (Runnable) argument;
            // scheduleNext sits in finally, so the executor moves on to its next queued task even
            // when this one throws.
            try {
               runnable.run();
            } finally {
               executor.scheduleNext();
            }

            return;
         case 1:
            ((com.google.android.material.timepicker.a_2) target).K0((Typeface) argument);
            return;
         case 2:
            ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) target;
            Context context = (Context) argument;
            Handler handler;
            // On API 28 and later, an asynchronous handler is used, whose messages are not held
            // back by synchronization barriers on the main looper.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               handler = Handler.createAsync(Looper.getMainLooper());
            } else {
               handler = new Handler(Looper.getMainLooper());
            }

            // Math.max(1000, 1) is 1000, so the random part is 0 to 999 and the task fires 5000 to
            // 5999 ms later.
            int delay = (new Random()).nextInt(Math.max(1000, 1));
            handler.postDelayed(new ContextTask(context, 1), (long)(5000 + delay));
            return;
         case 3:
            BookingActivity booking = (BookingActivity) target;
            org.json.JSONObject body = (org.json.JSONObject) argument;
            // The reply goes back through the activity's uiHandler as task 4, which touches the
            // views.
            String[] response = ApiClient.postJson("/api/v1/bookings/", body);
            booking.uiHandler.post(new BackgroundTask(booking, 4, response));
            return;
         case 4:
            BookingActivity bookingActivity = (BookingActivity) target;
            String[] bookingResponse = (String[]) argument;
            // The button and progress bar are reset before the outcome is checked, so both success
            // and failure leave the form usable again.
            bookingActivity.submitButton.setEnabled(true);
            bookingActivity.progressBar.setVisibility(View.GONE);
            // Only the exact status string "201" counts as success.
            if(bookingResponse != null && "201".equals(bookingResponse[0])) {
               Toast.makeText(bookingActivity, "Заявка отправлена! Мы вам перезвоним.", Toast.LENGTH_LONG).show();
               bookingActivity.finish();
               return;
            } else {
               String text;
               if(bookingResponse != null) {
                  StringBuilder message = (new StringBuilder("Ошибка отправки: ")).append(bookingResponse[0]).append("\n");

                  String detail;
                  try {
                     // A body that is not JSON, or has no detail field, gives an empty detail; for
                     // example, status 400 with {"detail":"x"} gives the prefix, 400, a newline
                     // and x.
                     detail = (new org.json.JSONObject(bookingResponse[1])).optString("detail", "");
                  } catch (Exception e) {
                     detail = "";
                  }

                  text = message.append(detail).toString();
               } else {
                  text = "Нет связи с сервером. Попробуйте позже.";
               }

               Toast.makeText(bookingActivity, text, Toast.LENGTH_LONG).show();
               return;
            }
         case 5:
            ContactsActivity contacts = (ContactsActivity) target;
            String[] contactsResponse = (String[]) argument;
            if(contactsResponse != null) {
               // Only a 200 reply is handled here, and its body is parsed before it is saved, so
               // an unparsable body never replaces the cache.
               if("200".equals(contactsResponse[0])) {
                  try {
                     org.json.JSONObject contactsJson = new org.json.JSONObject(contactsResponse[1]);
                     contacts.getSharedPreferences("fenmemex", Context.MODE_PRIVATE).edit().putString("contacts", contactsResponse[1]).apply();
                     contacts.fillContacts(contactsJson);
                     return;
                  } catch (Exception e) {
                     // A parse failure returns silently, without the offline toast.
                     return;
                  }
               }
            }

            // After a failed request, the toast appears only when no copy was cached earlier.
            if(contacts.getSharedPreferences("fenmemex", Context.MODE_PRIVATE).getString("contacts", null) == null) {
               Toast.makeText(contacts, "Нет связи с сервером", Toast.LENGTH_SHORT).show();
               return;
            }

            return;
         case 6:
            MainActivity main = (MainActivity) target;
            String deviceId = (String) argument;
            // deviceId is appended unencoded; the reply goes to the main handler as a ResponseTask
            // of kind 1.
            String[] unread = ApiClient.get("/api/v1/chat/unread/?device_id=" + deviceId);

            main.mainHandler.post(new ResponseTask(1, main, unread));
            return;
         case 7:
            NewsActivity news = (NewsActivity) target;
            String[] newsResponse = (String[]) argument;
            news.progressBar.setVisibility(View.GONE);
            if(newsResponse == null || !"200".equals(newsResponse[0])) {
               // only complain when there is no cached copy to show
               if(news.getSharedPreferences("fenmemex", Context.MODE_PRIVATE).getString("news", null) == null) {
                  Toast.makeText(news, "Нет связи с сервером", Toast.LENGTH_SHORT).show();
               }

               return;
            }

            try {
               org.json.JSONObject newsJson = new org.json.JSONObject(newsResponse[1]);
               // Only a body that parses replaces the cached copy.
               news.getSharedPreferences("fenmemex", Context.MODE_PRIVATE).edit().putString("news", newsResponse[1]).apply();
               // optJSONArray yields null when results is missing, and that null is passed on to
               // renderNews.
               news.renderNews(newsJson.optJSONArray("results"));
               return;
            } catch (Exception e) {
               return;
            }
         case 8:
            TourDetailActivity tourDetail = (TourDetailActivity) target;
            Button publishButton = (Button) argument;
            // Restores the publish button's state and label so the user can retry after removing
            // the oversized photo.
            publishButton.setEnabled(true);
            publishButton.setText("Опубликовать");
            Toast.makeText(tourDetail, "Одно из фото больше 8 МБ — уберите его", Toast.LENGTH_LONG).show();
            return;
         default:
            TourSearchActivity search = (TourSearchActivity) target;
            String query = (String) argument;
            // argument is appended straight after the question mark, so it must already be a built
            // query string; the reply returns as a SearchResultTask.
            String[] results = ApiClient.get("/api/v1/tv/search/?" + query);
            search.mainHandler.post(new SearchResultTask(search, results, 1));
            return;
      }
   }
}
