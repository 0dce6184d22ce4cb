/*
 * Read-only set of three counters with no setters. Each count stays 0 unless its field is written
 * directly.
 */
package cn.zenredex.panocooker.entity;

/**
 * 数据统计：浏览数、点赞数，以及访客留下的标签数（brand）。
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
