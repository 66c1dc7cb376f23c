/*
 * Robolectric tests of the support chat: loading history, sending text and files, polling, and
 * tour questions. Every request uses the same device id, so messages posted directly through
 * ApiClient by sendElsewhere land in the chat the activity shows. Rows are drawn by calling the
 * adapter directly, and results are awaited with Support.until or Support.settle. Each message the
 * user sends gets an answer quoting it, which is why the counts below grow in pairs.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.dialogs.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The device id the app itself sends, read once per test so direct posts share the activity's
     * chat.
     */
    String device;

    @Before
    public void setUp() {
        Support.api();
        device = ApiClient.getDeviceId(RuntimeEnvironment.getApplication());
    }

    static ChatActivity open(Intent intent) {
        ChatActivity act = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Lets the initial history load finish, so callers can assert on messages right away.
        Support.settle();
        return act;
    }

    /** The message row at position, as the chat list's adapter draws it. */
    static View row(ChatActivity act, int position) {
        // Passing null as the recycled view makes the adapter build a new row, so tests read what
        // it draws without laying out the list.
        return act.messageAdapter.getView(position, null, act.chatList);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user's text message, as if sent from another copy of the app. */
    void sendElsewhere(String body) throws Exception {
        ApiClient.postJson("/api/v1/chat/send/", new JSONObject().put("device_id", device).put("body", body));
    }

    /** Picks the file as the attach button's file picker would, then sends it with the text. */
    static void sendFile(ChatActivity act, File file, String text) {
        // The attach click starts a picker, and receiveResult answers it with RESULT_OK and the
        // file's Uri, as a user's choice would.
        act.findViewById(R.id.attachBtn).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        act.messageInput.setText(text);
        act.findViewById(R.id.sendBtn).performClick();
    }

    @Test
    public void historyIsShownAndMarkedReadThenTextIsSent() throws Exception {
        sendElsewhere("Здравствуйте");
        ChatActivity act = open(new Intent());
        // One message sent from elsewhere shows as two: the message and the agency's answer.
        assertEquals(2, act.messages.size());
        assertEquals("Здравствуйте", text(row(act, 0), R.id.msgBody));
        assertEquals(View.GONE, act.findViewById(R.id.chatEmpty).getVisibility());
        // Opening the chat marks it read on the server, so the unread count is 0.
        assertEquals(0, Support.server.unread(device));

        // Без текста и файла отправлять нечего
        act.findViewById(R.id.sendBtn).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.chatProgress).getVisibility());

        // Нет связи: текст остаётся в поле
        act.messageInput.setText("  Когда вылет?  ");
        TourDetailActivityTest.offline(() -> {
            act.findViewById(R.id.sendBtn).performClick();
            Support.until(() -> "Не удалось отправить сообщение".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(View.GONE, act.findViewById(R.id.chatProgress).getVisibility());
        // A failed send leaves the text in the field exactly as typed, spaces included.
        assertEquals("  Когда вылет?  ", act.messageInput.getText().toString());

        act.findViewById(R.id.sendBtn).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.chatProgress).getVisibility());
        Support.until(() -> act.messages.size() == 4);
        // The text is trimmed when sent, the field is cleared, and the message and its answer
        // bring the count to four.
        assertEquals("Когда вылет?", text(row(act, 2), R.id.msgBody));
        assertEquals("", act.messageInput.getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.chatProgress).getVisibility());
    }

    @Test
    public void fileIsSentAndItsAttachmentOpens() throws Exception {
        ChatActivity act = open(new Intent());
        assertEquals(View.VISIBLE, act.findViewById(R.id.chatEmpty).getVisibility());
        // A file of its own in a fresh directory keeps the name exactly "ticket.pdf" for the label
        // check.
        File file = new File(Files.createTempDirectory("chat").toFile(), "ticket.pdf");
        file.deleteOnExit();
        Files.write(file.toPath(), "PDF".getBytes());
        sendFile(act, file, "");
        Support.until(() -> act.messages.size() == 2);
        // The picked attachment is cleared once sent, so it is not attached to the next message.
        assertNull(act.attachmentUri);
        View row = row(act, 0);
        assertEquals("📄 " + file.getName(), text(row, R.id.msgDoc));
        row.findViewById(R.id.msgDoc).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping the document opens the attachment URL stored on the message with ACTION_VIEW.
        assertEquals(act.messages.get(0).getString("attachment"), view.getData().toString());
    }

    @Test
    public void fileOverTenMegabytesIsRefused() throws Exception {
        ChatActivity act = open(new Intent());
        File file = File.createTempFile("video", ".mp4");
        file.deleteOnExit();
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            // setLength makes an 11 MB file, 11534336 bytes, without writing any data, which is
            // above the 10 MB limit.
            sparse.setLength(11L * 1024 * 1024);
        }
        sendFile(act, file, "Видео");
        Support.until(() -> "Файл больше 10 МБ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, act.findViewById(R.id.chatProgress).getVisibility());
        // Nothing was sent, not even the text, when the file was refused.
        assertTrue(act.messages.isEmpty());
        // The refused file is dropped, so the text then goes alone.
        act.findViewById(R.id.sendBtn).performClick();
        Support.until(() -> act.messages.size() == 2);
        assertEquals("Видео", text(row(act, 0), R.id.msgBody));
    }

    @Test
    public void pollShowsNewMessagesAndTheirAnswers() throws Exception {
        ChatActivity act = open(new Intent());
        sendElsewhere("С другого устройства");
        // Advancing the clock by 5000 ms lets the chat's periodic poll run and pick up the message
        // posted elsewhere.
        Support.advance(5000);
        Support.until(() -> act.messages.size() == 2);
        sendElsewhere("Есть ли скидки?");
        Support.advance(5000);
        Support.until(() -> act.messages.size() == 4);
        // The agency's answer quotes each message, so two messages get two answers.
        assertTrue(text(row(act, 1), R.id.msgBody).contains("«С другого устройства»"));
        assertTrue(text(row(act, 3), R.id.msgBody).contains("«Есть ли скидки?»"));
    }

    @Test
    public void tourQuestionCarriesTheTourLink() throws Exception {
        // The tour extras show the context bar and attach the tour to the message that is sent.
        ChatActivity act = open(new Intent().putExtra("tour_slug", "stolby").putExtra("tour_title", "Заповедник «Столбы»"));
        assertEquals(View.VISIBLE, act.findViewById(R.id.chatContext).getVisibility());
        act.messageInput.setText("Есть места?");
        act.findViewById(R.id.sendBtn).performClick();
        Support.until(() -> act.messages.size() == 2);
        View row = row(act, 0);
        assertEquals("✈️ Заповедник «Столбы»", text(row, R.id.msgTour));
        row.findViewById(R.id.msgTour).performClick();
        // Tapping the tour label opens TourDetailActivity with that tour's slug.
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(TourDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("stolby", detail.getStringExtra("slug"));
    }
}
