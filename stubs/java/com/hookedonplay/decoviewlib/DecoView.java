// Stand-in for DecoView (com.hookedonplay.decoviewlib, not served): draws its series as arcs over
// an open circle and shows hidden series when a show event comes due.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final List<Boolean> visible = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int totalAngle = 360;
    private int rotateAngle = 0;
    private float alphaFraction = 1f;

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** totalAngle: the degrees the arcs span; rotateAngle: turns the gap away from the bottom. */
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    /** Returns the index of the series. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        visible.add(item.getInitialVisibility());
        invalidate();
        return series.size() - 1;
    }

    /** Removes every series, so the next ones are drawn alone. */
    public void deleteAll() {
        series.clear();
        visible.clear();
        invalidate();
    }

    /**
     * Each show or hide event switches every series at once, because DecoEvent here carries no
     * series index; in the library, an event targets the series set with the builder's setIndex.
     */
    public void addEvent(final DecoEvent event) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean show = event.getEventType() == DecoEvent.EventType.EVENT_SHOW;
                for (int i = 0; i < visible.size(); i++) {
                    visible.set(i, show);
                }
                if (show && event.getFade() && event.getDuration() > 0) {
                    fadeIn(event.getDuration());
                } else {
                    invalidate();
                }
            }
        }, event.getDelay());
    }

    private void fadeIn(final long duration) {
        final long start = System.currentTimeMillis();
        alphaFraction = 0f;
        post(new Runnable() {
            @Override
            public void run() {
                alphaFraction = Math.min(1f, (System.currentTimeMillis() - start) / (float) duration);
                invalidate();
                if (alphaFraction < 1f) {
                    postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxLine = 0f;
        for (SeriesItem item : series) {
            maxLine = Math.max(maxLine, item.getLineWidth());
        }
        float inset = maxLine / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 2 * inset) return;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // The gap of an arc shorter than a circle sits at the bottom, turned by rotateAngle.
        float startAngle = 90f + (360f - totalAngle) / 2f + rotateAngle;
        for (int i = 0; i < series.size(); i++) {
            if (!visible.get(i)) continue;
            SeriesItem item = series.get(i);
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = range == 0f ? 0f : (item.getInitialValue() - item.getMinValue()) / range;
            fraction = Math.max(0f, Math.min(1f, fraction));
            if (fraction == 0f) continue;
            paint.setColor(item.getColor());
            paint.setAlpha((int) (((item.getColor() >>> 24) & 0xff) * alphaFraction));
            paint.setStrokeWidth(item.getLineWidth());
            canvas.drawArc(bounds, startAngle, totalAngle * fraction, false, paint);
        }
    }
}
