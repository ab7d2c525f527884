/*
 * Draws ruled lines behind the text on each draw, then lets the normal EditText draw its text over
 * them.
 */
package com.sylanex.hvi.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that looks like lined paper: a thin line under every text line, also below the text
 * down to the bottom of the view.
 */
public class LineEdittext extends AppCompatEditText {

    private final Paint paint = new Paint();

    public LineEdittext(Context context) {
        super(context);
        init();
    }

    public LineEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // Translucent black, with 0x55 alpha.
        paint.setColor(0x55000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // Before layout there are no line bounds, and a zero height would divide by zero below.
        if (lineHeight <= 0 || getLayout() == null) {
            super.onDraw(canvas);
            return;
        }
        // For example, a height of 400 with padding 20 and 20 and a line height of 60 gives 6
        // lines, or more when the text is longer.
        int lines = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight() + getScrollX();
        int baseline = getLineBounds(0, null);
        for (int i = 0; i < lines; i++) {
            // The line sits two whole stroke widths below each baseline; a density of 2.625
            // truncates to 2 and gives 4 px.
            int y = baseline + i * lineHeight + (int) paint.getStrokeWidth() * 2;
            canvas.drawLine(left + getScrollX(), y, right, y, paint);
        }
        // Called after the lines are drawn, so the text appears on top of them.
        super.onDraw(canvas);
    }
}
