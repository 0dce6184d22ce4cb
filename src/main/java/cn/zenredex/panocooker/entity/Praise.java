/*
 * Read-only record of one like: who gave it, their avatar address and when.
 */
package cn.zenredex.panocooker.entity;

/**
 * 点赞记录：点赞人昵称、头像地址和点赞时间。
 */
public class Praise {
    private String nickName;
    private String avatar;
    private String createdDate;

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
