/*
 * Read-only message record with four fields and no setters. The type value decides how a message
 * is handled.
 */
package cn.zenredex.panocooker.entity;

/**
 * 消息：内容、时间、消息id（infoId）和类型（作者通知中19表示无需跳转进度页）。
 */
public class Message1 {
    private int infoId;
    private int type;
    private String content;
    private String createdDate;

    public int getInfoId() {
        return infoId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
