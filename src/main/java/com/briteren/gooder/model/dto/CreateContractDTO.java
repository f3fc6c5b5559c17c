/*
 * Deprecated bean that pairs a numeric order ID with a string executor ID. Both are reference
 * types, so either can be null, and the class has both a no-arg constructor and a full
 * constructor.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

@Deprecated
public class CreateContractDTO implements Serializable {
    private static final long serialVersionUID = 7981772677608229398L;
    private Long orderId;
    private String executorId;

    public CreateContractDTO() {
    }

    public CreateContractDTO(Long orderId, String executorId) {
        this.orderId = orderId;
        this.executorId = executorId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }
}
