/*
 * Draws a small stroked icon in one of two shapes and morphs it between a resting pose and an
 * alternate pose on click. The constructor reads the shape type. init then sets up the paint,
 * fills the endpoint fields with initParams and builds a pair of animations with initAnimation.
 * Each animation's applyTransformation rewrites the shared endpoint and arc fields in dp and
 * invalidates, and onDraw converts them to pixels every frame. A click reports the current status
 * to the listener, flips status and plays the animation for the new status.
 */
package com.telbenix.wec.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Transformation;

import com.telbenix.wec.R;

public class TransitionView extends View implements View.OnClickListener{

    /**
     * Shape codes matched against the transitionType attribute; onDraw, initParams and
     * initAnimation each branch on them.
     */
    private final int TYPE_ADD = 1;
    private final int TYPE_MORE = 2;

    /**
     * Public status values for setStatus; ON is the pose animOn ends in, OFF the resting pose.
     */
    public static final int ON = 0;
    public static final int OFF = 1;

    public TransitionView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TransitionView, defStyleAttr, 0);

        // Field initializers have already set type to TYPE_ADD, but an inflated view without the
        // attribute falls back to TYPE_MORE; only the one-argument constructor keeps TYPE_ADD.
        type = a.getInt(R.styleable.TransitionView_transitionType, TYPE_MORE);

        // init must come after type is read, because initParams and initAnimation pick their
        // geometry and animations from it.
        init();

        a.recycle();
    }

    public TransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TransitionView(Context context) {
        super(context);
        init();

    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Width is in dp and dip2px rounds it, e.g. 1.3dp at density 2 gives 3 px.
        paint.setStrokeWidth(dip2px(1.3f));
        paint.setColor(Color.WHITE);

        initParams();

        initAnimation();

        setOnClickListener(this);

    }

    private Paint paint;

    /**
     * Coordinates are held in dp and converted point by point here, so the animations only update
     * fields and call invalidate.
     */
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (type==TYPE_MORE) {
            Path path_1 = new Path();
            path_1.moveTo(dip2px(startPointX_1), dip2px(startPointY_1));
            path_1.lineTo(dip2px(endPointX_1), dip2px(endPointY_1));
            canvas.drawPath(path_1, paint);

            Path path_2 = new Path();
            path_2.moveTo(dip2px(startPointX_2), dip2px(startPointY_2));
            path_2.lineTo(dip2px(endPointX_2), dip2px(endPointY_2));
            canvas.drawPath(path_2, paint);

            Path path_3 = new Path();
            path_3.moveTo(dip2px(startPointX_3), dip2px(startPointY_3));
            path_3.lineTo(dip2px(endPointX_3), dip2px(endPointY_3));
            canvas.drawPath(path_3, paint);

            // The arc's box spans 1 to 23 dp; its sweep endDegress starts at 0 and the animations
            // drive it toward -360, drawing counterclockwise from the 3 o'clock position.
            canvas.drawArc(new RectF(dip2px(1), dip2px(1), dip2px(23),
                    dip2px(23)), startDegress, endDegress, false, paint);
        }

        if (type==TYPE_ADD) {
            Path path_1 = new Path();
            path_1.moveTo(dip2px(startPointX_2), dip2px(startPointY_2));
            path_1.lineTo(dip2px(endPointX_2), dip2px(endPointY_2));
            canvas.drawPath(path_1, paint);

            Path path_2 = new Path();
            path_2.moveTo(dip2px(startPointX_1), dip2px(startPointY_1));
            path_2.lineTo(dip2px(endPointX_1), dip2px(endPointY_1));
            canvas.drawPath(path_2, paint);
        }

    }

    /**
     * Endpoints of up to three segments in dp, rewritten frame by frame by the animations.
     */
    private float startPointX_1;
    private float startPointY_1;
    private float endPointX_1;
    private float endPointY_1;

    private float startPointX_2;
    private float startPointY_2;
    private float endPointX_2;
    private float endPointY_2;

    private float startPointX_3;
    private float startPointY_3;
    private float endPointX_3;
    private float endPointY_3;

    /**
     * Three-bar geometry: bar length 12, the right edge 23 the middle bar is capped at, the full
     * -360 sweep and the bars' rest x range 6 to 18.
     */
    private float strokeLength;

    private float rightBorder;

    private float circleDegress;

    private float strokeLeftBorder;

    private float strokeRightBorder;

    private float startDegress = 0;
    private float endDegress = 0;

    //圆---------
    private float radius = 8;
    private float start = 10;
    /**
     * Evaluates to 18 because start and radius are initialized above it, so the plus spans 10 to
     * 26 on both axes.
     */
    private float center = start + radius;

    /**
     * Sets the resting pose for the current type; any other type leaves all endpoints at zero.
     */
    private void initParams() {

        switch (type) {
        case TYPE_ADD:
            // Segment 1 is vertical from (18,10) to (18,26), segment 2 horizontal from (10,18) to
            // (26,18).
            startPointX_1 = start + radius;
            startPointY_1 = start;
            endPointX_1 = startPointX_1;
            endPointY_1 = start + radius * 2;

            startPointX_2 = start;
            startPointY_2 = start + radius;
            endPointX_2 = start + radius * 2;
            endPointY_2 = startPointY_2;
            break;
        case TYPE_MORE:

            // Three horizontal bars from x 6 to 18 at y 7, 12 and 17.
            startPointX_1 = 6;
            startPointY_1 = 7;
            endPointX_1 = 18;
            endPointY_1 = 7;

            startPointX_2 = 6;
            startPointY_2 = 12;
            endPointX_2 = 18;
            endPointY_2 = 12;

            startPointX_3 = 6;
            startPointY_3 = 17;
            endPointX_3 = 18;
            endPointY_3 = 17;

            strokeLength = 12;

            rightBorder = 23;

            circleDegress = -360;

            strokeLeftBorder = 6;
            strokeRightBorder = 18;
            break;

        default:
            break;
        }
    }
    /**
     * Plays the animation leading to the new status, so ON becomes OFF with animOff.
     */
    public void startCustomAnimation() {
        switch (status) {
        case ON:
            status = OFF;
            startAnimation(animOff);
            break;

        case OFF:
            status = ON;
            startAnimation(animOn);
            break;
        }
    }


    private Animation animOn;
    private Animation animOff;

    /**
     * Each animation writes the shared fields directly instead of using the Transformation.
     */
    public void initAnimation() {


        switch (type) {
        case TYPE_ADD:

            animOn = new Animation() {

                protected void applyTransformation(float
                        interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);

                    // 5.65684 is about 8 / sqrt(2), the 45 degree offset on the circle
                    startPointX_2 = start + (radius + 5.65684f) *
                            interpolatedTime;
                    // Both endpoints stay on the circle of radius 8 around (18,18). At t=1, x is
                    // 23.657, so y is 18+sqrt(64-32)=23.657 and the mirrored end is
                    // (12.343,12.343): the arm has turned 45 degrees. At t=0 it gives (10,18), the
                    // rest pose.
                    startPointY_2 = circle_formulate(startPointX_2);
                    // The end is the start reflected through the centre, so the segment always
                    // passes through (18,18).
                    endPointX_2 = 2 * center - startPointX_2;
                    endPointY_2 = 2 * center - startPointY_2;

                    // The vertical arm's start moves from x 18 to 12.343, landing at
                    // (12.343,23.657), so the plus becomes an X.
                    startPointX_1 = center - 5.65684f * interpolatedTime;
                    startPointY_1 = circle_formulate(startPointX_1);
                    endPointX_1 = 2 * center - startPointX_1;
                    endPointY_1 = 2 * center - startPointY_1;

                    invalidate();
                }
            };

            animOff = new Animation() {

                @Override
                protected void applyTransformation(float
                        interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);

                    // Same path as animOn with t replaced by 1 - t, turning the X back into the
                    // plus.
                    startPointX_2 = start + (radius + 5.65684f) * (1-
                            interpolatedTime);
                    startPointY_2 = circle_formulate(startPointX_2);
                    endPointX_2 = 2 * center - startPointX_2;
                    endPointY_2 = 2 * center - startPointY_2;

                    startPointX_1 = center - (1-
                            interpolatedTime) * 5.65684f;
                    startPointY_1 = circle_formulate(startPointX_1);
                    endPointX_1 = 2 * center - startPointX_1;
                    endPointY_1 = 2 * center - startPointY_1;

                    invalidate();
                }

            };

            animOn.setDuration(500);
            animOff.setDuration(500);

            // This curve dips below 0 and overshoots 1, so points briefly pass their rest and end
            // values; circle_formulate handles points that leave the circle.
            animOn.setInterpolator(new AnticipateOvershootInterpolator());
            animOff.setInterpolator(new AnticipateOvershootInterpolator());

            break;
        case TYPE_MORE:

            animOn = new Animation() {

                protected void applyTransformation(float
                        interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);

                    // The middle bar slides right: start goes 6 to 23 and end 18 to 30, both
                    // capped at 23, so at t=1 it collapses to a point at x 23.
                    startPointX_2 = strokeLeftBorder + (strokeLength +
                            5) * interpolatedTime;
                    startPointX_2 = startPointX_2>= rightBorder ?
                            rightBorder : startPointX_2;

                    endPointX_2 = strokeRightBorder + strokeLength *
                            interpolatedTime;
                    endPointX_2 = endPointX_2>= rightBorder ?
                            rightBorder : endPointX_2;

                    // The circle starts after 30% of the interpolated time; 1.43 is about 1/0.7,
                    // so at t=1 the sweep is -360 * 0.7 * 1.43, about -360. Below 0.3 the sweep
                    // keeps its previous value.
                    if (interpolatedTime>= 0.30) {
                        endDegress = circleDegress * (interpolatedTime
                                - 0.3f) * 1.43f;
                    }

                    // The top bar's right end drops from y 7 to 17 and the bottom bar's rises from
                    // 17 to 7, crossing them into an X at (12,12).
                    float hdip = 10;
                    endPointY_1 = 7 + hdip * interpolatedTime * 1;
                    endPointY_3 = 17 - hdip * interpolatedTime * 1;

                    invalidate();
                }

            };

            animOff = new Animation() {

                @Override
                protected void applyTransformation(float
                        interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);

                    // The middle bar moves only in the second half: just past 0.5 its start is 23,
                    // and at t=1 it is 23 - 17 = 6.
                    if (interpolatedTime>0.5) {
                        startPointX_2 = (rightBorder) - (strokeLength +
                                5) * (interpolatedTime - 0.5f) * 2;

                        // End trails start by 12 but is held within 18..23, so at t=1 the bar is 6
                        // to 18 again.
                        endPointX_2 = startPointX_2 + strokeLength;
                        endPointX_2 = endPointX_2>= rightBorder ?
                                rightBorder : endPointX_2;
                        endPointX_2 = endPointX_2<= strokeRightBorder ?
                                strokeRightBorder : endPointX_2;
                    }

                    // Sweep shrinks from -360 to 0; overshoot past t=1 would make it positive, so
                    // it is capped at 0.
                    endDegress = circleDegress * (1 - interpolatedTime);
                    endDegress = endDegress>= 0 ? 0 : endDegress;
                    float hdip = 10;
                    // Reverse of animOn: the bottom bar's end goes 7 to 17 and the top bar's 17 to
                    // 7.
                    endPointY_3 = 7 + hdip * interpolatedTime * 1;
                    endPointY_1 = 17 - hdip * interpolatedTime * 1;

                    invalidate();
                }

            };

            animOn.setDuration(750);
            animOff.setDuration(750);

            animOn.setInterpolator(new AnticipateOvershootInterpolator());
            animOff.setInterpolator(new AnticipateOvershootInterpolator());

            break;

        default:
            break;
        }

        // The pose lives in fields, so the last frame's shape stays drawn after the animation ends
        // regardless of fill-after.
        animOn.setFillAfter(false);
        animOff.setFillAfter(false);
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    public interface OnStatusChangeListener{
        public void onChange(boolean b);
    }

    private OnStatusChangeListener listener = null;

    @Override
    public void onClick(View v) {
        // Without a listener the click returns early, with no toggle or animation.
        if (listener == null) {
            return;
        }else {
            if (status == ON) {
                listener.onChange(true);
            }
            if(status == OFF){
                listener.onChange(false);
            }
            // The listener received the status from before this flip.
            startCustomAnimation();
        }

    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener){
        this.listener = listener;
    }

    private int type = TYPE_ADD;//绘制形状；
    private int status = OFF;//当前状态值

    /**
     * Plays the matching animation even if status is unchanged; other values are stored but play
     * nothing.
     */
    public void setStatus(int st){
        this.status = st;
        switch (st) {
        case OFF:
            startAnimation(animOff);
            break;

        case ON:
            startAnimation(animOn);
            break;
        }
    }


    /**
     * Returns the y below the centre on the circle of radius 8 around (18,18). x above 26 is
     * reflected (27 becomes 25), and a negative radicand, as when x falls below 10, is clamped to
     * 0 so the point sits at y 18.
     */
    private float circle_formulate(float x) {
        if (x > 26)
            x = 52 - x;
        float y = radius * radius - (x - center) * (x - center);
        y = y < 0 ? 0 : y;
        y = (float) Math.sqrt(y);
        return y + center;
    }
}
