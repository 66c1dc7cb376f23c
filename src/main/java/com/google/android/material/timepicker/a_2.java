package com.google.android.material.timepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import org.json.JSONObject;

/**
 * The app's shared statics: favourites (g0, k1), the account (X, D) and the theme (m0, i), all kept
 * in the preferences "fenmemex". An instance serves as a result contract (T0) or a typeface
 * holder (K0).
 */
public class a_2 {

    /**
     * 1 light, 2 dark, anything else follows the system; PhoneInputHost applies it to each screen.
     */
    public static int themeMode = 0;

    public Typeface typeface;

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("fenmemex", Context.MODE_PRIVATE);
    }

    /**
     * All favourites as one object keyed by slug. A missing or unreadable entry gives an empty
     * object.
     */
    public static JSONObject g0(Context context) {
        try {
            return new JSONObject(prefs(context).getString("favorites", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Adds the tour under its slug, or removes the slug when add is false.
     */
    public static void k1(Context context, String slug, JSONObject tour, boolean add) {
        JSONObject favorites = g0(context);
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
    public static String X(Context context) {
        String token = prefs(context).getString("account_token", null);
        return token == null || token.isEmpty() ? null : token;
    }

    public static void D(Context context) {
        prefs(context).edit().remove("account_token").remove("account_phone")
                .remove("account_phone_pretty").remove("account_cache").apply();
    }

    public static int m0(Context context) {
        return prefs(context).getInt("theme", 0);
    }

    public static void i(int mode) {
        themeMode = mode;
    }

    public final void K0(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * The picked data of an activity result, or null when it was cancelled.
     */
    public Object T0(Intent intent, int resultCode) {
        return resultCode == Activity.RESULT_OK ? intent : null;
    }
}
