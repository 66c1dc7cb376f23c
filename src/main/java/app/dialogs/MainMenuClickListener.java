/*
 * Handles MainActivity's menu and filter buttons. Each button gets its own instance, and the
 * action number picks the branch. Most branches either open another screen, or change the
 * activity's filter fields (category, date, city, discountOnly) and then reload the tours. One
 * branch resets every filter and refreshes the city list on a background thread. Any action number
 * not listed loads the next page of tours.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ru.fenmemex.tours.AccountActivity;
import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.ContactsActivity;
import ru.fenmemex.tours.FavoritesActivity;
import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.NewsActivity;
import ru.fenmemex.tours.TourSearchActivity;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int action;

    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 1:
                activity.setCategory("individualnye");
                break;
            case 2:
                activity.startActivity(new Intent(activity, TourSearchActivity.class));
                break;
            case 3:
                activity.startActivity(new Intent(activity, FavoritesActivity.class));
                break;
            case 4:
                // Toggles the discount filter, tells the user which mode is now on, reloads the
                // tours and scrolls the list back to the top.
                activity.discountOnly = !activity.discountOnly;
                String str = activity.discountOnly ? "Горящие туры — со скидкой" : "Показаны все туры";
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                activity.reloadTours();
                activity.toursList.smoothScrollToPosition(0);
                break;

            case 5:
                activity.startActivity(new Intent(activity, ContactsActivity.class));
                break;

            case 0:
                // Clearing is skipped when no date is set, so an empty date bar does not cause a
                // needless reload.
                if (!activity.date.isEmpty()) {
                    activity.date = "";
                    activity.renderDateBar();
                    activity.reloadTours();
                }
                break;

            case 6:
                activity.startActivity(new Intent(activity, AccountActivity.class));
                break;

            case 7:
                // Resets every filter to its default, with the city set to "Красноярск", before
                // anything is reloaded.
                activity.category = "";
                activity.tag = "";
                activity.city = "Красноярск";
                activity.date = "";
                activity.discountOnly = false;
                activity.updateCityButton();
                activity.loadDates("");

                // Bumps the cities request counter and passes the new id to the thread.
                // NewsLoadTask with mode 1 fetches the city list and hands this id to
                // CitiesUpdateTask.
                int id = ++activity.citiesRequestId;
                (new Thread(new NewsLoadTask(activity, id, 1))).start();
                activity.reloadTours();
                break;

            case 8:
                activity.startActivity(new Intent(activity, NewsActivity.class));
                break;

            case 9:
                activity.startActivity(new Intent(activity, ChatActivity.class));
                break;

            case 10:
                // Opens the city chooser over cachedArray with the current city preselected.
                // MainActivityCallback applies the pick.
                OptionsDialog dialog = new OptionsDialog(activity, activity.cachedArray, activity.city, new MainActivityCallback(activity));
                dialog.show();
                break;

            case 11:
                activity.setCategory("weekend");
                break;
            case 12:
                activity.setCategory("excursions-krsk");
                break;
            case 13:
                activity.setCategory("kids");
                break;

            default:
                // Advances the page counter before loadTours, so the request is for the next page.
                ++activity.page;
                activity.loadTours();
                break;
        }
    }
}
