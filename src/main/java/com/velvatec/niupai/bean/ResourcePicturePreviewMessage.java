/*
 * Describes one resource image attachment through nine String fields. They can be set one by one
 * through the setters or all at once through the nine-argument constructor. After the no-argument
 * constructor every field is null, so the setters must run before the getters return any data.
 */
package com.velvatec.niupai.bean;

/**
 * 资源图片实体类
 */
public class ResourcePicturePreviewMessage {
    private String content;
    private String zyAttId;
    private String zyId;
    private String attPath;
    private String time;
    private String xh;
    private String yhId;
    private String path;
    /**
     * Size is kept as text; no unit is attached and no number parsing is done here.
     */
    private String size;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getZyAttId() {
        return zyAttId;
    }

    public void setZyAttId(String zyAttId) {
        this.zyAttId = zyAttId;
    }

    public String getZyId() {
        return zyId;
    }

    public void setZyId(String zyId) {
        this.zyId = zyId;
    }

    public String getAttPath() {
        return attPath;
    }

    public void setAttPath(String attPath) {
        this.attPath = attPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getYhId() {
        return yhId;
    }

    public void setYhId(String yhId) {
        this.yhId = yhId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * All fields stay null until a setter runs.
     */
    public ResourcePicturePreviewMessage() {

    }

    /**
     * Every parameter is a String and they bind by position (content, zyAttId, zyId, attPath,
     * time, xh, yhId, path, size), so swapping two of them, such as attPath and path, still
     * compiles but stores each value in the wrong field.
     */
    public ResourcePicturePreviewMessage(String content, String zyAttId, String zyId, String attPath, String time, String xh, String yhId, String path, String size) {
        this.content = content;
        this.zyAttId = zyAttId;
        this.zyId = zyId;
        this.attPath = attPath;
        this.time = time;
        this.xh = xh;
        this.yhId = yhId;
        this.path = path;
        this.size = size;
    }
}
