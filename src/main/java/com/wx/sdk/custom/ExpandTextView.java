/*
 * Makes its parent pass touches from a larger area to this TextView through a TouchDelegate. By
 * default the area is 30 px more above and below the text and unchanged at the sides. onLayout
 * rebuilds the delegate only when the view's bounds change.
 */
package com.wx.sdk.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

/**
 * 用于修改控件点击范围的TextView
 */
@SuppressLint("AppCompatCustomView")
public class ExpandTextView extends TextView {

    //扩大点击范围
    private final int zeroInset = 0;
    private int extendBottom = 30;
    private int extendLeft = zeroInset;
    private int extendRight = zeroInset;
    private int extendTop = 30;

    // 记录上一次的位置信息
    private int lastLeft = -1;
    /**
     * These start at -1 so the first layout always installs a delegate.
     */
    private int lastRight = -1;
    private int lastBottom = -1;
    private int lastTop = -1;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds are in the parent's coordinates, which the delegate rect needs. For bounds
        // (10,50,110,90) the touch area becomes (10,20,110,120). Setting it replaces any other
        // delegate the parent had.
        if (left != lastLeft || top != lastTop || right != lastRight || bottom != lastBottom) {
            lastLeft = left;
            lastTop = top;
            lastRight = right;
            lastBottom = bottom;
            // 这里需要给父控件设置TouchDelegate
            ((View) getParent()).setTouchDelegate(new TouchDelegate(
                    new Rect(left - extendLeft, top - extendTop, right + extendRight, bottom + extendBottom),
                    this));
        }
    }


}
