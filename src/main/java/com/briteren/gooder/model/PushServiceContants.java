/*
 * Defines string constants for push notifications: two generic key strings, then pairs of a short
 * event code and its readable message text, grouped by which side receives them.
 */
package com.briteren.gooder.model;

public class PushServiceContants {
    /**
     * Generic key strings, separate from the per-event codes that follow.
     */
    public static final String EVENT = "event";
    public static final String MESSAGE = "message";

    // WHAT WE CAN SEND TO TAKER
    public static final String EVENT_ACCEPTED = "Accepted";
    public static final String MESSAGE_ACEPTED = "Gooder accepted order";

    /**
     * Codes starting with G belong to events the message text ties to the gooder, while TCancel
     * below is the taker's cancel.
     */
    public static final String EVENT_FINAL_BY_GOODER = "GFinal";
    public static final String MESSAGE_FINAL_BY_GOODER = "Gooder finished order";

    public static final String EVENT_CANCEL_BY_GOODER = "GCancel";
    public static final String MESSAGE_CANCEL_BY_GOODER = "Gooder cancelled order";

    public static final String EVENT_LOCATION_UPDATE = "GLocation";
    public static final String MESSAGE_LOCATION_UPDATE = "Gooder location updated";
    /**
     * Parameter key names carried with the location-update event; they are not event codes
     * themselves.
     */
    public static final String EVENT_LOCATION_UPDATE_PARAM_LATITUDE = "latitude";
    public static final String EVENT_LOCATION_UPDATE_PARAM_LONGITUDE = "longitude";

    public static final String EVENT_MESSAGE = "Message";
    public static final String MESSAGE_MESSAGE = "New Message";

    // WHAT WE CAN SEND TO GOODER
    public static final String EVENT_CREATED = "Created";
    public static final String MESSAGE_CREATED = "Order created";

    public static final String EVENT_CANCEL_BY_TAKER = "TCancel";
    public static final String MESSAGE_CANCEL_BY_TAKER = "Taker cancelled order";
}
