/*
 * A text view that can draw a red horizontal line across its middle, over the text, when addStrike
 * is true.
 */
package com.app.bart.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class StrikeThroughTextView : androidx.appcompat.widget.AppCompatTextView {
    var paint: Paint? = null
    var addStrike = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init()
    }

    private fun init() {
        paint = Paint()
        paint!!.color = Color.RED
        // The stroke is one density-independent pixel wide, so it is 3px on a screen with density
        // 3.0.
        paint!!.strokeWidth = 1 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Setting addStrike does not redraw the view by itself, so call invalidate() after
        // changing it for the line to appear or vanish.
        if (addStrike) {
            // Horizontal line through the vertical middle of the view
            paint?.let { canvas.drawLine(0F, height / 2F, width.toFloat(), height / 2F, it) }
        }
    }
}
