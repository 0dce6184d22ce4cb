/*
 * An EditText that shows a clear icon, drawn in code, in its right compound-drawable slot whenever
 * it holds text, and empties itself when a finger lifts over that icon. A TextWatcher toggles the
 * icon on every text change. The touch handler locates the icon as the strip between the total
 * right padding and the plain right padding, which is where Android lays out the right drawable.
 */
package cn.zenredex.panocooker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18 dp in pixels, rounded to nearest. At density 2 this is 36 px, used for both width and
        // height.
        int size = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
        mClearDrawable = new ClearDrawable();
        // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic size, so
        // the bounds must be set before the icon is first shown.
        mClearDrawable.setBounds(0, 0, size, size);
        // Text from the layout is already set by the super constructor and the watcher is not yet
        // attached, so the initial state is set here.
        setClearIconVisible(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable. With no icon showing, the event goes straight to the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // With width 300, total right padding 50 and plain right padding 10, the icon spans
            // 250 to 290. So a lift at x 260 clears the field and one at 295 does not.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                // Clearing fires onTextChanged with empty text, which hides the icon. The event
                // still reaches super so cursor and focus handling run.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are read back and kept, so only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    /**
     * 灰色圆形上的白色叉
     */
    private static class ClearDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The radius is half the smaller side, each cross arm reaches r / 2.5 from the centre,
            // and the stroke is r / 4. For a 36 px icon, r is 18, the arms reach 7.2 px each way
            // and the lines are 4.5 px thick.
            float r = Math.min(b.width(), b.height()) / 2f;
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(r / 4);
            float d = r / 2.5f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
