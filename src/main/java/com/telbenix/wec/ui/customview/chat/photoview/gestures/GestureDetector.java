/*
 * Contract for a detector that consumes MotionEvents and reports gestures to an OnGestureListener.
 */
package com.telbenix.wec.ui.customview.chat.photoview.gestures;

import android.view.MotionEvent;

/**
 * 提供检测图像的手势事件接口
 */
public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);

	boolean isScaling();
}
