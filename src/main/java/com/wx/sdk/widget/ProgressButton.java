package com.wx.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Download button that fills from the left with the download progress, behind its text.
 */
@SuppressLint("AppCompatCustomView")
public class ProgressButton extends Button {

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.argb(80, 0, 0, 0));
    }

    /**
     * @param progress 0..100; 0 clears the fill
     */
    public void setProgress(int progress) {
        // Not clamped; values of 0 or below draw no fill.
        this.progress = progress;
        // Main thread only; use postInvalidate from other threads.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            // Rounded as the button's background (6dp corners).
            float radius = 6 * getResources().getDisplayMetrics().density;
            // 100f forces float math: width 300 and progress 45 give 135 px, where int division
            // progress / 100 would give 0. This overload needs API 21.
            canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, getHeight(), radius, radius, progressPaint);
        }
        // Drawn after the fill so the text stays on top.
        super.onDraw(canvas);
    }
}
