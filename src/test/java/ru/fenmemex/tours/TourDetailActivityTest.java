/*
 * Robolectric tests of the tour screen, its photo viewer and its review form, run against the stub
 * API. open builds the screen as the list does, with a slug and a summary JSON, and waits for the
 * full tour and its reviews. offline points every entry of ApiClient.baseUrls at a port that was
 * just freed and restores them afterwards, so a block can test cached and failing paths. The tests
 * cover the map tiles and image cache, gallery and viewer navigation with multi-touch, favourites
 * with undo, publishing reviews with and without photos, form errors and sharing.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.tasks.AppPrefs;
import app.dialogs.ApiClient;
import app.dialogs.ImageLoader;
import app.dialogs.ZoomImageView;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TourDetailActivityTest {

    @Before
    public void setUp() {
        Support.api();
    }

    /** Opens the tour as the list does, with its summary, and waits for the full tour and its reviews. */
    static TourDetailActivity open(String slug) throws Exception {
        // The title "Из списка" marks the summary, so a test can tell it apart from the loaded
        // tour's title.
        JSONObject summary = new JSONObject().put("slug", slug).put("title", "Из списка");
        TourDetailActivity act = Robolectric.buildActivity(TourDetailActivity.class, new Intent()
                .putExtra("slug", slug).putExtra("tour", summary.toString())).setup().get();
        // Both conditions must hold; the tour passed in needs at least one review, or this wait
        // fails after ten seconds.
        Support.until(() -> act.loadingView.getVisibility() == View.GONE && act.reviewsList.getChildCount() > 0);
        return act;
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Runs the block with every base URL pointing at a closed port. */
    static void offline(Runnable block) throws Exception {
        // The copy is needed because the array itself is changed in place below.
        String[] saved = ApiClient.baseUrls.clone();
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Writes into ApiClient's own static array, so the app sees the closed port with no other
        // setup.
        for (int i = 0; i < saved.length; i++) ApiClient.baseUrls[i] = "http://127.0.0.1:" + port;
        try {
            block.run();
        } finally {
            System.arraycopy(saved, 0, ApiClient.baseUrls, 0, saved.length);
        }
    }

    @Test
    public void loadsTourAndFallsBackToOfflineCache() throws Exception {
        TourDetailActivity act = open("stolby");
        assertEquals("Заповедник «Столбы»", text(act, R.id.titleText));
        // Formats the price with the app's own formatThousands, so the test does not depend on its
        // group separator.
        assertEquals(MainActivity.formatThousands(2500) + " ₽", text(act, R.id.priceText));
        assertEquals(View.VISIBLE, act.findViewById(R.id.oldPriceText).getVisibility());
        assertTrue(text(act, R.id.descriptionText).startsWith("Пешая прогулка"));
        // Two dates, one per line.
        assertEquals(2, text(act, R.id.datesText).split("\n").length);
        assertEquals(2, act.thumbsBox.getChildCount());
        assertTrue(text(act, R.id.meetingAddress).contains("Свободный проспект"));
        // The map view's tag carries the coordinates that the tiles were fetched for.
        assertEquals("map_55.9794,92.7981", act.findViewById(R.id.mapImage).getTag());
        // The four tiles came from the stub, each its own colour. (Robolectric's default graphics
        // keep the marker's circles as calls, not pixels.)
        ImageView map = act.findViewById(R.id.mapImage);
        Support.until(() -> map.getDrawable() != null);
        Bitmap tiles = ((BitmapDrawable) map.getDrawable()).getBitmap();
        // Samples one pixel near each corner of the 512 by 512 bitmap, one inside each of the four
        // tiles.
        int[] corners = {tiles.getPixel(2, 2), tiles.getPixel(509, 2), tiles.getPixel(2, 509), tiles.getPixel(509, 509)};
        // c >>> 24 is the alpha byte; counting only opaque pixels, four distinct colours mean four
        // separate tiles were drawn.
        assertEquals(4, Arrays.stream(corners).filter(c -> c >>> 24 == 0xFF).distinct().count());
        // The image cache counts bytes, and the map alone holds 512 × 512 × 4 of them.
        assertTrue(ImageLoader.memoryCache.size() >= 512 * 512 * 4);
        // Tapping the meeting block opens a geo URI with the same coordinates.
        act.findViewById(R.id.meetingBlock).performClick();
        assertTrue(shadowOf(act).getNextStartedActivity().getData().toString().startsWith("geo:55.9794,92.7981"));

        offline(() -> {
            // Without a summary extra, the title can only come from the cache that the online load
            // above stored.
            TourDetailActivity cached = Robolectric.buildActivity(TourDetailActivity.class,
                    new Intent().putExtra("slug", "stolby")).setup().get();
            Support.until(() -> cached.loadingView.getVisibility() == View.GONE);
            assertEquals("Показан оффлайн-кэш", ShadowToast.getTextOfLatestToast());
            assertEquals("Заповедник «Столбы»", text(cached, R.id.titleText));

            // A tour never loaded keeps the list's copy and says that it could not load.
            TourDetailActivity never = Robolectric.buildActivity(TourDetailActivity.class, new Intent()
                    .putExtra("slug", "shira").putExtra("tour", "{\"title\": \"Из списка\"}")).setup().get();
            Support.until(() -> never.loadingView.getVisibility() == View.GONE);
            // The error text shows while the summary's title stays on screen.
            assertEquals(View.VISIBLE, never.errorText.getVisibility());
            assertEquals("Из списка", text(never, R.id.titleText));

            // With no copy of the tour at all, the messenger button does nothing.
            TourDetailActivity none = Robolectric.buildActivity(TourDetailActivity.class,
                    new Intent().putExtra("slug", "shira")).setup().get();
            Support.until(() -> none.loadingView.getVisibility() == View.GONE);
            // Tapping waBtn here must start no activity.
            none.findViewById(R.id.waBtn).performClick();
            assertNull(shadowOf(none).getNextStartedActivity());
        });
    }

    @Test
    public void galleryOpensTheViewerAtThePhotoShown() throws Exception {
        TourDetailActivity act = open("stolby");
        // Tapping thumbnail 1 only selects it as the main image; tapping the main image then opens
        // the viewer at index 1.
        act.thumbsBox.getChildAt(1).performClick();
        assertEquals(1, act.galleryIndex);
        act.findViewById(R.id.mainImage).performClick();
        Intent viewer = shadowOf(act).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("index", -1));
        // The photos extra is a JSON array of the gallery's two URLs.
        assertEquals(2, new JSONArray(viewer.getStringExtra("photos")).length());
        // A long press on a thumbnail opens the viewer at that thumbnail, but leaves galleryIndex
        // at 1, as the next long press on the main image shows.
        act.thumbsBox.getChildAt(0).performLongClick();
        assertEquals(0, shadowOf(act).getNextStartedActivity().getIntExtra("index", -1));
        act.findViewById(R.id.mainImage).performLongClick();
        assertEquals(1, shadowOf(act).getNextStartedActivity().getIntExtra("index", -1));

        // Built from the captured intent, so the viewer gets the same extras.
        PhotoViewerActivity photos = Robolectric.buildActivity(PhotoViewerActivity.class, viewer).setup().get();
        assertEquals(act.galleryUrls, photos.photoUrls);
        assertEquals("Заповедник «Столбы»", text(photos, R.id.viewerTitle));
        RecyclerView pager = (RecyclerView) ((ViewGroup) photos.findViewById(R.id.pagerBox)).getChildAt(0);
        // The pager starts at the index that was passed.
        assertEquals(1, pager.position);
        // Four fingers went down and the first two lifted. As finger 2 lifts, the pan anchor
        // moves to finger 3.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointers with ids 2 and 3 remain; with action index 0, the one with id 2 lifts, and the
        // other sits at x 300.
        ids[0].id = 2;
        ids[1].id = 3;
        at[1].x = 300;
        ZoomImageView zoom = (ZoomImageView) pager.getChildAt(0);
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // lastX now follows the remaining pointer, compared with zero tolerance.
        assertEquals(300, zoom.lastX, 0);
        photos.findViewById(R.id.closeBtn).performClick();
        // The close button finishes the viewer.
        assertTrue(photos.isFinishing());

        // A review's photo opens the viewer titled with the reviewer's name.
        LinearLayout olga = (LinearLayout) act.reviewsList.getChildAt(act.reviewsList.getChildCount() - 1);
        ((ViewGroup) olga.getChildAt(1)).getChildAt(0).performClick();
        // The reviewer's name becomes the viewer's title extra.
        assertEquals("Ольга", shadowOf(act).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void favouriteAndUndoItsRemoval() throws Exception {
        TourDetailActivity act = open("stolby");
        View fav = act.findViewById(R.id.favBtn);
        fav.performClick();
        // The first tap saves the tour under its slug, with the loaded title, and activates the
        // button.
        assertTrue(fav.isActivated());
        assertEquals("Заповедник «Столбы»", AppPrefs.getFavorites(act).getJSONObject("stolby").getString("title"));
        // The second tap removes it and offers undo through a snackbar.
        fav.performClick();
        assertFalse(fav.isActivated());
        assertFalse(AppPrefs.getFavorites(act).has("stolby"));
        FavoritesActivityTest.undo(act);
        assertTrue(fav.isActivated());
        assertTrue(AppPrefs.getFavorites(act).has("stolby"));
    }

    @Test
    public void reviewIsPublishedAsJsonAndWithAPhoto() throws Exception {
        TourDetailActivity act = open("ergaki");
        act.reviewNameInput.setText("Анна");
        act.reviewTextInput.setText("Было здорово, спасибо гиду!");
        // Star child 3 is the fourth star, labelled Хорошо.
        act.starsBox.getChildAt(3).performClick();
        assertEquals("Хорошо", text(act, R.id.ratingLabel));
        Button submit = act.findViewById(R.id.rvSubmitBtn);
        submit.performClick();
        // While publishing, the button shows a busy label.
        assertEquals("Публикуем…", submit.getText().toString());
        // Success re-enables the button and clears the text field.
        Support.until(() -> submit.isEnabled() && text(act, R.id.rvText).isEmpty());
        assertEquals("Спасибо! Отзыв опубликован", ShadowToast.getTextOfLatestToast());
        // The form goes back to five stars: the label reads Отлично, and the next review, with no
        // star tapped, shows five.
        assertEquals("Отлично", text(act, R.id.ratingLabel));
        // The new review is listed first as four stars followed by the name.
        Support.until(() -> firstReview(act).startsWith("★★★★ Анна"));

        // Two photos picked at once; a tap on a preview takes one away.
        act.findViewById(R.id.rvPhotosBtn).performClick();
        // The picker is started for a result; its captured intent is the one the result is
        // delivered to.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // ClipData carries several items, so one pick can add more than one photo.
        picked.setClipData(new ClipData("photos", new String[]{"image/png"}, new ClipData.Item(photo(StubServer.png("a")))));
        picked.getClipData().addItem(new ClipData.Item(photo(StubServer.png("b"))));
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals(2, act.previewsBox.getChildCount());
        // Tapping a preview removes that photo and leaves one.
        act.previewsBox.getChildAt(0).performClick();
        assertEquals(1, act.selectedPhotos.size());
        act.reviewNameInput.setText("Пётр");
        act.reviewTextInput.setText("Фото с перевала, красота!");
        submit.performClick();
        // With photos selected, the busy label differs.
        assertEquals("Отправляем фото…", submit.getText().toString());
        Support.until(() -> submit.isEnabled() && act.selectedPhotos.isEmpty());
        Support.until(() -> firstReview(act).startsWith("★★★★★ Пётр"));
        // The first review row has two children: its text and the box holding its photo.
        assertEquals(2, ((ViewGroup) act.reviewsList.getChildAt(0)).getChildCount());
        assertEquals(0, act.previewsBox.getChildCount());
    }

    static String firstReview(TourDetailActivity act) {
        // Child 0 of the first review row is its line with stars and name.
        return ((TextView) ((ViewGroup) act.reviewsList.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** A file the content resolver can read, holding the bytes. */
    static Uri photo(byte[] bytes) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void reviewErrorsAreShownAndTheButtonComesBack() throws Exception {
        TourDetailActivity act = open("ergaki");
        Button submit = act.findViewById(R.id.rvSubmitBtn);
        // A one-letter name fails the two-character minimum, with a toast.
        act.reviewNameInput.setText("А");
        submit.performClick();
        assertEquals("Укажите имя (минимум 2 символа)", ShadowToast.getTextOfLatestToast());
        act.reviewNameInput.setText("Анна");
        act.reviewTextInput.setText("Коротко");
        submit.performClick();
        assertEquals("Напишите отзыв подробнее (минимум 10 символов)", ShadowToast.getTextOfLatestToast());
        act.reviewTextInput.setText("Достаточно длинный отзыв");

        // One byte over the limit: 8 × 1024 × 1024 + 1 = 8 388 609 bytes, which gets its own
        // message, and the button comes back enabled.
        act.selectedPhotos.add(photo(new byte[8 * 1024 * 1024 + 1]));
        submit.performClick();
        Support.until(submit::isEnabled);
        assertEquals("Одно из фото больше 8 МБ — уберите его", ShadowToast.getTextOfLatestToast());
        // Clearing the photos lets the offline attempt fail on the connection alone.
        act.selectedPhotos.clear();

        offline(() -> {
            // Offline, the send fails with the no-connection toast and the button gets back its
            // "Опубликовать" label.
            submit.performClick();
            Support.until(submit::isEnabled);
            assertEquals("Нет связи с сервером", ShadowToast.getTextOfLatestToast());
            assertEquals("Опубликовать", submit.getText().toString());
        });
        // The failed send leaves the typed name in place.
        assertEquals("Анна", act.reviewNameInput.getText().toString());
    }

    @Test
    public void reviewIsSharedOnlyWhenWritten() throws Exception {
        TourDetailActivity act = open("stolby");
        // Sharing before anything is written only shows a toast.
        act.findViewById(R.id.rvShareBtn).performClick();
        assertEquals("Сначала напишите отзыв — потом поделитесь", ShadowToast.getTextOfLatestToast());
        act.reviewNameInput.setText("Анна");
        act.reviewTextInput.setText("Прекрасный маршрут!");
        act.findViewById(R.id.rvShareBtn).performClick();
        // The share goes through a chooser; the intent actually sent is its EXTRA_INTENT.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text has five stars, the tour title in guillemets, the name and text, and
        // ends with the tour's path.
        assertTrue(shared, shared.startsWith("★★★★★ «Заповедник «Столбы»» — Анна\nПрекрасный маршрут!\n"));
        assertTrue(shared.endsWith("/tours/stolby/"));
    }

    @Test
    public void tourIsSharedWithItsPhotoElseAsTextAndContactsOpen() throws Exception {
        TourDetailActivity act = open("stolby");
        act.findViewById(R.id.shareBtn).performClick();
        // The toast appears at once while the photo is fetched; the intent is awaited afterwards.
        assertEquals("Готовим ссылку с фото…", ShadowToast.getTextOfLatestToast());
        Support.until(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // With a photo, the share is image/jpeg with a non-empty file as its stream.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("«Заповедник «Столбы»» за "));

        // A photo that can't be had leaves the caption alone.
        offline(() -> {
            // The URL is built inside offline, so it keeps the closed port after the base URLs are
            // restored and the photo fetch fails.
            act.galleryUrls.set(0, ApiClient.baseUrls[0] + "/img/x.png");
            act.findViewById(R.id.shareBtn).performClick();
        });
        Support.until(() -> shadowOf(act).peekNextStartedActivity() != null);
        send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Without the photo, the share falls back to plain text.
        assertEquals("text/plain", send.getType());

        act.findViewById(R.id.callBtn).performClick();
        // Call, messenger and chat use the tour's contacts; chat passes the slug as tour_slug.
        assertEquals("tel:+70000000001", shadowOf(act).getNextStartedActivity().getDataString());
        act.findViewById(R.id.waBtn).performClick();
        assertTrue(shadowOf(act).getNextStartedActivity().getDataString().startsWith("https://wa.me/70000000002?text="));
        act.findViewById(R.id.chatBtn).performClick();
        assertEquals("stolby", shadowOf(act).getNextStartedActivity().getStringExtra("tour_slug"));
    }
}
