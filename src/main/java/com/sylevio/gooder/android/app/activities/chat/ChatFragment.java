/*
 * Shows the chat for the session's current order and keeps it in step with the server. When the
 * view is created, it sets the toolbar title from the arguments, locks the drawer and routes the
 * chat view's send callback to a send request. Each resume posts a load request for the whole
 * dialog. Results from both the load and send listeners pass through filterMessages. That method
 * records every message id in processedIds, so a message already shown is never added again. A
 * failed or empty send result cancels the pending message in the chat view.
 */
package com.sylevio.gooder.android.app.activities.chat;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briteren.gooder.model.URLConstants;
import com.briteren.gooder.model.dto.chat.DialogDTO;
import com.briteren.gooder.model.dto.chat.LoadMessagesDTO;
import com.briteren.gooder.model.dto.chat.SendMessageDTO;
import com.briteren.gooder.model.persistence.ChatMessage;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.sylevio.gooder.android.app.GooderApplication;
import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;
import com.sylevio.gooder.android.app.utils.chat.ChatView;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;
import com.sylevio.gooder.android.app.utils.robospice.RoboRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatFragment extends Fragment {

    /**
     * Argument key for the name shown as the toolbar title; newInstance callers must put it in the
     * bundle that initToolbar reads.
     */
    public static final String CHAT_ACTIVITY_PARAMS_FIO = "fio";

    private static final String ACTIVITY_NAME = "chat";
    private static final String ACTIVITY_SAVED_PARAMS_PROCESSED_IDS = "processedIds";

    private ChatView chatView;
    /**
     * Server ids of messages already handed to the chat view; a fresh empty set is made in each
     * initView, so a recreated view shows every loaded message again.
     */
    private Set<Long> processedIds;

    public ChatFragment() {
        // Required empty public constructor
    }


    public static ChatFragment newInstance(Bundle bundle) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_chat, container, false);
        // initToolbar needs only the activity, but bindView must come before initView, because
        // initView uses chatView.
        initToolbar();
        bindView(view);
        initView(savedInstanceState);
        AnaliticsHelper.sendScreen(getActivity(), ACTIVITY_NAME);
        // The event is sent with a null category.
        AnaliticsHelper.send(getActivity(), ACTIVITY_NAME, null);
        return view;
    }


    private void bindView(View view) {
        chatView = (ChatView) view.findViewById(R.id.chat_view);
    }

    private void initView(Bundle savedInstanceState) {
        processedIds = new HashSet<>();

        // The send callback returns whatever sendMessageFragment returns, so true means the
        // request was queued with the spice manager, not that the server accepted it.
        chatView.setChatListener(new ChatView.SimpleChatListener() {
            @Override
            public boolean sendMessage(String message, long id) {
                return sendMessageFragment(message, id);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; filterMessages keeps repeated loads from duplicating messages
        // already shown.
        addNewMessages();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Methods here cast getActivity() to MainActivity, so attaching to any other host fails at
        // once.
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void initToolbar() {
        ActionBarHelper.modifyFragmentedToolbar((MainActivity) getActivity(), getArguments().getCharSequence(CHAT_ACTIVITY_PARAMS_FIO));
        ((MainActivity) getActivity()).lockDrawer();
    }

    /**
     * Posts the order session id and client id to the chat load-messages URL. The -1L duration is
     * RoboSpice's always-expired value, so a cached dialog is not reused.
     * LoadMessagesUpdaterListener handles the reply.
     */
    public void addNewMessages() {
        GooderApplication application = (GooderApplication) getActivity().getApplication();
        String clientID = application.getSessionManager().getClientID();
        String orderSessionId = application.getSessionManager().getOrderSessionId();

        LoadMessagesDTO param = new LoadMessagesDTO(orderSessionId, clientID);
        RoboRequest<LoadMessagesDTO, DialogDTO> request = new RoboRequest<>(getContext(), URLConstants.buildURL(URLConstants.CHAT, URLConstants.LOAD_MESSAGES), param, DialogDTO.class);
        MainActivity activity = (MainActivity) getActivity();
        activity.getSpiceManager().execute(request, request.createCacheKey(), -1L, new LoadMessagesUpdaterListener(activity));

    }


    /**
     * Returns the messages whose id is not yet in processedIds and records those ids, keeping
     * input order. Example: processedIds {5} and input ids [5, 6, 6] give [6] and leave {5, 6}.
     * The second 6 is dropped because its id was added on the first pass. It is synchronized
     * because both listeners update the shared set.
     */
    private synchronized List<ChatMessage> filterMessages(List<ChatMessage> newMessages) {
        List<ChatMessage> result = new ArrayList<>();

        for (ChatMessage message : newMessages) {
            if (!processedIds.contains(message.getId())) {
                processedIds.add(message.getId());
                result.add(message);
            }
        }
        return result;
    }

    /**
     * The sender name comes from default shared preferences and is null if none was stored. Any
     * exception while building or queuing the request, such as a missing activity, is caught and
     * gives false.
     */
    public boolean sendMessageFragment(String message, long id) {
        boolean result = false;
        try {
            GooderApplication application = (GooderApplication) getActivity().getApplication();
            String clientID = application.getSessionManager().getClientID();
            String orderSessionId = application.getSessionManager().getOrderSessionId();
            String userName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PreferencesConstants.NAME, null);

            SendMessageDTO param = new SendMessageDTO(orderSessionId, clientID, userName, message);

            RoboRequest<SendMessageDTO, ChatMessage> request = new RoboRequest<>(getContext(), URLConstants.buildURL(URLConstants.CHAT, URLConstants.SEND_MESSAGE),
                    param, ChatMessage.class);

            MainActivity activity = (MainActivity) getActivity();
            activity.getSpiceManager().execute(request, request.createCacheKey(),
                    -1L, new SendMessageUpdatertListener(activity, param));

            result = true;
        } catch (Exception exc) {

        }

        return result;
    }

    /**
     * Handles the server's echo of a sent message: a null result or a failure cancels the pending
     * message in the chat view.
     */
    private class SendMessageUpdatertListener extends MainActivityPendingRequestListener<ChatMessage> {

        private SendMessageDTO param;

        public SendMessageUpdatertListener(MainActivity mainActivity, SendMessageDTO param) {
            super(mainActivity);
            this.param = param;
        }

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            chatView.cancelledMessage();
        }

        @Override
        public void onRequestSuccess(ChatMessage result) {
          if(result==null){
              chatView.cancelledMessage();
          }else {
              // If a load already delivered this id, the echo is dropped here so the message is
              // not shown twice.
              List<ChatMessage> newMessages = filterMessages(Collections.singletonList(result));
              if (!newMessages.isEmpty()) {
                  ChatMessage newMessage = newMessages.iterator().next();
                  // The sent message is shown with the server's creation time, not the local time.
                  chatView.addSentMessage(newMessage.getMessage(), newMessage.getCreated().getTime());
              }
          }
        }
    }


    /**
     * Shows each loaded message not yet seen, marking it as sent or received against the dialog's
     * own side.
     */
    private class LoadMessagesUpdaterListener extends MainActivityPendingRequestListener<DialogDTO> {
        public LoadMessagesUpdaterListener(MainActivity mainActivity) {
            super(mainActivity);
        }

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onRequestSuccess(DialogDTO result) {
            boolean isTaker = result.isTaker();
            List<ChatMessage> newMessages = filterMessages(result.getMessages());
            for (ChatMessage newMessage : newMessages) {
                // SENT when the message's isTaker flag matches the dialog's, so it comes from this
                // user's side; for example, dialog isTaker true and message isTaker false gives
                // RECEIVED.
                chatView.newMessage(new com.sylevio.gooder.android.app.utils.chat.models.ChatMessage(newMessage.getMessage(),
                        newMessage.getCreated().getTime(),
                        (isTaker && newMessage.isTaker()) || (!isTaker && !newMessage.isTaker())
                                ? com.sylevio.gooder.android.app.utils.chat.models.ChatMessage.Type.SENT
                                : com.sylevio.gooder.android.app.utils.chat.models.ChatMessage.Type.RECEIVED));
            }
        }
    }


}
