/*
 * Applies a city picked in a choice dialog to MainActivity. It stores the city, then refreshes the
 * city button, the dates for the current category and the tour list, in that order.
 */
package app.dialogs;

import app.callbacks.ChoiceCallback;

import ru.fenmemex.tours.MainActivity;

public final class MainActivityCallback implements ChoiceCallback {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The city picked: its dates and tours are loaded.
     */
    @Override
    public final void onChoice(String value) {
        activity.city = value;
        activity.updateCityButton();
        activity.loadDates(activity.category);
        activity.reloadTours();
    }
}
