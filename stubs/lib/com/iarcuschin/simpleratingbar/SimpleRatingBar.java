// Stand-in for the SimpleRatingBar library (not served by a registry): five stars drawn as filled
// or empty circles; a touch sets the rating and tells the listener.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private OnRatingBarChangeListener listener;

    /**
     * The attrs go only to View; the library's own attributes, such as number of stars and
     * colours, are ignored, so every bar has five stars in these colours.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(Color.parseColor("#f5a623"));
        empty.setColor(Color.parseColor("#cccccc"));
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
        if (listener != null) listener.onRatingChanged(this, this.rating, false);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        float radius = Math.min(cell, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < STARS; i++) {
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, i < Math.round(rating) ? filled : empty);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The rating is a whole star from the touch's column: on a 100 px bar, x = 41 gives
            // ceil(41 / 20) = 3, and x = 0 clamps to 1.
            rating = Math.max(1, Math.min(STARS, (int) Math.ceil(event.getX() / (getWidth() / (float) STARS))));
            invalidate();
            if (listener != null) listener.onRatingChanged(this, rating, true);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
