/*
 * Activity record whose id is read-only. Its name, dates and cover can be replaced in place, so a
 * loaded activity can be edited before use.
 */
package cn.zenredex.panocooker.entity;

/**
 * 活动：名称、起止日期和封面图片地址。
 */
public class Exercise {
    private int id;
    private String name;
    /**
     * Start and end are plain strings; nothing here parses them or checks that the end comes after
     * the start.
     */
    private String startTime;
    private String endTime;
    private String cover;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
