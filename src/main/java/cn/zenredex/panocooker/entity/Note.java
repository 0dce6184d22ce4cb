/*
 * Read-only visitor note with an id and three text fields; it has no setters.
 */
package cn.zenredex.panocooker.entity;

/**
 * 访客留言：姓名、电话和需求。
 */
public class Note {
    private int id;
    private String name;
    private String phone;
    private String demand;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getDemand() {
        return demand;
    }
}
