/*
 * Share request parsed from page JSON. The fields are private and have no setters, so parsing must
 * write them directly, as JsonHelp's SupportNonPublicField parsing does. shareType and shareMedia
 * stay raw ints here.
 */
package com.minovo.sxhh.model;

public class ShareModel {
    private int shareType;
    private int shareMedia;
    private String imgUrl;
    private String link;
    private String title;
    private String desc;
    private String groupTitle;

    public int getShareType() {
        return shareType;
    }

    public int getShareMedia() {
        return shareMedia;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroupTitle() {
        return groupTitle;
    }
}
