/*
 * Background-music entry where only the selection flag is mutable. This lets a list move the check
 * mark from one item to another.
 */
package cn.zenredex.panocooker.entity;

/**
 * 背景音乐：名称、音频地址（thumb）和是否为当前选中。
 */
public class Music {
    private int id;
    private String name;
    private String thumb;
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
