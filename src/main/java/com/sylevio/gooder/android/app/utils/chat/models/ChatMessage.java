/*
 * One chat line with its text, a timestamp and whether it was sent or received. The class has no
 * setters, so the values are fixed at construction.
 */
package com.sylevio.gooder.android.app.utils.chat.models;

public class ChatMessage {

    public enum Type {
        SENT, RECEIVED
    }

    private String message;
    /**
     * Milliseconds since the epoch, because ChatView passes this value to new Date(long) when
     * formatting the time.
     */
    private long timeStamp;
    private Type type;

    public ChatMessage(String message, long timeStamp, Type type) {
        this.message = message;
        this.timeStamp = timeStamp;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public Type getType() {
        return type;
    }
}
