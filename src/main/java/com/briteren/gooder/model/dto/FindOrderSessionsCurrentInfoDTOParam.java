/*
 * Request bean holding the client ID and order session ID used to look up current session info. It
 * has the same two-ID shape as the other request beans and validates neither ID.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class FindOrderSessionsCurrentInfoDTOParam implements Serializable {
    private static final long serialVersionUID = -7344182115436331502L;
    private String clientID;
    private String orderSessionID;

    public FindOrderSessionsCurrentInfoDTOParam(String clientID, String orderSessionID) {
        this.clientID = clientID;
        this.orderSessionID = orderSessionID;
    }

    public FindOrderSessionsCurrentInfoDTOParam() {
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
