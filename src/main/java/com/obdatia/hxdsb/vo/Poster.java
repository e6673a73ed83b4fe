/*
 * Serializable value for one banner item: the news id and category it points to, the image URL to
 * show, an isImg flag and a link URL. It has no logic beyond getters and setters.
 */
package com.obdatia.hxdsb.vo;

import java.io.Serializable;

/***
 * 滚动条对应的对象类，包含对应的新闻id，catid和要显示的图片的url
 *
 */
public class Poster implements Serializable {

    private static final long serialVersionUID = 1L;

    private long catid;
    private long id;
    private String imageUrl;
    /**
     * The boolean accessors follow the JavaBean form isImg() and setImg(), so bean-style tools see
     * the property as img.
     */
    private boolean isImg;
    private String linkUrl;

    public boolean isImg() {
        return isImg;
    }

    public void setImg(boolean isImg) {
        this.isImg = isImg;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getCatid() {
        return catid;
    }

    public void setCatid(long catid) {
        this.catid = catid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
