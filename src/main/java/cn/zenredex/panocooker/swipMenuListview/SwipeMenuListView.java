/*
 * Adds a right-hand swipe menu to each ListView row. setAdapter wraps the caller's adapter in
 * MenuAdapter, which places each item view in a MenuRow together with a horizontal strip of
 * buttons built from a SwipeMenu that the SwipeMenuCreator fills. dispatchTouchEvent records the
 * down point and row and closes any other open row. Once a move turns mostly horizontal beyond the
 * touch slop, the list intercepts the gesture, cancels its own handling and opens or closes the
 * touched row by scrolling it. mOpenRow tracks the single open row, and a button click calls the
 * listener and then closes the row.
 */
package cn.zenredex.panocooker.swipMenuListview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 可侧滑的 ListView：每行右侧隐藏一个菜单，向左滑动打开，点击菜单项回调后关闭
 */
public class SwipeMenuListView extends ListView {
    /**
     * Consulted only when a new row is created; rows made while it is null get an empty menu.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * System touch slop in pixels; horizontal travel must exceed it to count as a swipe.
     */
    private int mTouchSlop;
    /**
     * Down position, used as the origin for the slop check and for the swipe direction.
     */
    private float mDownX;
    private float mDownY;
    //手指按下的行和当前打开菜单的行
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;
    /**
     * True once the current gesture has become a swipe; reset on each ACTION_DOWN.
     */
    private boolean mSwiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Affects only rows created after the call; recycled rows keep the menu they were built with.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list works with the MenuAdapter; the original remains reachable through
        // getWrappedAdapter.
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded here because dispatch sees ACTION_DOWN even when a child view consumes it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mTouchRow = rowAt(ev.getX(), ev.getY());
            // A touch anywhere other than the open row, including empty space where mTouchRow is
            // null, closes that row. A touch on the open row keeps it open so its buttons can be
            // pressed.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.close();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture away from child views once it turns horizontal, so later events reach
        // onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On the first horizontal move only, a copy of the event as ACTION_CANCEL makes the
        // ListView drop any pending click, long press or scroll.
        if (!mSwiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            mSwiping = true;
            //取消列表自身对这次触摸的处理（点击、长按、滚动）
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mSwiping) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Direction is judged against the down point rather than the previous event, and
                // the row snaps fully with no partial drag. For example, down at x=300 and a move
                // to 250 opens the row, while moving back to 310 closes it.
                if (ev.getX() < mDownX) {
                    mTouchRow.open();
                } else {
                    mTouchRow.close();
                }
            }
            // While swiping, every event including UP is consumed, so the list neither scrolls nor
            // clicks for this gesture.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Needs a row under the down point, which also keeps mTouchRow non-null in onTouchEvent.
        // The horizontal travel must exceed the slop and the vertical travel. With a slop of 16,
        // dx 20 and dy 10 is a swipe, while dx 20 and dy 25 is not.
        return mTouchRow != null && dx > mTouchSlop && dx > dy;
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // Converts the adapter position to a child index. Header and footer views are not
        // MenuRows, so they give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /**
     * MenuRow ignores the returned boolean and closes the row after every click.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 包装原适配器，每行带上自己的菜单
     */
    private class MenuAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A new row builds its menu once, by handing the creator an empty SwipeMenu to fill.
            if (convertView == null) {
                View content = mAdapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            } else {
                // A recycled row is closed first, so it does not appear open at its new position.
                row = (MenuRow) convertView;
                row.close();
                // The old content is passed as convertView for reuse. If the adapter returns a
                // different view, it replaces the old one at index 0, keeping the menu after it.
                View content = mAdapter.getView(position, row.mContent, parent);
                if (content != row.mContent) {
                    row.setContent(content);
                }
            }
            // Updated on every bind so button clicks report the row's current position.
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its notifyDataSetChanged
            // refreshes this list directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are passed through, so recycling only hands back rows whose content came
            // from the same view type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * 一行：内容占满宽度，菜单排在内容右侧，打开时整行向左滚动菜单的宽度
     */
    private class MenuRow extends ViewGroup {
        private View mContent;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            mContent = content;
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            // One centered TextView per item, in order, each with the item's width and the row's
            // full height.
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setText(item.getTitle());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
                tv.setBackground(item.getBackground());
                // index is captured per item so the listener learns which button was pressed.
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                        close();
                    }
                });
                mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // Content is child 0 and the menu child 1; setContent re-adds content at index 0 to
            // keep that order.
            addView(content);
            addView(mMenuView);
        }

        void setContent(View content) {
            removeView(mContent);
            mContent = content;
            addView(content, 0);
        }

        void open() {
            // Scrolls left by exactly the menu's measured width. With no items that width is 0, so
            // nothing moves, yet the row still becomes mOpenRow.
            scrollTo(mMenuView.getMeasuredWidth(), 0);
            mOpenRow = this;
        }

        void close() {
            scrollTo(0, 0);
            // Clears mOpenRow only when it points to this row, so closing another row leaves the
            // record alone.
            if (mOpenRow == this) {
                mOpenRow = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Content gets the exact list width and its own requested height. The menu is measured
            // with unconstrained width and forced to the content's height, so the row is exactly
            // as tall as its content.
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
            int height = mContent.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            mContent.layout(0, 0, width, height);
            // The menu sits just past the right edge, out of view until open() scrolls the row.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
    }
}
