/*
 * Immutable pair of a feature name and its page file, set only through the constructor.
 */
package cn.zenredex.panocooker.entity;

/**
 * 功能介绍项：名称和说明页面文件名。
 */
public class Help {
    private String name;
    private String url;

    public Help(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
