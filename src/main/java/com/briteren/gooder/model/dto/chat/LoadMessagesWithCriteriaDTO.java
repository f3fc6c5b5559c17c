/*
 * Works like LoadMessagesDTO but adds a start time. It is shaped for
 * ChatMessage.findByOrderSessionIdAndCreatedAfter, whose created >= test makes fromDate an
 * inclusive lower bound.
 */
package com.briteren.gooder.model.dto.chat;

import java.io.Serializable;
import java.util.Date;

public class LoadMessagesWithCriteriaDTO implements Serializable {
    private static final long serialVersionUID = -6792811304818255760L;
    private String orderSessionId;
    private String clientID;
    /**
     * If this is bound as :created while null, no rows match, because an SQL comparison with NULL
     * is never true.
     */
    private Date fromDate;

    public LoadMessagesWithCriteriaDTO(String orderSessionId, String clientID, Date fromDate){
        this.orderSessionId = orderSessionId;
        this.clientID = clientID;
        this.fromDate = fromDate;
    }

    public LoadMessagesWithCriteriaDTO(){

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

    public Date getFromDate() {
        return fromDate;
    }

    /**
     * Keeps the caller's Date object, so mutating that object later moves this bound too.
     */
    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }
}
