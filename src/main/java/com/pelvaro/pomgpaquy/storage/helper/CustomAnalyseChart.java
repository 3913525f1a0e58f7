/*
 * Draws a ring of coloured arcs, one per angle in the list given to setChart, or a plain silver
 * ring when no data has been set. The ring's size comes from the view's size when its window gains
 * focus. onDraw starts the first arc at the top and lays each later arc after the previous one,
 * clockwise.
 */
package com.pelvaro.pomgpaquy.storage.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.util.DisplayUtils;

import java.util.List;

public class CustomAnalyseChart extends View {
    private List<Integer> colors;
    private int startAngle;
    private int viewWidth, viewHeight, radius, strokePadding;
    private Paint paint;
    private List<Integer> angles;
    private RectF rectF;

    public CustomAnalyseChart(Context context) {
        super(context);
        initPaint();
    }

    public CustomAnalyseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomAnalyseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Sets defaults shared by all constructors: a 200 dp square, a 16 dp anti-aliased stroke, a 10
     * dp inset, and a start angle of -90 degrees, which Canvas places at twelve o'clock.
     */
    private void initPaint() {
        viewWidth = DisplayUtils.dpToPx(200.0F);
        viewHeight = DisplayUtils.dpToPx(200.0F);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.silver));
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setStyle(Paint.Style.STROKE);//设置空心
        strokePadding = DisplayUtils.dpToPx(10.0F);
        startAngle = -90;
        paint.setStrokeWidth(DisplayUtils.dpToPx(16.0F));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            viewWidth = this.getWidth();
            viewHeight = this.getHeight();
            // The radius is half the shorter side so the ring fits; a 300 by 200 px view gets 100.
            if (viewWidth > viewHeight) {
                radius = viewHeight / 2;
            } else {
                radius = viewWidth / 2;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc box is inset by strokePadding on every side. The 16 dp stroke reaches 8 dp
        // either side of the arc line, so the 10 dp inset keeps it inside the box.
        rectF = new RectF(viewWidth / 2 - radius + strokePadding, viewHeight / 2 - radius + strokePadding,
                viewWidth / 2 + radius - strokePadding, viewHeight / 2 + radius - strokePadding);
        if (colors != null && angles != null) {
            for (int i = 0; i < angles.size(); i++) {
                // When there are fewer colours than angles, the extra arcs reuse the last colour
                // set.
                if (colors.size() > i) {
                    paint.setColor(colors.get(i));
                }
                canvas.drawArc(rectF, startAngle, angles.get(i), false, paint); // 绘制圆圈
                startAngle = startAngle + angles.get(i);
            }
        } else {
            canvas.drawArc(rectF, 0, 360, false, paint); // 绘制圆圈
        }
    }

    /**
     * Keeps references to both lists, not copies; invalidate schedules a redraw with them.
     */
    public void setChart(List<Integer> colors, List<Integer> angles) {
        this.colors = colors;
        this.angles = angles;
        invalidate();
    }
}
