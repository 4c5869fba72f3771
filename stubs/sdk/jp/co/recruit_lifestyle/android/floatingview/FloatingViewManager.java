package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement of FloatingView: puts a view in its own window over other apps, at the
 * right edge of the screen. A drag moves it and, on release, it sticks to the nearer side edge; a
 * tap is a click on the view. With the trash enabled, a drop in the bottom fifth of the screen
 * removes it and tells the listener.
 */
public class FloatingViewManager {

    public static class Options {
        /**
         * 1.0f: a circle, the view's own shape
         */
        public float shape = 1.0f;
        /**
         * how far the view may stick out past the screen's side edge, in px
         */
        public int overMargin = 0;
    }

    private final Context mContext;
    private final FloatingViewListener mListener;
    private final WindowManager mWindowManager;
    private boolean mTrashViewEnabled = true;
    private final List<View> mViews = new ArrayList<View>();

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mListener = listener;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setTrashViewEnabled(boolean enabled) {
        mTrashViewEnabled = enabled;
    }

    public void addViewToWindow(final View view, final Options options) {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        params.x = metrics.widthPixels - view.getMeasuredWidth() + options.overMargin;
        params.y = metrics.heightPixels / 2;
        final int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        view.setOnTouchListener(new View.OnTouchListener() {
            private float mDownX, mDownY;
            private int mStartX, mStartY;
            private boolean mDragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        mStartX = params.x;
                        mStartY = params.y;
                        mDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - mDownX;
                        float dy = event.getRawY() - mDownY;
                        if (!mDragging && Math.hypot(dx, dy) > touchSlop) {
                            mDragging = true;
                        }
                        if (mDragging) {
                            params.x = mStartX + (int) dx;
                            params.y = mStartY + (int) dy;
                            mWindowManager.updateViewLayout(v, params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!mDragging) {
                            v.performClick();
                        } else if (mTrashViewEnabled && event.getRawY() > metrics.heightPixels * 4 / 5) {
                            mWindowManager.removeView(v);
                            mViews.remove(v);
                            mListener.onFinishFloatingView();
                        } else {
                            params.x = params.x + v.getWidth() / 2 < metrics.widthPixels / 2
                                    ? -options.overMargin
                                    : metrics.widthPixels - v.getWidth() + options.overMargin;
                            mWindowManager.updateViewLayout(v, params);
                        }
                        break;
                }
                return true;
            }
        });
        mWindowManager.addView(view, params);
        mViews.add(view);
    }

    /** Takes every view this manager added off the window, without telling the listener. */
    public void removeAllViewToWindow() {
        for (View view : mViews) {
            mWindowManager.removeViewImmediate(view);
        }
        mViews.clear();
    }
}
