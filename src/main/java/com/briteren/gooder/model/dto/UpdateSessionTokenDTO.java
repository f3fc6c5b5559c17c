/*
 * Request body that binds a push platform and token to a client's order session, filled field by
 * field through setters.
 */
package com.briteren.gooder.model.dto;

import com.briteren.gooder.model.persistence.TakerObserverPlatform;

import java.io.Serializable;

public class UpdateSessionTokenDTO implements Serializable {
    private static final long serialVersionUID = -7017355615005885552L;
    private String clientID;
    /**
     * Holds a session id as a String, in the same form that session/createOrderSession returns.
     */
    private String orderSessionId;
    private TakerObserverPlatform platform;
    /**
     * This token replaces nothing by itself; it only carries the new value together with its
     * platform.
     */
    private String token;

    public UpdateSessionTokenDTO() {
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

    public TakerObserverPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(TakerObserverPlatform platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
