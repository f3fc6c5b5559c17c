/*
 * Serializable holder pairing a list of chat messages with a flag that says whether the viewer is
 * on the taker side.
 */
package com.briteren.gooder.model.dto.chat;

import com.briteren.gooder.model.persistence.ChatMessage;

import java.io.Serializable;
import java.util.List;

public class DialogDTO implements Serializable {

    private static final long serialVersionUID = -7388816798072330845L;
    private boolean isTaker;
    /**
     * Stores the caller's list reference unchanged, so later changes to that list show through
     * this object.
     */
    private List<ChatMessage> messages;

    public DialogDTO(boolean isTaker, List<ChatMessage> messages){
        this.isTaker = isTaker;
        this.messages = messages;
    }

    public DialogDTO() {
    }

    public boolean isTaker() {
        return isTaker;
    }

    public void setTaker(boolean taker) {
        isTaker = taker;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }
}
