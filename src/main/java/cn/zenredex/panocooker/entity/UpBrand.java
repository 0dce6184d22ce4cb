/*
 * Outgoing content item for upload. Only id and sortIndex can be read back; the other fields have
 * only setters.
 */
package cn.zenredex.panocooker.entity;

/**
 * 提交给服务器的内容项：id为0表示新项，isDelete为1表示删除服务器上的该项。
 */
public class UpBrand {
    private int id;
    private String content;
    private String image;
    /**
     * An int position here, unlike the String sortIndex in Brand.
     */
    private int sortIndex;
    /**
     * Set separately from id, so nothing here keeps the new-item flag consistent with an id of 0.
     */
    private boolean isNewObj;
    private int isDelete;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setIsNewObj(boolean isNewObj) {
        this.isNewObj = isNewObj;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
}
