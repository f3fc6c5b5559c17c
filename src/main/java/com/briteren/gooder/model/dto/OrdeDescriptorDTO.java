/*
 * Serializable wrapper for a single order id, filled through its setter.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class OrdeDescriptorDTO implements Serializable {
    private static final long serialVersionUID = -7008504462327350805L;
    /**
     * Boxed, so it is null until set.
     */
    private Long orderId;

    public OrdeDescriptorDTO() {
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }
}
