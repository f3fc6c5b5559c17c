/*
 * Serializable request naming the order session whose chat history is wanted and the client asking
 * for it.
 */
package com.briteren.gooder.model.dto.chat;

import java.io.Serializable;

public class LoadMessagesDTO implements Serializable {

    private static final long serialVersionUID = -4847085359025048513L;
    /**
     * This is a String, matching the String orderSessionId that ChatMessage stores and queries by.
     */
    private String orderSessionId;
    private String clientID;

    public LoadMessagesDTO(String orderSessionId, String clientID){
        this.orderSessionId = orderSessionId;
        this.clientID = clientID;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public LoadMessagesDTO(){

    }

    public String getOrderSessionId() {
        return orderSessionId;
    }

    public void setOrderSessionId(String orderSessionId) {
        this.orderSessionId = orderSessionId;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }
}
