/*
 * Plain holder for one blog post's id, title, HTML content and image URL. Setters fill it while
 * the JSON is parsed, and the screens and the favorites table read it back. Any field that is
 * never set stays null.
 */
package com.dalvetro.fitnessvolley.utils;

import java.io.Serializable;

/**
 * One blog post; Serializable so it can travel in an Intent under "POST_ITEM".
 */
public class Post implements Serializable {

    private String id;
    private String title;
    private String content;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
