package com.obreza.pixleescheduler;

import java.io.Serializable;

/**
 * The post that an opened push notification points at. It travels as an intent extra and is
 * stored through Gson, so it keeps plain fields only.
 */
public class PushData implements Serializable {

    private int postId;
    private String contentType;
    private String imageUrl;
    private String mediumUrl;
    private String caption;

    public PushData(int postId, String contentType, String imageUrl, String mediumUrl, String caption) {
        this.postId = postId;
        this.contentType = contentType;
        this.imageUrl = imageUrl;
        this.mediumUrl = mediumUrl;
        this.caption = caption;
    }

    public int getPostId() {
        return postId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public String getCaption() {
        return caption;
    }
}
