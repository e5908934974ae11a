// Stand-in (not the real library) for com.ebanx.swipebtn.SwipeButton: a label "Swipe to unlock";
// a swipe across most of its width, or a click, calls the listener with true.
package com.ebanx.swipebtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Swipe-to-unlock control. It takes no custom XML attributes; an android:text replaces the label.
 */
public class SwipeButton extends TextView {
    private OnStateChangeListener listener;
    private float downX;

    public SwipeButton(Context context) {
        super(context);
        init();
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText().length() == 0) {
            setText("Swipe to unlock");
        }
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    performClick();
                } else if (getWidth() > 0 && dx >= getWidth() * 0.7f) {
                    activate();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        activate();
        return true;
    }

    private void activate() {
        if (listener != null) {
            listener.onStateChange(true);
        }
    }
}
