/*
 * Result bean that bundles a list of order sessions with a session state, a gooder flag and the
 * gooder's name. The constructor and the setter both keep the caller's list reference without
 * copying it, so later changes to that list show through here.
 */
package com.briteren.gooder.model.dto;

import com.briteren.gooder.model.persistence.OrderSession;
import com.briteren.gooder.model.persistence.OrderSessionState;

import java.io.Serializable;
import java.util.List;

public class FindOrderSessionsCurrentInfoDTO implements Serializable {
    private static final long serialVersionUID = 767935286132340968L;
    private List<OrderSession> orderSessions;
    private OrderSessionState state;
    private Boolean isGooder;
    private String gooderName;


    public FindOrderSessionsCurrentInfoDTO() {
    }

    public FindOrderSessionsCurrentInfoDTO(List<OrderSession> orderSessions, OrderSessionState state, Boolean isGooder, String gooderName) {
        this.orderSessions = orderSessions;
        this.state = state;
        this.isGooder = isGooder;
        this.gooderName = gooderName;
    }

    public List<OrderSession> getOrderSessions() {
        return orderSessions;
    }

    public void setOrderSessions(List<OrderSession> orderSessions) {
        this.orderSessions = orderSessions;
    }

    public OrderSessionState getState() {
        return state;
    }

    public void setState(OrderSessionState state) {
        this.state = state;
    }

    /**
     * The accessors for isGooder are named getGooder and setGooder, so bean tools see a property
     * called gooder, not isGooder.
     */
    public Boolean getGooder() {
        return isGooder;
    }

    public void setGooder(Boolean gooder) {
        isGooder = gooder;
    }

    public String getGooderName() {
        return gooderName;
    }

    public void setGooderName(String gooderName) {
        this.gooderName = gooderName;
    }
}
