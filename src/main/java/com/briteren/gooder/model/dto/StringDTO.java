/*
 * Wraps a single string in an object, so that the string can travel as a JSON object body.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class StringDTO implements Serializable {
    private static final long serialVersionUID = 2933252444543028834L;
    private String value;

    /**
     * The rules test reads the new session id from this value after creating an order.
     */
    public StringDTO(String value) {
        this.value = value;
    }

    public StringDTO() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
