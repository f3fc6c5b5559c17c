/*
 * Mutable, serializable request body for opening an order session, holding the creator's client
 * id, address, contact and description text, a GeoLocation, the push platform and token, a
 * notification radius and a Boolean flag. It has only a no-argument constructor, so callers build
 * it empty and fill it through setters. The rules test posts it to session/createOrderSession and
 * reads the new session id from the StringDTO answer.
 */
package com.briteren.gooder.model.dto;

import com.briteren.gooder.model.persistence.TakerObserverPlatform;

import java.io.Serializable;

public class CreateOrderSessionDTO implements Serializable {
    private static final long serialVersionUID = -3328267818785163096L;
    private String clientID;
    private String address;
    private String description;
    private GeoLocation location;
    private String name;
    private String phone;
    private TakerObserverPlatform platform;
    /**
     * Push token. In the rules test the server sends this session's events, such as the gooder's
     * new location, to the token given here.
     */
    private String token;
    /**
     * Boxed, so it stays null unless set. In the rules test 8000 reaches an observer 5 km away but
     * not one 11 km away, so it reads as metres.
     */
    private Double notificationRadius;
    private Boolean manSex;

    public CreateOrderSessionDTO() {
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public Double getNotificationRadius() {
        return notificationRadius;
    }

    public void setNotificationRadius(Double notificationRadius) {
        this.notificationRadius = notificationRadius;
    }

    public Boolean getManSex() {
        return manSex;
    }

    public void setManSex(Boolean manSex) {
        this.manSex = manSex;
    }
}
