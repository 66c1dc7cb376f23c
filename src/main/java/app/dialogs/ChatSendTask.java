/*
 * Sends one chat message from a background thread and passes the result to the UI. With an
 * attachment it builds a multipart body and posts it directly, trying the server base URLs in
 * turn. Without one it sends a JSON body through ApiClient.postJson. In both cases the response
 * array goes to a RequestTask in mode 3, posted to the activity's uiHandler. The exception is an
 * oversized file, which posts ChatTask mode 1 instead.
 */
package app.dialogs;

import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import ru.fenmemex.tours.ChatActivity;

import app.tasks.RequestTask;

public final class ChatSendTask implements Runnable {

	public final ChatActivity activity;
	public final Uri uri;
	public final String deviceId;
	public final String text;
	public final String tourSlug;

	public ChatSendTask(ChatActivity activity, Uri uri, String deviceId, String text, String tourSlug) {
		this.activity = activity;
		this.uri = uri;
		this.deviceId = deviceId;
		this.text = text;
		this.tourSlug = tourSlug;
	}

	@Override
	public final void run() {
		String[] r = null;
		if (uri != null) {
			// Makes up to three attempts, one per base URL, starting from the last working one:
			// with baseUrlIndex 2 the attempts use indexes 2, 0 and 1.
			for (int retry = 0; retry < 3; retry++) {
				String baseUrl = ApiClient.baseUrls[(ApiClient.baseUrlIndex + retry) % 3];
				HttpURLConnection conn = null;
				try {
					// The file is read again on each attempt, and a null result is handled like an
					// oversized file.
					byte[] data = ApiClient.readUriBytes(activity, uri, 10L * 1024 * 1024);
					if (data != null) {
						String fn = ApiClient.getFileName(activity, uri);
						String mime = activity.getContentResolver().getType(uri);
						if (mime == null) mime = "application/octet-stream";
						// Each attempt builds a new boundary from the current time.
						String boundary = "acmetours" + System.currentTimeMillis();
						java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
						ApiClient.writeFormField(bos, boundary, "device_id", deviceId);
						if (tourSlug != null && !tourSlug.isEmpty())
							ApiClient.writeFormField(bos, boundary, "tour_slug", tourSlug);
						if (text != null && !text.isEmpty())
							ApiClient.writeFormField(bos, boundary, "body", text);
						// Quotes and line breaks are removed so the file name cannot break the
						// Content-Disposition header line.
						String safe = fn.replace("\"", "_").replace("\r", "").replace("\n", "");
						String hdr = "--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + safe + "\"\r\n"
							+ "Content-Type: " + mime + "\r\n\r\n";
						bos.write(hdr.getBytes(StandardCharsets.UTF_8));
						bos.write(data);
						bos.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
						URL url = new URL(baseUrl + "/api/v1/chat/send/");
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(60000);
						conn.setDoOutput(true);
						OutputStream os = conn.getOutputStream();
						os.write(bos.toByteArray());
						os.close();
						r = ApiClient.readResponse(conn);
						conn.disconnect();
						conn = null;
					} else {
						// The check after the loop looks for this marker in the third slot; the
						// first two slots stay empty.
						r = new String[]{"", "", "too_large"};
					}
				} catch (FileTooLargeException e) {
					r = new String[]{"", "", "too_large"};
				} catch (Exception e) {
					r = null;
				} finally {
					if (conn != null) conn.disconnect();
				}
				// Any non-null result, including the too_large marker, ends the loop and makes the
				// URL that produced it the starting point for later requests.
				if (r != null) {
					ApiClient.baseUrlIndex = (ApiClient.baseUrlIndex + retry) % 3;
					break;
				}
			}
			if (r != null && r.length > 2 && "too_large".equals(r[2])) {
				activity.uiHandler.post(new ChatTask(activity, 1));
				return;
			}
		} else {
			try {
				JSONObject json = new JSONObject().put("device_id", deviceId).put("body", text);
				// Unlike the multipart branch, an empty tourSlug is still sent here; only null is
				// left out.
				if (tourSlug != null) json.put("tour_slug", tourSlug);
				r = ApiClient.postJson("/api/v1/chat/send/", json);
			} catch (Exception e) {
				r = null;
			}
		}
		// r is null when every attempt threw; the receiving task also gets the sent text.
		activity.uiHandler.post(new RequestTask(activity, r, text, 3));
	}
}
