/*
 * Ordered list of buttons for one row. MenuRow reads the list once when the row is built, so items
 * added to the list later do not appear on that row.
 */
package cn.zenredex.panocooker.swipMenuListview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems;

    public SwipeMenu() {
        mItems = new ArrayList<>();
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
