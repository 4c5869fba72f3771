/*
 * Draws a green round-capped check mark whose drawn length follows mProgress from 0 to 1.
 * startTickAnim drives that value with a 600ms ValueAnimator and redraws on every frame; before
 * any animation the mark is drawn complete.
 */
package com.telbenix.wec.ui.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对勾动画：startTickAnim后先画短边，再画长边
 */
public class SuccessTickView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 1 so a view that never animates shows the full tick.
     */
    private float mProgress = 1f;

    public SuccessTickView(Context context) {
        super(context);
        init();
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuccessTickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.parseColor("#A5DC86"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 4dp stroke, which is 8px at density 2.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void startTickAnim() {
        // Each call builds its own animator running from 0 to 1.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画在左侧的正方形区域内，不挡住居中的文字
        float s = Math.min(getWidth(), getHeight());
        // Centres the square vertically; in a 300×100 view s is 100, top is 0 and the tick spans x
        // 20 to 80.
        float top = (getHeight() - s) / 2;
        // 对勾的三个点：左、底、右上
        float x1 = s * 0.2f, y1 = top + s * 0.5f;
        float x2 = s * 0.42f, y2 = top + s * 0.72f;
        float x3 = s * 0.8f, y3 = top + s * 0.3f;
        // 前40%的进度画短边，其余画长边
        float shortPart = Math.min(mProgress / 0.4f, 1f);
        // At progress 0.2 shortPart is 0.5, so the short stroke reaches halfway from (x1, y1) to
        // (x2, y2).
        canvas.drawLine(x1, y1, x1 + (x2 - x1) * shortPart, y1 + (y2 - y1) * shortPart, mPaint);
        if (mProgress > 0.4f) {
            // Maps progress 0.4..1 onto 0..1; at 0.7 the long stroke is half drawn.
            float longPart = (mProgress - 0.4f) / 0.6f;
            canvas.drawLine(x2, y2, x2 + (x3 - x2) * longPart, y2 + (y3 - y2) * longPart, mPaint);
        }
    }
}
