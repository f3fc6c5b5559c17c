/*
 * Request for the open order sessions around a location. It carries the asking client's id, a
 * GeoLocation centre and a radius.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class LoadAllTakersDTO implements Serializable {
    private static final long serialVersionUID = 3219142249876163803L;
    private String clientID;
    private GeoLocation location;
    /**
     * In the rules test, 5000 returns sessions 0, 1 and 3 km away but not one 10 km away, so the
     * value is in metres.
     */
    private Double radius;

    /**
     * Leaves radius null, so callers set it separately, as the rules test's load helper does.
     */
    public LoadAllTakersDTO(String clientID, GeoLocation location) {
        this.clientID = clientID;
        this.location = location;
    }

    public LoadAllTakersDTO() {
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

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }
}
