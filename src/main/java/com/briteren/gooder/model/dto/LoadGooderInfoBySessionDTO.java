/*
 * Request bean carrying a client ID and an order session ID as the input for loading gooder info
 * by session. It stores both IDs unchecked, and the no-arg constructor leaves them null.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class LoadGooderInfoBySessionDTO implements Serializable {
    private static final long serialVersionUID = -3340329645109790920L;
    private String clientID;
    private String orderSessionID;

    public LoadGooderInfoBySessionDTO(String clientID, String orderSessionID) {
        this.clientID = clientID;
        this.orderSessionID = orderSessionID;
    }

    public LoadGooderInfoBySessionDTO() {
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
