/*
 * Wraps one mutable int so a toggle can be read and changed in place.
 */
package cn.zenredex.panocooker.entity;

/**
 * 开关项，value为0表示关闭，其他值表示开启。
 */
public class DefaultSwt {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
