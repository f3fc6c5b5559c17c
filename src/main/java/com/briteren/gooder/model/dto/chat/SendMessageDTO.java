/*
 * Serializable chat message addressed to an order session. It carries the sender's client id, a
 * display name and the text, filled either by the four-argument constructor or by setters.
 */
package com.briteren.gooder.model.dto.chat;

import java.io.Serializable;

public class SendMessageDTO implements Serializable {
    private static final long serialVersionUID = 41297999376342351L;
    private String orderSessionId;
    private String clientID;
    private String userName;
    private String message;

    /**
     * The argument order matches the field order: session id first, then sender id, name and text.
     * Mixing up the first two Strings compiles without complaint.
     */
    public SendMessageDTO(String orderSessionId, String clientID, String userName, String message) {
        this.orderSessionId = orderSessionId;
        this.clientID = clientID;
        this.userName = userName;
        this.message = message;
    }

    /**
     * Needed so that a JSON mapper can build the object and then fill it through the setters.
     */
    public SendMessageDTO() {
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
