/*
 * Callbacks reporting drags as deltas, flings with start point and velocities, and scaling about a
 * focus point.
 */
package com.telbenix.wec.ui.customview.chat.photoview.gestures;

/**
 * 用于进行回调的手势操作监听器
 */
public interface OnGestureListener {

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);

}
