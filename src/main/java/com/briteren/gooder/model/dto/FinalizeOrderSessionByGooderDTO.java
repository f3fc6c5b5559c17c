/*
 * Holds the client ID and order session ID for a gooder finalizing a session, stored exactly as
 * passed with no checks. The no-arg constructor leaves both null until the setters run.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class FinalizeOrderSessionByGooderDTO implements Serializable {
    private static final long serialVersionUID = 4362634456954513766L;
    private String clientID;
    private String orderSessionID;

    public FinalizeOrderSessionByGooderDTO(String clientID, String orderSessionID) {
        this.clientID = clientID;
        this.orderSessionID = orderSessionID;
    }

    public FinalizeOrderSessionByGooderDTO() {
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
