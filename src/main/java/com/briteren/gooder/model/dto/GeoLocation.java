/*
 * Serializable latitude/longitude pair in degrees, as the rules test builds it. The two-argument
 * constructor takes latitude first, the reverse of LocationDTO.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class GeoLocation implements Serializable {
    private static final long serialVersionUID = -6805398361798408867L;
    private double latitude;
    private double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Leaves both coordinates at 0.0. Jackson needs this constructor to build the object before
     * calling the setters.
     */
    public GeoLocation() {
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
