/*
 * Holds a client ID and an order session ID for the by-order cancel request. It has the same shape
 * as the gooder cancel bean but is a separate type with its own serialVersionUID, and both IDs are
 * stored unchecked.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class CancelOrderSessionByOrderDTO implements Serializable {
    private static final long serialVersionUID = -9066226291710166719L;
    private String clientID;
    private String orderSessionID;

    public CancelOrderSessionByOrderDTO(String clientID, String orderSessionID) {
        this.clientID = clientID;
        this.orderSessionID = orderSessionID;
    }

    public CancelOrderSessionByOrderDTO() {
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
