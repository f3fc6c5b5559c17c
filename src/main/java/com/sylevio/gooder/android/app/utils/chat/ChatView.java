/*
 * Compound chat widget that inflates a message list, a text input and a send button into a
 * vertical LinearLayout, backed by an ArrayAdapter of ChatMessage. Sending is a two-step handshake
 * with the owner. A non-empty tap goes to the SimpleChatListener with a new id, and if the
 * listener accepts it, the input is cleared and the text is held as pending. The owner then
 * confirms with addSentMessage, which shows the message and drops the pending text, or reports
 * failure with cancelledMessage, which puts the pending text back into the input. Incoming
 * messages are shown through newMessage.
 */
package com.sylevio.gooder.android.app.utils.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.utils.chat.models.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatView extends LinearLayout {

    public interface SimpleChatListener {
        /**
         * Return true when the message was taken for sending. Returning false leaves the text in
         * the input and keeps no pending copy.
         */
        boolean sendMessage(String message, long id);
    }

    private ListView messagesView;
    private EditText inputView;
    private MessageAdapter adapter;
    private SimpleChatListener chatListener;
    /**
     * There is only one pending slot. A second accepted send before confirmation overwrites the
     * first, so cancelledMessage then restores only the latest text.
     */
    private String pendingMessage;
    /**
     * Starts at 0 and is raised before each listener call, so ids run 1, 2, 3 across non-empty
     * attempts, rejected ones included.
     */
    private long lastId;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_view, this, true);

        messagesView = (ListView) findViewById(R.id.chatView_messages);
        inputView = (EditText) findViewById(R.id.chatView_input);
        adapter = new MessageAdapter(context, new ArrayList<ChatMessage>());
        messagesView.setAdapter(adapter);

        findViewById(R.id.chatView_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClick();
            }
        });
    }

    public void setChatListener(SimpleChatListener chatListener) {
        this.chatListener = chatListener;
    }

    private void onSendClick() {
        String text = inputView.getText().toString().trim();
        // The && stops empty or whitespace-only input before ++lastId runs, so such input neither
        // calls the listener nor uses up an id. The listener must be set before the first
        // non-empty send, because it is called without a null check.
        if (!text.isEmpty() && chatListener.sendMessage(text, ++lastId)) {
            pendingMessage = text;
            inputView.setText("");
        }
    }

    public void addSentMessage(String message, long time) {
        // Clearing the pending text first means a later cancelledMessage call has nothing to
        // restore.
        pendingMessage = null;
        newMessage(new ChatMessage(message, time, ChatMessage.Type.SENT));
    }

    public void newMessage(ChatMessage message) {
        adapter.add(message);
        // Selecting the last row scrolls the list to the newest message.
        messagesView.setSelection(adapter.getCount() - 1);
    }

    public void cancelledMessage() {
        if (pendingMessage != null) {
            inputView.setText(pendingMessage);
            // Puts the cursor at the end of the restored text, so the user can keep typing.
            inputView.setSelection(pendingMessage.length());
            pendingMessage = null;
        }
    }

    private static class MessageAdapter extends ArrayAdapter<ChatMessage> {

        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        MessageAdapter(Context context, List<ChatMessage> values) {
            super(context, R.layout.chat_message_item, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_item, parent, false);
            }
            // Rows are recycled, so every shown field is set on each call. SENT rows align to the
            // end and all other rows to the start, and the time is shown as HH:mm, for example
            // 14:05.
            ChatMessage message = getItem(position);
            ((LinearLayout) convertView).setGravity(message.getType() == ChatMessage.Type.SENT ? Gravity.END : Gravity.START);
            ((TextView) convertView.findViewById(R.id.chatMessageItem_text)).setText(message.getMessage());
            ((TextView) convertView.findViewById(R.id.chatMessageItem_time)).setText(timeFormat.format(new Date(message.getTimeStamp())));
            return convertView;
        }
    }
}
