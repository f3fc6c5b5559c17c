/*
 * Carries a client ID, an order session ID and a location for a gooder's position update. It has
 * only the implicit no-arg constructor, so all three fields start null and are filled through
 * setters.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class UpdateGooderLocationDTO implements Serializable {
    private static final long serialVersionUID = 5358626388155780740L;
    private String clientID;
    private GeoLocation geoLocation;
    private String orderSessionID;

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

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }
}
