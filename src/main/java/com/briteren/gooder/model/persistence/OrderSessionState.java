/*
 * Outcome recorded in OrderSessionLog; JPA stores ordinals by default, so keep this order.
 */
package com.briteren.gooder.model.persistence;

public enum OrderSessionState {
    CANCELLED_BY_GOODER,
    CANCELLED_BY_TAKER,
    EXECUTED
}
