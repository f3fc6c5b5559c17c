/*
 * Copies a gooder's name, phone and sex flag out of an order session into a small serializable
 * bean.
 */
package com.briteren.gooder.model.dto;

import com.briteren.gooder.model.persistence.OrderSession;

import java.io.Serializable;

public class GooderInfoBySessionDTO implements Serializable {
    private static final long serialVersionUID = 6252908398637113186L;

    private String gooderName;
    private String gooderPhone;
    private Boolean gooderManSex;

    /**
     * Reads the three values once, at construction, so later changes to the session are not
     * reflected here. A null session throws NullPointerException.
     */
    public GooderInfoBySessionDTO(OrderSession orderSession) {
        gooderName = orderSession.getGooderName();
        gooderPhone = orderSession.getGooderPhone();
        gooderManSex = orderSession.getGooderManSex();
    }

    /**
     * Leaves all three fields null, to be filled through the setters.
     */
    public GooderInfoBySessionDTO() {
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

    public Boolean getGooderManSex() {
        return gooderManSex;
    }

    public void setGooderManSex(Boolean gooderManSex) {
        this.gooderManSex = gooderManSex;
    }
}
