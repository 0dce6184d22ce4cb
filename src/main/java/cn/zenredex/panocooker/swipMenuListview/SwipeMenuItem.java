/*
 * Display settings for one swipe-menu button: title, text size in sp, text color, background and
 * width in pixels. MenuRow turns each item into a TextView from these values when a row is built,
 * so they must be set before then. Unset values stay 0 or null.
 */
package cn.zenredex.panocooker.swipMenuListview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 侧滑菜单项
 */
public class SwipeMenuItem {
    /**
     * Kept only so setBackground can resolve a resource id.
     */
    private Context mContext;
    private String title;
    /**
     * Applied in sp units by MenuRow.
     */
    private int titleSize;
    private int titleColor;
    private Drawable background;
    /**
     * Used as the button's layout width in pixels; left at 0, the button is laid out with no
     * width.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * Takes a resource id rather than a Drawable and loads it immediately through ContextCompat.
     */
    public void setBackground(int resId) {
        this.background = ContextCompat.getDrawable(mContext, resId);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
