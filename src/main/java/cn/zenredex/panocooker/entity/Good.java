/*
 * Product row with a fixed id, while name, thumbnail and price can be replaced in place.
 */
package cn.zenredex.panocooker.entity;

/**
 * 商品：名称、缩略图地址和价格（单一规格为价格，多规格为"最低~最高"）。
 */
public class Good {
    private int id;
    private String name;
    private String thumb;
    /**
     * A String rather than a number, so one field can carry either a single price or a range.
     */
    private String price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
