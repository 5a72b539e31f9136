// Stand-in for showhidepasswordedittext (com.scottyab, not served): a password field with a
// tap-to-toggle visibility mark at its end.
package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ShowHidePasswordEditText extends AppCompatEditText {
    private boolean isShowingPassword = false;
    private boolean indicatorVisible = true;

    public ShowHidePasswordEditText(Context context) {
        this(context, null);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setIsShow(false);
    }

    /** Shows the password as plain text (true) or masked (false). */
    public void setIsShow(boolean show) {
        isShowingPassword = show;
        int selection = getSelectionEnd();
        setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (getText() != null && selection >= 0 && selection <= getText().length()) {
            setSelection(selection);
        }
        updateIndicator();
    }

    /** Shows or hides the toggle mark; without it the field stays as it is. */
    public void showPasswordVisibilityIndicator(boolean show) {
        indicatorVisible = show;
        updateIndicator();
    }

    /**
     * The end mark is a plain circle drawn in code rather than the library's eye icons.
     */
    private void updateIndicator() {
        Drawable[] current = getCompoundDrawablesRelative();
        Drawable end = null;
        if (indicatorVisible) {
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setStroke(Math.max(1, size / 8), Color.DKGRAY);
            // A filled mark when the password shows, a ring when it is masked
            mark.setColor(isShowingPassword ? Color.DKGRAY : Color.TRANSPARENT);
            mark.setBounds(0, 0, size, size);
            end = mark;
        }
        setCompoundDrawablesRelative(current[0], current[1], end, current[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (indicatorVisible && end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            boolean onMark = rtl ? x <= getPaddingLeft() + end.getBounds().width()
                    : x >= getWidth() - getPaddingRight() - end.getBounds().width();
            if (onMark) {
                setIsShow(!isShowingPassword);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
