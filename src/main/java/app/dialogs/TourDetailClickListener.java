/*
 * Runs every tap on the tour detail screen through one action code: back, booking, chat, calling,
 * messaging, favorites, sharing, review submission and photo picking. Most branches read the
 * loaded tour JSON from the activity and do nothing, or leave out tour data, while it is null.
 * Slow work is queued on the activity's executor, and shared links use the base address selected
 * in ApiClient.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.BookingActivity;
import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.R;
import ru.fenmemex.tours.TourDetailActivity;

import app.tasks.AppPrefs;
import app.tasks.RequestTask;

public final class TourDetailClickListener implements View.OnClickListener {
    public final int action;

    public final TourDetailActivity activity;

    @Override
    public final void onClick(View v) {
        TourDetailActivity act = this.activity;
        String[] baseUrls = ApiClient.baseUrls;
        // str holds a validation message in case 7 and i counts stars in case 8; both start fresh
        // on each click.
        String str = null;
        int i = 0;
        switch (action) {
            case 0: {
                act.finish();
                return;
            }
            case 1: {
                JSONObject tour = act.tour;
                if (tour != null) {
                    JSONArray dates = tour.optJSONArray("dates");
                    // Dates go to the booking screen as a JSON string, with "[]" when the tour
                    // lists none, so that extra is always parseable text.
                    String datesJson = dates == null ? "[]" : dates.toString();
                    Intent it = new Intent(act, BookingActivity.class)
                            .putExtra("slug", act.slug)
                            .putExtra("title", tour.optString("title"))
                            .putExtra("price", tour.optInt("price"))
                            .putExtra("category", tour.optString("category_slug"))
                            .putExtra("dates", datesJson);
                    act.startActivity(it);
                    return;
                } else return;
            }
            case 2: {
                Intent intent = new Intent(act, ChatActivity.class);
                JSONObject tour = act.tour;
                if (tour != null) {
                    // Without a loaded tour the chat still opens, just with no tour extras.
                    intent.putExtra("tour_slug", tour.optString("slug")).putExtra("tour_title", act.tour.optString("title"));
                }
                act.startActivity(intent);
                return;
            }
            case 3: {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+70000000001"));
                act.startActivity(intent);
                return;
            }
            case 4: {
                if (act.tour == null) return;
                // The greeting quoting the tour title is URL-encoded so spaces, guillemets and
                // Cyrillic survive as a query parameter.
                String waUrl = "https://wa.me/70000000002?text=" + TourDetailActivity.urlEncode("Здравствуйте! Интересует тур «" + act.tour.optString("title") + "».");
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(waUrl)));
                return;
            }
            case 5: {
                JSONObject tour = act.tour;
                if (tour != null) {
                    String slug = tour.optString("slug");
                    JSONObject favorites = AppPrefs.getFavorites(act);
                    // isFav is the state before this tap; the later steps use !isFav as the new
                    // state.
                    boolean isFav = favorites.optJSONObject(slug) != null;
                    // Snapshot of the tour fields kept with the favorite entry
                    JSONObject snap = new JSONObject();
                    try {
                        for (String key : new String[]{"slug", "title", "price", "old_price", "city", "country", "duration_display", "image", "category_name", "category_slug", "is_featured", "min_age", "max_people"}) {
                            // A field the tour lacks gives null from opt, and put with null drops
                            // the key, so the snapshot holds only fields the tour has.
                            snap.put(key, tour.opt(key));
                        }
                    } catch (Exception ignored) {
                    }
                    AppPrefs.setFavorite(act, slug, snap, !isFav);
                    act.findViewById(R.id.favBtn).setActivated(!isFav);
                    Snackbar snackbar = Snackbar.make(act.findViewById(android.R.id.content), isFav ? "Убрано из избранного" : "Добавлено в избранное", Snackbar.LENGTH_LONG);
                    // Removal can be undone from the snackbar
                    if (isFav) {
                        snackbar.setAction("Отменить", new FavoriteSyncTask(act, slug, snap, 2));
                    }
                    snackbar.show();
                }
                return;
            }
            case 6: {
                if (act.tour != null) {
                    // Caption is the quoted title, the price grouped by formatThousands, the ruble
                    // sign and the page address base/tours/slug/.
                    String caption = "«" + act.tour.optString("title") + "» за " + MainActivity.formatThousands(act.tour.optInt("price")) + " ₽ — " + baseUrls[ApiClient.baseUrlIndex] + "/tours/" + act.slug + "/";
                    String firstPhoto = act.galleryUrls.isEmpty() ? null : act.galleryUrls.get(0);
                    // Plain text is shared when the gallery is empty or its first URL is blank;
                    // otherwise a RequestTask on the executor gets the photo URL and caption.
                    if (firstPhoto == null || firstPhoto.isEmpty()) {
                        act.shareText(caption);
                        return;
                    } else {
                        Toast.makeText(act, "Готовим ссылку с фото…", Toast.LENGTH_SHORT).show();
                        act.executor.execute(new RequestTask(act, firstPhoto, caption, 4));
                        return;
                    }
                }
                return;
            }
            case 7: {
                String name = act.reviewNameInput.getText().toString().trim();
                String text = act.reviewTextInput.getText().toString().trim();
                // Name is checked first, so one message shows: name "A" reports the name whatever
                // the text, name "Ann" with "Nice" (4 chars) reports the text.
                if (name.length() < 2) {
                    str = "Укажите имя (минимум 2 символа)";
                } else if (text.length() < 10) {
                    str = "Напишите отзыв подробнее (минимум 10 символов)";
                }
                if (str != null) {
                    Toast.makeText(act, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                Button btn = act.findViewById(R.id.rvSubmitBtn);
                // Disabling the button before queuing keeps a second tap from starting another
                // upload; the button goes to the task with name, rating and text.
                btn.setEnabled(false);
                btn.setText(act.selectedPhotos.isEmpty() ? "Публикуем…" : "Отправляем фото…");
                act.executor.execute(new ReviewUploadTask(act, name, act.rating, text, btn));
                return;
            }
            case 8: {
                String name2 = act.reviewNameInput.getText().toString().trim();
                String text2 = act.reviewTextInput.getText().toString().trim();
                // Same thresholds as submission, so only a review that could be published gets
                // shared.
                if (name2.length() >= 2 && text2.length() >= 10) {
                    String title = act.tour != null ? act.tour.optString("title") : "";
                    StringBuilder stars = new StringBuilder();
                    // One star per rating point: rating 4 gives ★★★★, rating 0 gives none.
                    while (i < act.rating) {
                        stars.append("★");
                        i++;
                    }
                    act.shareText(stars + " «" + title + "» — " + name2 + "\n" + text2 + "\n" + baseUrls[ApiClient.baseUrlIndex] + "/tours/" + act.slug + "/");
                    return;
                }
                Toast.makeText(act, "Сначала напишите отзыв — потом поделитесь", Toast.LENGTH_SHORT).show();
                return;
            }
            case 9: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                try {
                    // The picked images come back to the activity under request code 77.
                    act.startActivityForResult(Intent.createChooser(intent, "Выбрать фото"), 77);
                    return;
                } catch (Exception e) {
                    Toast.makeText(act, "Нет файлового менеджера", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            default: {
                // Opens the full viewer at the gallery position the activity currently tracks.
                act.openPhotoViewer(act.galleryIndex);
                return;
            }
        }
    }

    public TourDetailClickListener(TourDetailActivity act, int action) {
        this.action = action;
        this.activity = act;
    }
}
