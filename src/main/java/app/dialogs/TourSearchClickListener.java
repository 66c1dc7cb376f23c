package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import ru.fenmemex.tours.TourSearchActivity;

/**
 * Handles every button on the tour search screen; the action number picks what a click does. Some
 * actions open choice or filter dialogs, each preselecting the activity's current index or ids. A
 * FilterCallbackAdapter or ListSelectListener, whose kind number tells the field, writes the pick
 * back. Action 11 builds the search query string from those fields and passes it to startSearch.
 * Other actions toggle sorting, retry the last search, close the screen or open the dialer.
 */
public final class TourSearchClickListener implements View.OnClickListener {
    public final int action;

    public final TourSearchActivity activity;

    public TourSearchClickListener(TourSearchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 13:
                TourSearchActivity ctx = this.activity;

                ArrayList names = new ArrayList();

                // Only entries that are JSON objects become names; any other entry is left out of
                // the list.
                for (int i = 0; i < ctx.countryList.length(); ++i) {

                    JSONObject it = ctx.countryList.optJSONObject(i);
                    if (it != null) {
                        names.add(it.optString("name"));
                    }
                }

                ChoiceDialog dialog = new ChoiceDialog(ctx, "Страна", names, ctx.countryIndex, new FilterCallbackAdapter(ctx, 5));
                dialog.show();
                break;
            case 14:
                ctx = this.activity;

                // A country id of 0 means no country is chosen. Resorts depend on the country, so
                // the dialog is not opened and an error is shown.
                if (ctx.getSelectedCountryId() == 0) {
                    ctx.showError("Сначала выберите страну");
                    return;
                }

                // Resort filter with adapter kind 1, updating selectedResortIds.
                FilterDialog dialog6 = new FilterDialog(ctx, "Курорты", ctx.resortOptions, ctx.selectedResortIds, false, true, 0, new FilterCallbackAdapter(ctx, 1));
                dialog6.show();
                break;
            case 12:
                ctx = this.activity;

                names = new ArrayList();
                // Departure city names are built the same way as the country names, and the pick
                // is written back through adapter kind 0.
                for (int i = 0; i < ctx.departureList.length(); ++i) {
                    JSONObject obj = ctx.departureList.optJSONObject(i);
                    if (obj != null) {
                        names.add(obj.optString("name"));
                    }
                }

                ChoiceDialog choiceDialog = new ChoiceDialog(ctx, "Город вылета", names, ctx.departureIndex, new FilterCallbackAdapter(ctx, 0));
                choiceDialog.show();
                break;
            case 15:
                ctx = this.activity;

                if (ctx.getSelectedCountryId() == 0) {
                    String message = "Сначала выберите страну";
                    ctx.showError(message);
                    return;
                }

                // Hotel filter with adapter kind 4, updating selectedHotelIds. Its flags and the
                // value 30 differ from the resort dialog's.
                FilterDialog dialog7 = new FilterDialog(ctx, "Отели", ctx.hotelOptions, ctx.selectedHotelIds, true, false, 30, new FilterCallbackAdapter(ctx, 4));
                dialog7.show();

                break;
            case 11:
                ctx = this.activity;
                if (ctx.getSelectedCountryId() == 0) {
                    ctx.showError("Выберите страну");
                    return;
                }

                // Any earlier error is hidden before a new search starts.
                ctx.errorView.setVisibility(View.GONE);

                StringBuilder query = new StringBuilder();
                query.append("departure=");

                // Locale.US keeps the formatted dates in ASCII digits whatever the device locale
                // is.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                JSONObject departure = ctx.departureList.optJSONObject(ctx.departureIndex);
                int departureId;

                // If the departure index points at no object, or the object has no "id", departure
                // 12 is sent.
                if (departure == null) {
                    departureId = 12;
                } else {
                    departureId = departure.optInt("id", 12);
                }

                query.append(departureId);
                query.append("&country=");
                query.append(ctx.getSelectedCountryId());
                query.append("&dateFrom=");
                query.append(dateFormat.format(ctx.dateFromCalendar.getTime()));
                query.append("&dateTo=");
                query.append(dateFormat.format(ctx.dateToCalendar.getTime()));
                query.append("&nightsFrom=");
                // Night counts are sent as index + 1, so index 6 sends nightsFrom=7.
                query.append(ctx.nightsFromIndex + 1);
                query.append("&nightsTo=");
                query.append(ctx.nightsToIndex + 1);
                query.append("&adults=");
                // Index 0 is "1" in the adults dialog, so 0 sends adults=1.
                query.append(ctx.adultsIndex + 1);
                query.append("&hotelCategory=");
                // Class and rating go out as raw indexes. In the dialogs of actions 5 and 7, index
                // 0 is "Любой".
                query.append(ctx.hotelClassIndex);
                query.append("&hotelRating=");
                query.append(ctx.ratingIndex);

                // Position 0 of the meal dialog is "Любое", so index n maps to mealList entry
                // n-1. With 0, no meal parameter is sent.
                if (ctx.mealIndex > 0) {
                    JSONObject meal = ctx.mealList.optJSONObject(ctx.mealIndex - 1);
                    if (meal != null) {
                        query.append("&meal=");
                        query.append(meal.optInt("id"));
                    }
                }

                // Charter-only is added only when the box is ticked; otherwise the parameter is
                // left out.
                if (ctx.charterCheckBox.isChecked()) {
                    query.append("&onlyCharter=1");
                }

                ArrayList resortIds = ctx.selectedResortIds;
                // Ids are joined with commas, e.g. [3, 5] gives "&regionIds=3,5". An empty list
                // adds nothing.
                for (int i = 0; i < resortIds.size(); ++i) {
                    query.append(i == 0 ? "&regionIds=" : ",");
                    query.append(resortIds.get(i));
                }

                ArrayList hotelIds = ctx.selectedHotelIds;
                // Hotel ids are joined like the resort ids, so an empty list adds no hotels
                // parameter.
                for (int i = 0; i < hotelIds.size(); ++i) {
                    query.append(i == 0 ? "&hotels=" : ",");
                    query.append(hotelIds.get(i));
                }
                ctx.startSearch(query.toString());
                break;
            case 10:
                ctx = this.activity;
                // Actions 9 and 10 open the same date picker with opposite flags.
                ctx.openDatePicker(false);
                break;
            case 9:
                ctx = this.activity;
                ctx.openDatePicker(true);
                break;
            case 4:
                ctx = this.activity;

                names = new ArrayList();
                // The adults dialog lists 1 to 6. ListSelectListener kind 0 receives this same
                // list so it can map the pick back.
                for (int count = 1; count <= 6; ++count) {
                    names.add(String.valueOf(count));
                }

                ChoiceDialog dialog2 = new ChoiceDialog(ctx, "Взрослых", names, ctx.adultsIndex, new ListSelectListener(ctx, names, 0));
                dialog2.show();
                break;
            case 8:
                ctx = this.activity;
                // Retry does nothing while a search runs. Otherwise it repeats the last query, or,
                // if no search has been made yet, restarts the loaders.
                if (ctx.searchActive) {
                    Toast.makeText(ctx, "Поиск ещё идёт", Toast.LENGTH_SHORT).show();
                } else if (!ctx.lastQuery.isEmpty()) {
                    String last = ctx.lastQuery;
                    ctx.startSearch(last);
                } else {
                    ctx.startLoaders();
                }
                break;
            case 7:
                ctx = this.activity;

                List<String> list = Arrays.asList(new String[]{"Любой", "3.0 и выше", "3.5 и выше", "4.0 и выше", "4.5 и выше"});
                // Rating choice with adapter kind 2; the stored index is what action 11 sends as
                // hotelRating.
                ChoiceDialog dialog3 = new ChoiceDialog(ctx, "Рейтинг отеля", list, ctx.ratingIndex, new FilterCallbackAdapter(ctx, 2));
                dialog3.show();
                break;
            case 6:
                ctx = this.activity;

                names = new ArrayList();

                // "Любое" sits at position 0, shifting every meal from mealList one place down.
                names.add("Любое");

                for (int i = 0; i < ctx.mealList.length(); i++) {

                    JSONObject obj = ctx.mealList.optJSONObject(i);
                    if (obj != null) {
                        names.add(obj.optString("russianName", obj.optString("name")));
                    }
                }

                // Meal choice through ListSelectListener kind 1, with the "Любое"-prefixed list,
                // so mealIndex stays one ahead of mealList.
                ChoiceDialog dialog5 = new ChoiceDialog(ctx, "Питание", names, ctx.mealIndex, new ListSelectListener(ctx, names, 1));
                dialog5.show();
                break;
            case 5:
                ctx = this.activity;

                List<String> list5 = Arrays.asList(new String[]{"Любой", "2★ и выше", "3★ и выше", "4★ и выше", "5★"});
                // Hotel class choice with adapter kind 3; the stored index becomes hotelCategory
                // in action 11.
                ChoiceDialog dialog4 = new ChoiceDialog(ctx, "Класс отеля", list5, ctx.hotelClassIndex, new FilterCallbackAdapter(ctx, 3));
                dialog4.show();
                break;
            case 3:
                ctx = this.activity;
                ctx.showDayPicker("Ночей до", false);
                break;
            case 2:
                ctx = this.activity;
                ctx.showDayPicker("Ночей от", true);
                break;
            case 1:
                ctx = this.activity;
                // Toggles sortOrder between 2 and 0: from 0 or 1 it becomes 2, and from 2 it
                // becomes 0.
                boolean active = ctx.sortOrder == 2;
                ctx.sortOrder = active ? 0 : 2;

                ctx.renderResults();
                break;
            case 16:
                ctx = this.activity;
                // Toggles sortOrder between 1 and 0: from 0 or 2 it becomes 1, and from 1 it
                // becomes 0.
                active = ctx.sortOrder != 1;
                ctx.sortOrder = !active ? 0 : 1;

                ctx.renderResults();
                break;
            case 0:
                ctx = this.activity;
                ctx.finish();
                break;
            default:
                ctx = this.activity;
                // Any action number not listed opens the dialer with a fixed number. A toast is
                // shown if no app can handle the dial intent.
                Uri data = Uri.parse("tel:+15555550100");
                try {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, data);
                    ctx.startActivity(dialIntent);
                } catch (Exception ex) {
                    Toast.makeText(ctx, "Нет приложения для звонка", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
