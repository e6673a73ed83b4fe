/*
 * Holds one news item or picture gallery, both as a Serializable value object and as a row of the
 * xUtils database table "News". The annotated fields map to table columns, with key as the @Id
 * primary key. Other fields link a News to its text content, its picture lists, its neighbouring
 * and related News, and its top and bottom ads. Apart from parse, every method is a plain getter
 * or setter on its field. parse builds a News from an AroundNews by copying most of the shared
 * fields.
 */
package com.obdatia.hxdsb.vo;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.List;

@Table(name = "News")
public class News implements Serializable {

    /**
     * serialVersionUID is static, so these annotations do not change what an instance holds.
     * Keeping it fixed lets objects written by Java serialization be read back while the field
     * layout stays compatible.
     */
    @Expose
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * id主键
     */
    @Expose
    @Id
    private int key;
    /**
     * 栏目
     */
    @Column(column = "catid")
    private long catid;
    /**
     * 图集或新闻id
     */
    @Column(column = "id")
    private long id;
    /**
     * 新闻类型
     */
    @Column(column = "modelid")
    private int modelid;
    /**
     * The banner player in NewsAdvPlayer hands this value unchanged to the image loader as the
     * address to display for each page.
     */
    @Column(column = "thumb")
    private String thumb;
    /**
     * Held as an int, unlike picurls, which is a list of strings. parse copies it from AroundNews
     * as is.
     */
    @Column(column = "pictureurls")
    private int pictureurls;
    /**
     * 标题
     */
    @Column(column = "title")
    private String title;
    /**
     * 摘要
     */
    @Column(column = "description")
    private String description;
    /**
     * 新闻内容
     */
    private List<String> content;
    /**
     * 发布者
     */
    @Column(column = "username")
    private String username;
    /**
     * 图片集
     */
    private List<Picture> picList;
    /**
     * addTime
     */
    @Column(column = "addDate")
    private String addDate;

    /**
     * updateTime
     */
    @Column(column = "updateDate")
    private String updateDate;
    /**
     * This is display text rather than a number, so no unit parsing or conversion happens anywhere
     * in this class.
     */
    @Column(column = "distance")
    private String distance; // 距离信息 如 2.3 公里
    /**
     * 来源
     */
    @Column(column = "fromto")
    private String from;
    /**
     * 评论总条目数
     */
    @Column(column = "commentTotal")
    private int commentTotal;

    /**
     * belong字段
     */
    @Column(column = "belong")
    private int belong;
    /**
     * 上一话
     */
    private News preNews;
    /**
     * 下一话
     */
    private News nextNews;
    /**
     * 相关新闻
     */
    private List<News> relationNews;
    /**
     * 底部广告
     */
    private Ad bottomAd;
    /**
     * 顶部广告
     */
    private Ad topAd;
    /**
     * Stored as an int column. parse copies it straight from AroundNews.
     */
    @Column(column = "favorite")
    private int favorite;
    /**
     * siteid
     */
    @Column(column = "siteid")
    private int siteid;
    /**
     * 是否是本地新闻的标记
     */
    @Column(column = "isLocalNews")
    private int isLocalNews;
    /**
     * The accessors use the JavaBean boolean form isHdNews() and setHdNews(), so bean-style tools
     * see the property as hdNews.
     */
    @Column(column = "isHdNews")
    private boolean isHdNews;
    @Column(column = "url")
    private String url;

    /**
     * islink, is_addad and is_pics are held as strings rather than booleans, so callers compare
     * their text. parse does not copy any of the three, so a parsed News has them null.
     */
    @Column(column = "islink")
    private String islink;

    @Column(column = "is_addad")
    private String is_addad;

    @Column(column = "is_pics")
    private String is_pics;

    /**
     * 自定义新闻内容的图片集
     */
    private List<String> picurls;


    /**
     * label through videourl are stored columns that parse does not copy, so a News built from an
     * AroundNews carries null in each of them.
     */
    @Column(column = "label")
    private String label;

    @Column(column = "atype")
    private String atype;

    @Column(column = "topicid")
    private String topicid;

    @Column(column = "color")
    private String color;

    @Column(column = "audiourl")
    private String audiourl;

    @Column(column = "videopic")
    private String videopic;

