/*
 * Runs a chat screen whose messages are shown through TourListAdapter. A tour slug and title from
 * the intent add a banner saying the tour link goes with the message, and a "prefill" extra seeds
 * the input with a draft. On creation the history task and then ChatTask are queued on one
 * single-thread executor, so they run one after the other in that order. Sending is handed to
 * ChatClickListener and a picked file is kept in attachmentUri. While the screen is resumed, a
 * poll task is posted to the main looper five seconds after each resume and removed on pause.
 */
package ru.fenmemex.tours;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.PhoneInputHost;
import app.tasks.PostedTask;

import app.dialogs.ApiClient;
import app.dialogs.ChatClickListener;
import app.dialogs.ChatHistoryTask;
import app.dialogs.ChatTask;
import app.dialogs.TourListAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ChatActivity extends PhoneInputHost {

    /**
     * Request code that onActivityResult checks to recognise the file picker's answer.
     */
    private static final int REQ_PICK_FILE = 41;

    public String tourSlug, tourTitle;
    public EditText messageInput;

    /**
     * Recomputed only when the scroll state changes. It starts true, so the list counts as being
     * at the bottom before any scroll.
     */
    public boolean autoScroll = true;
    public ListView chatList;
    public TourListAdapter messageAdapter;
    /**
     * Stays null until a file is picked, and a later pick replaces the earlier one.
     */
    public Uri attachmentUri = null;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The same instance is both posted and removed, which lets removeCallbacks in onPause cancel
     * it.
     */
    public final PostedTask pollRunnable = new PostedTask(9, this);
    public final Handler pollHandler = new Handler(Looper.getMainLooper());

    public final ArrayList<JSONObject> messages = new ArrayList<>();

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        chatList = findViewById(R.id.chatList);
        messageInput = findViewById(R.id.chatInput);
        messageAdapter = new TourListAdapter(this, 0);
        chatList.setAdapter(messageAdapter);

        tourSlug = getIntent().getStringExtra("tour_slug");
        tourTitle = getIntent().getStringExtra("tour_title");
        // Если есть slug — показываем плашку с названием тура
        if (tourSlug != null && !tourSlug.isEmpty()) {
            TextView ctx = findViewById(R.id.chatContext);
            ctx.setVisibility(View.VISIBLE);
            ctx.setText("✈️ Вопрос по туру: «" + tourTitle + "» — ссылка на тур приложится к вашему сообщению");
        }

        // Если передан черновик — подставляем его
        String prefill = getIntent().getStringExtra("prefill");
        if (prefill != null && !prefill.isEmpty()) {
            messageInput.setText(prefill);
            messageInput.setSelection(messageInput.getText().length());
        }

        // Автопрокрутка включена, пока список у нижнего края
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The list counts as at the bottom when its last visible row is among the final
                // three. With 20 messages, a last visible index of 17 or more keeps autoScroll
                // true, and 16 turns it off.
                autoScroll = (chatList.getLastVisiblePosition() >= messages.size() - 3);
            }
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        findViewById(R.id.sendBtn).setOnClickListener(new ChatClickListener(this, 1));
        findViewById(R.id.attachBtn).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is accepted. The result comes back in onActivityResult under
            // REQ_PICK_FILE.
            intent.setType("*/*");
            startActivityForResult(intent, REQ_PICK_FILE);
        });

        // Первая загрузка
        String token = ApiClient.getDeviceId(this);
        // The device id from ApiClient is passed to the history task as its token.
        executor.execute(new ChatHistoryTask(this, token, true, 0));
        executor.execute(new ChatTask(this, 0));
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves any earlier attachment in place.
        if (requestCode == REQ_PICK_FILE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                attachmentUri = uri;
                Toast.makeText(this, "Файл прикреплён — добавьте текст и отправьте", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ── Чат: опрос ──

    @Override
    public final void onResume() {
        super.onResume();
        // The first poll runs five seconds after the screen returns to the foreground, not
        // immediately.
        pollHandler.postDelayed(pollRunnable, 5000);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removing the pending poll on pause stops it from running while the screen is in the
        // background. Each resume posts it again.
        pollHandler.removeCallbacks(pollRunnable);
    }

}
