/*
 * Request bean naming a client and an order session for a gooder cancelling that session. It
 * stores the two IDs exactly as given, with no validation, and also has a no-arg constructor with
 * setters for filling it field by field.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class CancelOrderSessionByGooderDTO implements Serializable {
    private static final long serialVersionUID = 6048657174757880186L;
    private String clientID;
    private String orderSessionID;

    public CancelOrderSessionByGooderDTO(String clientID, String orderSessionID) {
        this.clientID = clientID;
        this.orderSessionID = orderSessionID;
    }

    public CancelOrderSessionByGooderDTO() {
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getOrderSessionID() {
        return orderSessionID;
    }

    public void setOrderSessionID(String orderSessionID) {
        this.orderSessionID = orderSessionID;
    }
}
