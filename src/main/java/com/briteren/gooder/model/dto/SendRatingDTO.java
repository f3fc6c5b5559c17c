/*
 * Request body that rates an order session. It carries the rating client's id, the session id, a
 * numeric rate and a free-text description, filled either by the four-argument constructor or by
 * setters.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class SendRatingDTO implements Serializable {
    private static final long serialVersionUID = 5204828988021947113L;
    private String clientID;
    /**
     * A String, like the session ids that session/createOrderSession returns inside a StringDTO.
     */
    private String orderSessionId;
    /**
     * Boxed and nullable. No range is checked here; the four-argument constructor stores whatever
     * it is given.
     */
    private Integer rate;
    private String description;

    public SendRatingDTO(String clientID, String orderSessionId, Integer rate, String description) {
        this.clientID = clientID;
        this.orderSessionId = orderSessionId;
        this.rate = rate;
        this.description = description;
    }

    public SendRatingDTO() {
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getOrderSessionId() {
        return orderSessionId;
    }

    public void setOrderSessionId(String orderSessionId) {
        this.orderSessionId = orderSessionId;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
