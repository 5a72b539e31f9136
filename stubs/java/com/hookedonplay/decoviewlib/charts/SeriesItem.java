// Stand-in for DecoView's SeriesItem (com.hookedonplay.decoviewlib, not served): one arc of a DecoView.
package com.hookedonplay.decoviewlib.charts;

/**
 * Only colour, range, initial visibility and line width are kept here, whereas the library's
 * SeriesItem also has chart styles such as pie and line, insets and a spin duration.
 */
public class SeriesItem {
    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final boolean initialVisibility;
    private final float lineWidth;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        initialVisibility = builder.initialVisibility;
        lineWidth = builder.lineWidth;
    }

    public int getColor() { return color; }
    public float getMinValue() { return minValue; }
    public float getMaxValue() { return maxValue; }
    public float getInitialValue() { return initialValue; }
    public boolean getInitialVisibility() { return initialVisibility; }
    public float getLineWidth() { return lineWidth; }

    public static class Builder {
        private final int color;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private boolean initialVisibility = true;
        private float lineWidth = 30f;

        public Builder(int color) { this.color = color; }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() { return new SeriesItem(this); }
    }
}
