/*
 * Read-only news item with no setters and only the implicit constructor. Its fields stay null
 * unless something writes them directly.
 */
package cn.zenredex.panocooker.entity;

/**
 * 商业资讯：标题、摘要、缩略图、详情页地址和发布日期（yyyy-MM-dd HH:mm:ss，按字符串排序即按时间排序）。
 */
public class Business {
    private String title;
    private String summary;
    private String thumb;
    private String detail;
    private String pushDate;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDetail() {
        return detail;
    }

    public String getPushDate() {
        return pushDate;
    }
}
