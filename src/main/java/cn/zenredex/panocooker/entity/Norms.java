/*
 * Mutable name and price pair for one product spec, both kept as strings.
 */
package cn.zenredex.panocooker.entity;

/**
 * 商品规格：规格名和价格，新建时都为null。
 */
public class Norms {
    private String normsName;
    private String normsPrice;

    public String getNormsName() {
        return normsName;
    }

    public void setNormsName(String normsName) {
        this.normsName = normsName;
    }

    public String getNormsPrice() {
        return normsPrice;
    }

    public void setNormsPrice(String normsPrice) {
        this.normsPrice = normsPrice;
    }
}
