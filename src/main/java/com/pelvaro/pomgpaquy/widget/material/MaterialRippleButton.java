/*
 * Button that paints a rectangle in the ripple_pressed color over its content while pressed, and
 * forces a redraw on each change of its drawable state so the shade appears and disappears with
 * the touch.
 */
package com.pelvaro.pomgpaquy.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvaro.pomgpaquy.R;

/**
 * Clickable Button that shades itself while pressed.
 */
public class MaterialRippleButton extends Button {

    private final Paint pressPaint = new Paint();

    public MaterialRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        pressPaint.setColor(context.getResources().getColor(R.color.ripple_pressed));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Press changes reach the view as drawable-state changes; without invalidate, onDraw might
        // not run and the shade could lag.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) {
            // The scroll offsets are added so the rectangle covers the visible area even when the
            // content is scrolled.
            canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + getWidth(),
                    getScrollY() + getHeight(), pressPaint);
        }
    }
}
