/*
 * Shows "..." as the button's text while it is being pressed, then puts the earlier text back when
 * the touch ends. Normal Button touch handling still runs after the text swap.
 */
package com.wx.sdk.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class SelectorButton extends Button {
    private CharSequence defaultText = "确定";

    public SelectorButton(Context context) {
        super(context);
        defaultText = getText();
    }

    public SelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultText = getText();
    }

    public SelectorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultText = getText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The text is captured again on each press, so text changed by code between
                // presses is the text that gets restored.
                defaultText = getText();
                setText("...");
                break;

            case MotionEvent.ACTION_MOVE:
                setText("...");
                break;

            case MotionEvent.ACTION_UP:
                setText(defaultText);
                break;

            default:
                // Any other action, such as a cancel, also restores the saved text so "..." is not
                // left showing.
                setText(defaultText);
                break;
        }
        return super.onTouchEvent(event);
    }
}
