/*
 * Carries one notification as returned in the paginated notification list, filled by Gson from the
 * JSON keys named in each @SerializedName. It mixes message fields (type, subject, message) with
 * rating fields (rating, title, comment, denounced). The consumer who produced the notification is
 * a full CokeUser. All members are plain get/set state.
 */
package com.melnedor.client.model;

import com.google.gson.annotations.SerializedName;
import com.melnedor.client.enums.MessagesType;

import java.io.Serializable;

public class NotificationResult implements Serializable {

    @SerializedName("id")
    private String id;
    /**
     * Gson builds the consumer through CokeUser's no-argument constructor, so media, companies and
     * business start empty and are overwritten only by keys that are present. birthDate is
     * transient and is never filled from JSON.
     */
    @SerializedName("consumer")
    private CokeUser consumer;
    @SerializedName("type")
    private MessagesType type;
    @SerializedName("subject")
    private String subject;
    @SerializedName("message")
    private String message;
    @SerializedName("createdAt")
    private DateAt createdAt;
    /**
     * A missing key leaves the default 0, so 0 cannot be told apart from no rating.
     */
    @SerializedName("rating")
    private int rating;
    @SerializedName("title")
    private String title;
    @SerializedName("comment")
    private String comment;
    /**
     * A missing key leaves false.
     */
    @SerializedName("denounced")
    private boolean denounced;

    public NotificationResult() {
    }

    /**
     * Stores every argument as given, with no copies or checks.
     */
    public NotificationResult(String id, CokeUser consumer, MessagesType type, String subject, String message, DateAt createdAt, int rating, String title, String comment, boolean denounced) {
        this.id = id;
        this.consumer = consumer;
        this.type = type;
        this.subject = subject;
        this.message = message;
        this.createdAt = createdAt;
        this.rating = rating;
        this.title = title;
        this.comment = comment;
        this.denounced = denounced;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CokeUser getConsumer() {
        return consumer;
    }

    public void setConsumer(CokeUser consumer) {
        this.consumer = consumer;
    }

    public MessagesType getType() {
        return type;
    }

    public void setType(MessagesType type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DateAt getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateAt createdAt) {
        this.createdAt = createdAt;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isDenounced() {
        return denounced;
    }

    public void setDenounced(boolean denounced) {
        this.denounced = denounced;
    }

    @Override
    public String toString() {
        // type is wrapped in quotes like the string fields, while consumer and createdAt print
        // through their own toString.
        return "NotificationResult{" +
                "id='" + id + '\'' +
                ", consumer=" + consumer +
                ", type='" + type + '\'' +
                ", subject='" + subject + '\'' +
                ", message='" + message + '\'' +
                ", createdAt=" + createdAt +
                ", rating=" + rating +
                ", title='" + title + '\'' +
                ", comment='" + comment + '\'' +
                ", denounced=" + denounced +
                '}';
    }
}
