/*
 * Serializable pair of a client id and a push token, both set through setters.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class StopTakerObserverDTO implements Serializable {
    private static final long serialVersionUID = -5750625489283264607L;
    private String clientID;
    /**
     * Null until set, because the only constructor is empty.
     */
    private String token;

    public StopTakerObserverDTO() {
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
