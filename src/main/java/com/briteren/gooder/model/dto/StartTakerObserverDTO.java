/*
 * Request body that registers a client as an observer at a location, with the platform and push
 * token for notifications. The rules test posts it to gooder/startTakerObserver, gets true back,
 * and then expects a "Created" push on that token when an order is opened within the order's
 * radius.
 */
package com.briteren.gooder.model.dto;

import com.briteren.gooder.model.persistence.TakerObserverPlatform;

import java.io.Serializable;

public class StartTakerObserverDTO implements Serializable {
    private static final long serialVersionUID = -2472998512187595509L;
    private String clientID;
    private GeoLocation location;
    private TakerObserverPlatform platform;
    /**
     * The push token that the server sends observer events to. It is kept together with the
     * platform because both are needed to reach the device.
     */
    private String token;

    public StartTakerObserverDTO() {
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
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
