package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The app's shared statics: favourites, the account and the theme, all kept in the preferences
 * "fenmemex".
 */
public final class AppPrefs {

    /**
     * 1 light, 2 dark, anything else follows the system; PhoneInputHost applies it to each screen.
     */
    public static int themeMode = 0;

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("fenmemex", Context.MODE_PRIVATE);
    }

    /**
     * All favourites as one object keyed by slug. A missing or unreadable entry gives an empty
     * object.
     */
    public static JSONObject getFavorites(Context context) {
        try {
            return new JSONObject(prefs(context).getString("favorites", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Adds the tour under its slug, or removes the slug when add is false.
     */
    public static void setFavorite(Context context, String slug, JSONObject tour, boolean add) {
        JSONObject favorites = getFavorites(context);
        try {
            if (add) {
                favorites.put(slug, tour);
            } else {
                favorites.remove(slug);
            }
        } catch (Exception ignored) {
        }
        prefs(context).edit().putString("favorites", favorites.toString()).apply();
    }

    /**
     * The stored account token, or null when nobody is logged in.
     */
    public static String getAccountToken(Context context) {
        String token = prefs(context).getString("account_token", null);
        return token == null || token.isEmpty() ? null : token;
    }

    public static void clearAccount(Context context) {
        prefs(context).edit().remove("account_token").remove("account_phone")
                .remove("account_phone_pretty").remove("account_cache").apply();
    }

    public static int getSavedTheme(Context context) {
        return prefs(context).getInt("theme", 0);
    }

    public static void setThemeMode(int mode) {
        themeMode = mode;
    }
}
