/*
 * Sends edits of a search field to a list refresh. Only afterTextChanged acts, and kind decides
 * whether the target is a FilterDialog to refresh or a FavoritesActivity whose query is set first.
 */
package widget;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

import app.dialogs.FilterDialog;
import ru.fenmemex.tours.FavoritesActivity;

/**
 * Kind 2 refilters a FilterDialog, kind 3 the favourites list with the lower-cased query.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public SearchTextWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (kind) {
            case 2:
                ((FilterDialog) target).refreshList();
                return;
            // Every kind other than 2 lands here, not just 3, so the target must then be a
            // FavoritesActivity or the cast throws ClassCastException.
            default:
                FavoritesActivity activity = (FavoritesActivity) target;
                // Locale.ROOT keeps the lower-casing independent of the device locale. For
                // example, "  Ергаки " becomes "ергаки" before the list is rebuilt with it.
                activity.searchQuery = s.toString().trim().toLowerCase(Locale.ROOT);
                activity.refreshList();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
