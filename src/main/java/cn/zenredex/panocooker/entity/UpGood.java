/*
 * Write-only spec pair for upload: name and price have setters but no getters.
 */
package cn.zenredex.panocooker.entity;

/**
 * 提交给服务器的商品规格：规格名和价格。
 */
public class UpGood {
    private String name;
    private String price;

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
