// Stand-in for Material RangeBar (com.appyvet.materialrangebar, not served): a bar with two pins
// dragged over the ticks tickStart..tickEnd (plain layout attributes, step tickInterval).
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);

        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);
    }

    private final float tickStart;
    private final float tickEnd;
    private final float tickInterval;
    private final int tickCount;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float start = 0f, end = 5f, interval = 1f;
        if (attrs != null) {
            start = floatAttribute(attrs, "tickStart", start);
            end = floatAttribute(attrs, "tickEnd", end);
            interval = floatAttribute(attrs, "tickInterval", interval);
        }
        tickStart = start;
        tickEnd = end;
        tickInterval = interval > 0 ? interval : 1f;
        tickCount = (int) ((tickEnd - tickStart) / tickInterval) + 1;
        leftIndex = 0;
        rightIndex = tickCount - 1;
        float density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(Color.rgb(0, 153, 216));
        rangePaint.setStrokeWidth(4 * density);
        pinPaint.setColor(Color.rgb(0, 106, 150));
        setMinimumHeight((int) (32 * density));
    }

    private static float floatAttribute(AttributeSet attrs, String name, float defaultValue) {
        String value = attrs.getAttributeValue(null, name);
        if (value == null) return defaultValue;
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public String getLeftPinValue() {
        return valueOf(leftIndex);
    }

    public String getRightPinValue() {
        return valueOf(rightIndex);
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /** Moves both pins; indices outside the ticks or in the wrong order are ignored. */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        // Out-of-range indices are silently ignored here, whereas Material RangeBar throws an
        // IllegalArgumentException for them.
        if (leftPinIndex < 0 || rightPinIndex >= tickCount || leftPinIndex > rightPinIndex) return;
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        invalidate();
        notifyChange();
    }

    private String valueOf(int index) {
        float value = tickStart + index * tickInterval;
        if (value == (long) value) return String.valueOf((long) value);
        return String.valueOf(value);
    }

    private void notifyChange() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
        }
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float xOf(int index) {
        float left = getPaddingLeft() + radius();
        float width = getWidth() - getPaddingRight() - radius() - left;
        return tickCount <= 1 ? left : left + width * index / (tickCount - 1);
    }

    private int indexAt(float x) {
        float left = getPaddingLeft() + radius();
        float width = getWidth() - getPaddingRight() - radius() - left;
        if (width <= 0 || tickCount <= 1) return 0;
        int index = Math.round((x - left) / width * (tickCount - 1));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(xOf(0), y, xOf(tickCount - 1), y, barPaint);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
        canvas.drawCircle(xOf(leftIndex), y, radius(), pinPaint);
        canvas.drawCircle(xOf(rightIndex), y, radius(), pinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                draggingLeft = Math.abs(event.getX() - xOf(leftIndex)) <= Math.abs(event.getX() - xOf(rightIndex));
                if (listener != null) listener.onTouchStarted(this);
                movePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                movePin(index);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onTouchEnded(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void movePin(int index) {
        if (draggingLeft) {
            index = Math.min(index, rightIndex);
            if (index == leftIndex) return;
            leftIndex = index;
        } else {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) return;
            rightIndex = index;
        }
        invalidate();
        notifyChange();
    }
}
