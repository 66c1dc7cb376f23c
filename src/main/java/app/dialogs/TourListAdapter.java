/*
 * Serves one list adapter to three screens: the constructor fixes mode and host, and getJsonItem
 * and getCount read the chat messages, the favorites list or the main tour list of that host,
 * casting host to the matching activity. getView reuses a passed row view or inflates one, then
 * fills it as a chat bubble in mode 0, as a favorite tour card in mode 1, or otherwise as a
 * main-list tour card with favorite and new badges. Counts and items are read live from the host's
 * list on each call; nothing is cached here.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.tasks.AppPrefs;
import app.tasks.PhoneInputHost;
import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.FavoritesActivity;
import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.R;

public final class TourListAdapter extends BaseAdapter {

    public final PhoneInputHost host;
    public final LayoutInflater inflater;
    // 0: chat messages, 1: favorite tours, otherwise: main tour list
    public int mode;

    /**
     * The cast must match mode, so a host of another activity type throws ClassCastException, and
     * position must be below getCount.
     */
    public final JSONObject getJsonItem(int position) {
        switch (mode) {
            case 0:
                return (JSONObject) ((ChatActivity) host).messages.get(position);
            case 1:
                return (JSONObject) ((FavoritesActivity) host).allFavorites.get(position);
            default:
                return (JSONObject) ((MainActivity) host).tours.get(position);
        }
    }

    @Override
    public final int getCount() {
        switch (mode) {
            case 0:
                return ((ChatActivity) host).messages.size();
            case 1:
                return ((FavoritesActivity) host).allFavorites.size();
            default:
                return ((MainActivity) host).tours.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        switch (mode) {
            case 0:
                return getJsonItem(i);
            case 1:
                return getJsonItem(i);
            default:
                return getJsonItem(i);
        }
    }

    @Override
    public final long getItemId(int i) {
        switch (mode) {
            case 0:
                return i;
            case 1:
                return i;
            default:
                return i;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup parentView) {
        // The single space both replaces the ISO "T" and joins the date to the time.
        String sep = " ";
        switch (mode) {
            case 0: {
                // A recycled row comes back as it was, so each field below is set on every path,
                // with unused views set to GONE rather than left as they were.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_chat_message, parentView, false);
                }
                JSONObject jsonObject = getJsonItem(i);
                // Only the sender "admin" gets the left-aligned admin bubble and colors; any other
                // or missing sender is drawn as the user's, right-aligned in white.
                boolean isAdmin = "admin".equals(jsonObject.optString("sender"));
                LinearLayout root = view.findViewById(R.id.msgRoot);
                root.setGravity(isAdmin ? android.view.Gravity.START : android.view.Gravity.END);
                android.view.View bubble = view.findViewById(R.id.bubble);
                bubble.setBackgroundResource(isAdmin ? R.drawable.bg_bubble_admin : R.drawable.bg_bubble_user);
                TextView bodyView = view.findViewById(R.id.msgBody);
                TextView timeView = view.findViewById(R.id.msgTime);
                TextView docView = view.findViewById(R.id.msgDoc);
                TextView tourView = view.findViewById(R.id.msgTour);
                if (isAdmin) {
                    bodyView.setTextColor(host.getResources().getColor(R.color.bubble_admin_text));
                    timeView.setTextColor(host.getResources().getColor(R.color.bubble_admin_time));
                    docView.setTextColor(host.getResources().getColor(R.color.chat_link));
                } else {
                    bodyView.setTextColor(Color.WHITE);
                    // 0xCCFFFFFF is white at about 80% opacity.
                    timeView.setTextColor(0xCCFFFFFF);
                    docView.setTextColor(Color.WHITE);
                }
                String body = jsonObject.optString("body");
                bodyView.setText(body);
                // optString gives "" for a missing body, which hides the text view so that
                // attachment-only messages show no empty line.
                bodyView.setVisibility(body.isEmpty() ? View.GONE : View.VISIBLE);
                String rawTime = jsonObject.optString("created_at");
                String displayTime = "";
                try {
                    // Expects a "yyyy-MM-ddTHH:mm..." value and turns it into "dd.MM HH:mm"; a
                    // shorter or missing value throws inside substring and leaves the time blank.
                    String clean = rawTime.replace("T", sep);
                    displayTime = clean.substring(8, 10) + "." + clean.substring(5, 7) + sep + clean.substring(11, 16);
                } catch (Exception e) {}
                timeView.setText(displayTime);
                ImageView imgView = view.findViewById(R.id.msgImage);
                String url = jsonObject.optString("attachment");
                JSONObject tourObject = jsonObject.optJSONObject("tour");
                if (tourObject != null) {
                    tourView.setVisibility(View.VISIBLE);
                    tourView.setText("✈️ " + tourObject.optString("title"));
                    tourView.setOnClickListener(new BookingClickListener(this, 2, tourObject));
                } else {
                    tourView.setVisibility(View.GONE);
                }
                // The literal "null" check covers a JSON null, which optString returns as the text
                // "null".
                if (url != null && !url.isEmpty() && !"null".equals(url)) {
                    String urlLower = url.toLowerCase();
                    // Only the file extension, compared in lower case, decides between an inline
                    // image and a document link, so ".JPG" counts as an image and a URL with a
                    // query after the extension does not.
                    boolean isImage = urlLower.endsWith(".jpg") || urlLower.endsWith(".jpeg") || urlLower.endsWith(".png") || urlLower.endsWith(".gif") || urlLower.endsWith(".webp");
                    if (isImage) {
                        imgView.setVisibility(View.VISIBLE);
                        docView.setVisibility(View.GONE);
                        // The placeholder replaces whatever a recycled row showed before
                        // ImageLoader loads the URL, which is also kept as the view's tag.
                        imgView.setTag(url);
                        imgView.setImageResource(R.drawable.bg_placeholder);
                        ImageLoader.loadInto(imgView, url);
                        imgView.setOnClickListener(new LinkClickListener(this, url, 0));
                    } else {
                        imgView.setVisibility(View.GONE);
                        docView.setVisibility(View.VISIBLE);
                        // Shows the part after the last slash; a name over 24 characters is cut to
                        // 21 plus "…", so a 30-character name shows as 22 characters.
                        String fileName = url.substring(url.lastIndexOf('/') + 1);
                        if (fileName.length() > 24) fileName = fileName.substring(0, 21) + "…";
                        docView.setText("📄 " + fileName);
                        docView.setOnClickListener(new LinkClickListener(this, url, 1));
                    }
                } else {
                    imgView.setVisibility(View.GONE);
                    docView.setVisibility(View.GONE);
                }
                return view;
            }
            case 1: {
                if (view == null) {
                    view = inflater.inflate(R.layout.item_tour, parentView, false);
                }
                JSONObject tour = getJsonItem(i);
                ImageView img = view.findViewById(R.id.tourImage);
                TextView tTitle = view.findViewById(R.id.tourTitle);
                TextView tMeta = view.findViewById(R.id.tourMeta);
                TextView tPrice = view.findViewById(R.id.tourPrice);
                TextView tOld = view.findViewById(R.id.tourOldPrice);
                TextView tFav = view.findViewById(R.id.tourFavBadge);
                tTitle.setText(tour.optString("title"));
                String location = tour.optString("city");
                String duration = tour.optString("duration_display");
                // " · " is added only when city is non-empty, giving "City · duration", just
                // "duration", or just "City".
                if (!duration.isEmpty()) {
                    location += (location.isEmpty() ? "" : " · ") + duration;
                }
                tMeta.setText(location);
                tPrice.setText(MainActivity.formatThousands(tour.optInt("price")) + " ₽");
                int oldPrice = tour.optInt("old_price", 0);
                int cur = tour.optInt("price");
                // The struck-through old price shows only when it is positive and above the
                // current price: an old price of 50000 over a price of 42000 shows it, and an old
                // price of 0 or 40000 hides it.
                if (oldPrice > cur && oldPrice > 0) {
                    tOld.setVisibility(View.VISIBLE);
                    tOld.setText(MainActivity.formatThousands(oldPrice) + " ₽");
                    tOld.setPaintFlags(tOld.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tOld.setVisibility(View.GONE);
                }
                String imgUrl = tour.optString("image");
                img.setTag(imgUrl);
                img.setImageResource(R.drawable.bg_placeholder);
                ImageLoader.loadInto(img, imgUrl);
                // In this mode the favorite badge is shown on every card, with no lookup.
                tFav.setVisibility(View.VISIBLE);
                return view;
            }
            default: {
                if (view == null) {
                    view = inflater.inflate(R.layout.item_tour, parentView, false);
                }
                JSONObject tour = getJsonItem(i);
                ImageView img = view.findViewById(R.id.tourImage);
                TextView title = view.findViewById(R.id.tourTitle);
                TextView meta = view.findViewById(R.id.tourMeta);
                TextView price = view.findViewById(R.id.tourPrice);
                TextView oldPrice = view.findViewById(R.id.tourOldPrice);
                TextView fav = view.findViewById(R.id.tourFavBadge);
                TextView newBadge = view.findViewById(R.id.tourNewBadge);
                title.setText(tour.optString("title"));
                String location = tour.optString("city");
                String duration = tour.optString("duration_display");
                if (!duration.isEmpty()) location += (location.isEmpty() ? "" : " · ") + duration;
                String tourTime = tour.optString("tour_time");
                // A non-empty, non-"null" tour_time goes first with a clock sign, as "🕐 time ·
                // City · duration".
                if (tourTime != null && !tourTime.isEmpty() && !"null".equals(tourTime)) {
                    location = "🕐 " + tourTime + (location.isEmpty() ? "" : " · " + location);
                }
                meta.setText(location);
                price.setText(MainActivity.formatThousands(tour.optInt("price")) + " ₽");
                int oldVal = tour.optInt("old_price", 0);
                int curVal = tour.optInt("price");
                if (oldVal > curVal && oldVal > 0) {
                    oldPrice.setVisibility(View.VISIBLE);
                    oldPrice.setText(MainActivity.formatThousands(oldVal) + " ₽");
                    oldPrice.setPaintFlags(oldPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    oldPrice.setVisibility(View.GONE);
                }
                String imgUrl = tour.optString("image");
                img.setTag(imgUrl);
                img.setImageResource(R.drawable.bg_placeholder);
                ImageLoader.loadInto(img, imgUrl);
                MainActivity activity = (MainActivity) host;
                String slug = tour.optString("slug");
                // The badge shows when the stored favorites object has an entry under this tour's
                // slug; the favorites are read again for every row.
                JSONObject favs = AppPrefs.getFavorites(activity);
                fav.setVisibility(favs.optJSONObject(slug) != null ? View.VISIBLE : View.GONE);
                int tId = tour.optInt("id", 0);
                // "New" means an id above seen_max_id in the "fenmemex" preferences; with nothing
                // stored, the default 0 marks every tour with a positive id as new, and a tour
                // without an id, read as 0, is never new.
                int seen = activity.getApplicationContext().getSharedPreferences("fenmemex", Context.MODE_PRIVATE).getInt("seen_max_id", 0);
                newBadge.setVisibility(tId > seen ? View.VISIBLE : View.GONE);
                return view;
            }
        }
    }

    public TourListAdapter(MainActivity activity) {
        // Mode 2 falls to the default branches, which serve the main tour list.
        mode = 2;
        host = activity;
        inflater = LayoutInflater.from(activity);
    }

    // The int argument is not used.
    public TourListAdapter(MainActivity activity, int i) {
        this(activity);
    }

    public TourListAdapter(FavoritesActivity activity) {
        mode = 1;
        host = activity;
        inflater = LayoutInflater.from(activity);
    }

    // The int argument is not used.
    public TourListAdapter(FavoritesActivity activity, int i) {
        this(activity);
    }

    public TourListAdapter(ChatActivity activity) {
        mode = 0;
        host = activity;
        inflater = LayoutInflater.from(activity);
    }

    // The int argument is not used.
    public TourListAdapter(ChatActivity activity, int i) {
        this(activity);
    }
}
