/*
 * Draws a ring whose arc and centred percentage follow the progress value set by setProgress. Each
 * call repaints the ring. Its size is derived in onDraw from the smaller side of the view.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.seldevan.common.R;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), the percentage written in
 * its middle.
 */
public final class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 80dp square unless the layout gives a size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and −5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        // The stroke sits centred on the radius, so size / 2 − stroke leaves half a stroke of
        // margin. With size 240: stroke 20, r 100, and the outer edge lies at 110 from the centre.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.gray_bg_light));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(getResources().getColor(R.color.app_style));
        // Angle −90 is the top. A progress of 25 sweeps 90°, a quarter of the ring clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this moves the baseline down by half the text height and centres
        // the digits vertically.
        canvas.drawText(progress + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
