/*
 * Visitor label whose text and time are read-only. Only the appeal flag can change, so a list can
 * mark an item as appealed without reloading it.
 */
package cn.zenredex.panocooker.entity;

/**
 * 访客留下的标签：内容、时间，以及是否已申诉。
 */
public class Label {
    private int id;
    private String comment;
    private String createdDate;
    private boolean isAppeal;

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public boolean isAppeal() {
        return isAppeal;
    }

    public void setIsAppeal(boolean isAppeal) {
        this.isAppeal = isAppeal;
    }
}