    @Column(column = "videourl")
    private String videourl;

    public String getAtype() {
        return atype;
    }

    public void setAtype(String atype) {
        this.atype = atype;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }

    public String getVideopic() {
        return videopic;
    }

    public void setVideopic(String videopic) {
        this.videopic = videopic;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getIs_addad() {
        return is_addad;
    }

    public void setIs_addad(String is_addad) {
        this.is_addad = is_addad;
    }

    public String getIs_pics() {
        return is_pics;
    }

    public void setIs_pics(String is_pics) {
        this.is_pics = is_pics;
    }

    public String getIslink() {
        return islink;
    }

    public void setIslink(String islink) {
        this.islink = islink;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Ad getBottomAd() {
        return bottomAd;
    }

    public void setBottomAd(Ad bottomAd) {
        this.bottomAd = bottomAd;
    }

    public Ad getTopAd() {
        return topAd;
    }

    public void setTopAd(Ad topAd) {
        this.topAd = topAd;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this News.
     */
    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public int getSiteid() {
        return siteid;
    }

    public void setSiteid(int siteid) {
        this.siteid = siteid;
    }

    /**
     * preNews, nextNews and relationNews are neither static nor transient. Java serialization of
     * one News therefore also writes every News reachable through them.
     */
    public News getPreNews() {
        return preNews;
    }

    public void setPreNews(News preNews) {
        this.preNews = preNews;
    }

    public News getNextNews() {
        return nextNews;
    }

    public void setNextNews(News nextNews) {
        this.nextNews = nextNews;
    }

    public List<News> getRelationNews() {
        return relationNews;
    }

    public void setRelationNews(List<News> relationNews) {
        this.relationNews = relationNews;
    }

    public List<Picture> getPicList() {
        return picList;
    }

    public void setPicList(List<Picture> picList) {
        this.picList = picList;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getPictureurls() {
        return pictureurls;
    }

    public void setPictureurls(int pictureurls) {
        this.pictureurls = pictureurls;
    }

    public int getModelid() {
        return modelid;
    }

    public void setModelid(int modelid) {
        this.modelid = modelid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHdNews() {
        return isHdNews;
    }

    public void setHdNews(boolean isHdNews) {
        this.isHdNews = isHdNews;
    }

    public int getBelong() {
        return belong;
    }

    public void setBelong(int belong) {
        this.belong = belong;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getIsLocalNews() {
        return isLocalNews;
    }

    public void setIsLocalNews(int isLocalNews) {
        this.isLocalNews = isLocalNews;
    }

    public List<String> getPicurls() {
        return picurls;
    }

    public void setPicurls(List<String> picurls) {
        this.picurls = picurls;
    }

    /**
     * Copies 21 fields from aroundNews through its getters into a fresh News. List values are
     * stored as whatever references the getters return, since the setters assign without copying.
     * key, the neighbour and related News, both ads, picurls and the string flag and media columns
     * keep their defaults. A null aroundNews fails at the first getter call.
     */
    public static News parse(AroundNews aroundNews) {
        News news = new News();
        news.setAddDate(aroundNews.getAddDate());
        news.setBelong(aroundNews.getBelong());
        news.setCatid(aroundNews.getCatid());
        news.setCommentTotal(aroundNews.getCommentTotal());
        news.setContent(aroundNews.getContent());
        news.setDescription(aroundNews.getDescription());
        news.setDistance(aroundNews.getDistance());
        news.setFavorite(aroundNews.getFavorite());
        news.setFrom(aroundNews.getFrom());
        news.setHdNews(aroundNews.isHdNews());
        news.setId(aroundNews.getId());
        news.setIsLocalNews(aroundNews.getIsLocalNews());
        news.setModelid(aroundNews.getModelid());
        news.setPicList(aroundNews.getPicList());
        news.setPictureurls(aroundNews.getPictureurls());
        news.setSiteid(aroundNews.getSiteid());
        news.setThumb(aroundNews.getThumb());
        news.setTitle(aroundNews.getTitle());
        news.setUpdateDate(aroundNews.getUpdateDate());
        news.setUrl(aroundNews.getUrl());
        news.setUsername(aroundNews.getUsername());
        return news;
    }
}
