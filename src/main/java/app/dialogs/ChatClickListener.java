package app.dialogs;

import android.view.View;

import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.R;

import app.tasks.RequestTask;

/**
 * The chat screen's send button (kind 1). It sends the typed text together with the picked
 * attachment, if any, and the tour slug through ChatSendTask; the reply comes back as RequestTask
 * kind 3.
 */
public final class ChatClickListener implements View.OnClickListener {

    public final ChatActivity activity;
    public final int kind;

    public ChatClickListener(ChatActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        ChatActivity chat = this.activity;
        String text = chat.messageInput.getText().toString().trim();
        // With no text and no file there is nothing to send, and the tap is ignored.
        if (text.isEmpty() && chat.attachmentUri == null) return;
        chat.findViewById(R.id.chatProgress).setVisibility(View.VISIBLE);
        chat.executor.execute(new ChatSendTask(chat, chat.attachmentUri, ApiClient.getDeviceId(chat), text, chat.tourSlug));
    }
}
