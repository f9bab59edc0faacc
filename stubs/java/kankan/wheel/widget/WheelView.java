// Stand-in for the wheel library's WheelView (no registry serves that library): a vertical list
// of the adapter's items with the current one in the middle row. Dragging or tapping above or
// below the middle, or the up and down keys, move the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {
    private NumericWheelAdapter adapter;
    private int visibleItems = 3;
    private int currentItem;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private float downY;
    private int downItem;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        bandPaint.setColor(Color.rgb(0xCC, 0xE5, 0xFF));
        setFocusable(true);
        setClickable(true);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the adapter's items is moved to the nearest item. */
    public void setCurrentItem(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        currentItem = Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    private int rowHeight() {
        return (int) (textPaint.getFontSpacing() * 1.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = textPaint.measureText("0000");
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                width = Math.max(width, textPaint.measureText(adapter.getItemText(i)));
            }
        }
        setMeasuredDimension(
                resolveSize((int) width + getPaddingLeft() + getPaddingRight() + rowHeight(), widthMeasureSpec),
                resolveSize(rowHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int row = rowHeight();
        int middleTop = (getHeight() - row) / 2;
        canvas.drawRect(0, middleTop, getWidth(), middleTop + row, bandPaint);
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int offset = -half; offset <= half; offset++) {
            int index = currentItem + offset;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            textPaint.setColor(!isEnabled() ? Color.GRAY : offset == 0 ? Color.BLACK : Color.DKGRAY);
            textPaint.setFakeBoldText(offset == 0);
            float baseline = middleTop + offset * row + (row - textPaint.ascent() - textPaint.descent()) / 2;
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int row = rowHeight();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            downItem = currentItem;
            dragged = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            int steps = (int) ((downY - event.getY()) / row);
            dragged |= steps != 0;
            setCurrentItem(downItem + steps);
            return true;
        case MotionEvent.ACTION_UP:
            if (!dragged) {
                float fromMiddle = event.getY() - getHeight() / 2f;
                if (Math.abs(fromMiddle) > row / 2f) {
                    setCurrentItem(currentItem + (fromMiddle > 0 ? 1 : -1));
                }
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled() && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            setCurrentItem(currentItem + (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
