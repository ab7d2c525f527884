// Stand-in for the ImageBadgeView library (ru.nikartm.support), written for this project: an image view that draws a count badge over its top end corner.
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A red filled circle with the value (99+ above 99) when the value is above 0; nothing otherwise. */
public class ImageBadgeView extends AppCompatImageView {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBadgeValue;

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The AttributeSet only reaches the image view. Badge attributes the library reads from
        // XML, such as badge colour, text size or maximum value, are ignored in this stub. The
        // colours stay fixed at red and white, and the value can only be set through
        // setBadgeValue.
        super(context, attrs, defStyleAttr);
        mCirclePaint.setColor(Color.RED);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setBadgeValue(int value) {
        mBadgeValue = Math.max(value, 0);
        setContentDescription(mBadgeValue > 0 ? String.valueOf(mBadgeValue) : null);
        invalidate();
    }

    public int getBadgeValue() {
        return mBadgeValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeValue <= 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        if (radius <= 0) {
            return;
        }
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float cx = rtl ? radius : getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        String text = mBadgeValue > 99 ? "99+" : String.valueOf(mBadgeValue);
        mTextPaint.setTextSize(radius * (text.length() > 2 ? 0.8f : 1.1f));
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, cx, baseline, mTextPaint);
    }
}
