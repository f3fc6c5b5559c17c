/*
 * Serializable latitude/longitude pair in degrees with setters. It has the same fields as
 * GeoLocation but a different constructor order.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class LocationDTO implements Serializable {
    private static final long serialVersionUID = -5283552760412272188L;
    private double latitude;
    private double longitude;

    /**
     * Takes longitude first, the opposite of GeoLocation. Swapping the arguments at a call site
     * silently transposes the coordinates.
     */
    public LocationDTO(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LocationDTO() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
