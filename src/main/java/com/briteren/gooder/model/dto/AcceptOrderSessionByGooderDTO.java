/*
 * Carries the data for a gooder accepting an order session: the client ID, the session ID, the
 * gooder's name, phone, sex flag, platform and push token. It is a mutable bean with a no-arg
 * constructor and a getter and setter for every field, plus a constructor that sets all seven at
 * once. Nothing is checked, so any field may be null.
 */
package com.briteren.gooder.model.dto;

import com.briteren.gooder.model.persistence.TakerObserverPlatform;

import java.io.Serializable;

public class AcceptOrderSessionByGooderDTO implements Serializable {
    private static final long serialVersionUID = 882830353891654515L;
    private TakerObserverPlatform gooderPlatform;
    private String clientID;
    private String orderSessionID;
    private String gooderName;
    private String gooderPhone;
    /**
     * Boxed Boolean, so it can be null as well as true or false; callers must handle null before
     * unboxing.
     */
    private Boolean gooderManSex;

    //  GCM/APNS Token
    private String gooderToken;

    /**
     * Parameter order differs from field order: platform comes after the sex flag and before the
     * token, so positional calls must follow this signature.
     */
    public AcceptOrderSessionByGooderDTO(String clientID, String orderSessionID, String gooderName, String gooderPhone, Boolean gooderManSex, TakerObserverPlatform gooderPlatform, String gooderToken) {
        this.clientID = clientID;
        this.orderSessionID = orderSessionID;
        this.gooderName = gooderName;
        this.gooderPhone = gooderPhone;
        this.gooderManSex = gooderManSex;

        this.gooderPlatform = gooderPlatform;

        this.gooderToken = gooderToken;
    }

    /**
     * Leaves every field null until setters fill it.
     */
    public AcceptOrderSessionByGooderDTO() {
    }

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

    public String getGooderName() {
        return gooderName;
    }

    public void setGooderName(String gooderName) {
        this.gooderName = gooderName;
    }

    public String getGooderPhone() {
        return gooderPhone;
    }

    public void setGooderPhone(String gooderPhone) {
        this.gooderPhone = gooderPhone;
    }

    public TakerObserverPlatform getGooderPlatform() {
        return gooderPlatform;
    }

    public void setGooderPlatform(TakerObserverPlatform gooderPlatform) {
        this.gooderPlatform = gooderPlatform;
    }

    public String getGooderToken() {
        return gooderToken;
    }

    public void setGooderToken(String gooderToken) {
        this.gooderToken = gooderToken;
    }

    public Boolean getGooderManSex() {
        return gooderManSex;
    }

    public void setGooderManSex(Boolean gooderManSex) {
        this.gooderManSex = gooderManSex;
    }
}
