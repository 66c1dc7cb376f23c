/*
 * Sends a tour review from a background thread and reports back through the activity's main
 * handler. Without selected photos it posts name, rating and text as JSON. With photos it builds a
 * multipart form body by hand and tries up to three base URLs. The outcome is posted as
 * RequestTask mode 6, except that an oversized photo posts BackgroundTask mode 8 instead.
 */
package app.dialogs;

import android.net.Uri;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import app.tasks.BackgroundTask;
import app.tasks.RequestTask;
import ru.fenmemex.tours.TourDetailActivity;

public final class ReviewUploadTask implements Runnable {
    public final TourDetailActivity activity;
    public final String name;
    public final int rating;
    public final String text;
    public final Button button;

    public ReviewUploadTask(TourDetailActivity activity, String name, int rating, String text, Button button) {
        this.activity = activity;
        this.name = name;
        this.rating = rating;
        this.text = text;
        this.button = button;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TourDetailActivity act = this.activity;
        String nameInput = this.name;
        String reviewText = this.text;
        Button btn = this.button;
        // An empty photo list takes the JSON path, and its result goes to RequestTask mode 6, the
        // same as the multipart path.
        if (act.selectedPhotos.isEmpty()) {
            JSONObject body = new JSONObject();
            try {
                body.put("name", nameInput);
                body.put("rating", rating);
                body.put("text", reviewText);
            } catch (Exception e) {
            }
            String urlString = "/api/v1/tours/" + TourDetailActivity.urlEncode(act.slug) + "/reviews/";
            String[] jsonResult = ApiClient.postJson(urlString, body);
            act.mainHandler.post(new RequestTask(act, btn, jsonResult, 6));
            return;
        }
        ArrayList<String[]> fields = new ArrayList<>();
        fields.add(new String[]{"name", nameInput});
        fields.add(new String[]{"rating", String.valueOf(rating)});
        fields.add(new String[]{"text", reviewText});
        String urlPath = "/api/v1/tours/" + TourDetailActivity.urlEncode(act.slug) + "/reviews/";
        // Copying the list lets the upload loop over a snapshot of selectedPhotos.
        ArrayList photos = new ArrayList(act.selectedPhotos);
        String[] result = null;
        // Try each base URL in turn, starting from the last one that worked
        for (int attempt = 0; attempt < 3; attempt++) {
            // The index wraps modulo 3, so with baseUrlIndex 2 the attempts use entries 2, 0 and
            // 1.
            String baseUrl = ApiClient.baseUrls[(ApiClient.baseUrlIndex + attempt) % 3];
            HttpURLConnection conn = null;
            try {
                // The whole body, with a fresh time-based boundary, is rebuilt on each attempt, so
                // the photos are read again for each base URL tried.
                String boundary = "voyageplus" + System.currentTimeMillis();
                ByteArrayOutputStream collector = new ByteArrayOutputStream();
                for (String[] field : fields) {
                    if (field != null && field.length >= 2) {
                        ApiClient.writeFormField(collector, boundary, field[0], field[1]);
                    }
                }
                for (Object photo : photos) {
                    Uri uri = (Uri) photo;
                    // Each photo is capped at 8388608 bytes (8 MiB). A null read counts as too
                    // large and stops adding photos, and because result is then set, no request is
                    // sent.
                    byte[] imgData = ApiClient.readUriBytes(act, uri, 8388608L);
                    if (imgData == null) {
                        result = new String[]{"", "", "too_large"};
                        break;
                    }
                    String mime = act.getContentResolver().getType(uri);
                    if (mime == null) {
                        mime = "application/octet-stream";
                    }
                    String filename = ApiClient.getFileName(act, uri);
                    // Quotes in the filename become underscores and CR and LF are removed, so the
                    // name cannot end the quoted value or the header line.
                    String fieldsHeader = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"photos\"; filename=\"" + filename.replace("\"", "_").replace("\r", "").replace("\n", "") + "\"\r\nContent-Type: " + mime + "\r\n\r\n";
                    Charset charset = StandardCharsets.UTF_8;
                    collector.write(fieldsHeader.getBytes(charset));
                    collector.write(imgData);
                    collector.write("\r\n".getBytes(charset));
                }
                if (result == null) {
                    collector.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    conn = (HttpURLConnection) new URL(baseUrl + urlPath).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // Connecting may take up to 15 seconds and reading the response up to 60
                    // seconds.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(60000);
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(collector.toByteArray());
                    os.close();
                    result = ApiClient.readResponse(conn);
                }
            } catch (FileTooLargeException e) {
                // A FileTooLargeException is handled the same way as an oversized photo.
                result = new String[]{"", "", "too_large"};
            } catch (Exception e) {
                // Any other failure clears result, so the loop moves on to the next base URL.
                result = null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Any non-null result ends the loop and records its index, including the too_large
            // marker. After three failures result stays null, and RequestTask receives null.
            if (result != null) {
                ApiClient.baseUrlIndex = (ApiClient.baseUrlIndex + attempt) % 3;
                break;
            }
        }
        if (result != null && result.length > 2 && "too_large".equals(result[2])) {
            act.mainHandler.post(new BackgroundTask(act, 8, btn));
            return;
        }
        act.mainHandler.post(new RequestTask(act, btn, result, 6));
    }
}
