/*
 * Serializable pair of a name and a description text, both filled through setters.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;

public class SingleFeedbackDTO implements Serializable {
    private static final long serialVersionUID = 10755385034687621L;
    private String name;
    /**
     * Both fields stay null until their setters are called, because the only constructor sets
     * nothing.
     */
    private String description;

    public SingleFeedbackDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
