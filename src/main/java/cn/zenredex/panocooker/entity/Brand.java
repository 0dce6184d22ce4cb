/*
 * Holds one item of brand-story or activity content. It is filled either by the full constructor
 * or field by field. Afterwards only the text and the two image fields can change. The id, sort,
 * isDelete and sortIndex values stay as they were constructed.
 */
package cn.zenredex.panocooker.entity;

/**
 * 品牌故事/活动内容中的一项：sort为2时是文字（content），否则是图片（image为完整地址，imagePath为服务器路径）。
 */
public class Brand {
    private int id;
    private int sort;
    private String content;
    private String image;
    private String imagePath;
    private int isDelete;
    /**
     * Kept as a String here, while UpBrand holds its sortIndex as an int, so copying between the
     * two needs a conversion.
     */
    private String sortIndex;

    /**
     * Leaves every int at 0 and every String at null until fields are assigned.
     */
    public Brand() {
    }

    public Brand(int id, int sort, String content, String image, String imagePath, int isDelete, String sortIndex) {
        this.id = id;
        this.sort = sort;
        this.content = content;
        this.image = image;
        this.imagePath = imagePath;
        this.isDelete = isDelete;
        this.sortIndex = sortIndex;
    }

    public int getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSortIndex() {
        return sortIndex;
    }
}
