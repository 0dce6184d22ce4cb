/*
 * Single-method callback interface whose create method receives the SwipeMenu to work on.
 */
package cn.zenredex.panocooker.swipMenuListview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
