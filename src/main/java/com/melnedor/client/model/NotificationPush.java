/*
 * A plain holder for a push message's fields; it does no parsing, and everything is set through
 * the setters.
 */
package com.melnedor.client.model;

/**
 * Content of a push message: title, message, alert type and the pending-notifications badge.
 */
public class NotificationPush {

    private String title;
    private String message;
    private String type;
    /**
     * An int defaulting to 0, so a message built without setBadge carries a badge of 0.
     */
    private int badge;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
