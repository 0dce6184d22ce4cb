/*
 * Read-only description of an experience store, plus the title, image and link used when it is
 * shared. It implements Serializable, so an instance can be placed in an Intent or Bundle.
 */
package cn.zenredex.panocooker.entity;

import java.io.Serializable;

/**
 * 实景体验店：封面、名称和分享内容。
 */
public class Experience implements Serializable {
    private String name;
    private String cover;
    private String introduce;
    private String shareTitle;
    private String shareImage;
    private String shareUrl;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
