/*
 * Draws the current percentage as text just behind the leading edge of the progress, on top of the
 * standard horizontal bar, with the maximum fixed at 100.
 */
package com.dalrafen.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dalrafen.sdk.util.ScreenUtils;

/**
 * 水平进度条（0-100），在进度的前端显示百分比
 */
public class FloatTextProgressBar extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();

    public FloatTextProgressBar(Context context) {
        this(context, null);
    }

    public FloatTextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public FloatTextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(100);
        // Text size is 12 dp converted to pixels.
        mPaint.setTextSize(ScreenUtils.dp2px(context, 12));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getProgress() + "%";
        mPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        // Example: width 400 and progress 50 of 100 give tip 200, so "50%" 30 px wide starts at x
        // 170; near zero, Math.max keeps the text from starting left of the view.
        float tip = getWidth() * getProgress() / (float) getMax();
        float x = Math.max(0, tip - mTextBounds.width());
        // The baseline at (height + text height) / 2 centres the text box vertically: height 40
        // and text height 12 give y 26.
        float y = (getHeight() + mTextBounds.height()) / 2f;
        canvas.drawText(text, x, y, mPaint);
    }
}
