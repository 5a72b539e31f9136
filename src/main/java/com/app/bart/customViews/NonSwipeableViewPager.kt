/*
 * A ViewPager that never intercepts or handles touch events, so users cannot swipe between pages;
 * pages change only through code such as setting currentItem.
 */
package com.app.bart.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs:AttributeSet) : super(context, attrs)
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
       return false
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
