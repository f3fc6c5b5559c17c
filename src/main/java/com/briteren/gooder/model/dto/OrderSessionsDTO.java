/*
 * Describes one order session: its ID, the taker's ID, name, address and phone, a free-text
 * description and a location. All values are stored as passed, and there is a no-arg constructor
 * with setters for filling it field by field.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class OrderSessionsDTO implements Serializable {
    private static final long serialVersionUID = -8478562814731611786L;
    private String sessionID;
    private String takerId;
    private String takerName;
    private String takerAddress;
    private String takerPhone;
    private String description;
    /**
     * Because the field is named getLocation, its accessors come out as getGetLocation and
     * setGetLocation, and bean tools expose a property called getLocation.
     */
    private GeoLocation getLocation;

    /**
     * The six leading arguments are all strings in the order session ID, taker ID, name, address,
     * phone, description, so swapping two still compiles.
     */
    public OrderSessionsDTO(String sessionID, String takerId, String takerName, String takerAddress, String takerPhone, String description, GeoLocation getLocation) {
        this.sessionID = sessionID;
        this.takerId = takerId;
        this.takerName = takerName;
        this.takerAddress = takerAddress;
        this.takerPhone = takerPhone;
        this.description = description;
        this.getLocation = getLocation;
    }

    public OrderSessionsDTO() {
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getTakerId() {
        return takerId;
    }

    public void setTakerId(String takerId) {
        this.takerId = takerId;
    }

    public String getTakerName() {
        return takerName;
    }

    public void setTakerName(String takerName) {
        this.takerName = takerName;
    }

    public String getTakerAddress() {
        return takerAddress;
    }

    public void setTakerAddress(String takerAddress) {
        this.takerAddress = takerAddress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GeoLocation getGetLocation() {
        return getLocation;
    }

    public void setGetLocation(GeoLocation getLocation) {
        this.getLocation = getLocation;
    }

    public String getTakerPhone() {
        return takerPhone;
    }

    public void setTakerPhone(String takerPhone) {
        this.takerPhone = takerPhone;
    }
}
