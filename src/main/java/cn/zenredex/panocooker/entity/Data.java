package cn.zenredex.panocooker.entity;

/**
 * 数据统计：浏览数、点赞数、品牌故事浏览数。
 */
public class Data {
    private int browse;
    private int praise;
    private int brand;

    public int getBrowse() {
        return browse;
    }

    public int getPraise() {
        return praise;
    }

    public int getBrand() {
        return brand;
    }
}
