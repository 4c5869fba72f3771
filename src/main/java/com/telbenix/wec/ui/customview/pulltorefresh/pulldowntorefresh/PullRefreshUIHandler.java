/*
 * Receives the visual stages of a pull from PullDownToRefreshLayout, for headers that animate.
 */
package com.telbenix.wec.ui.customview.pulltorefresh.pulldowntorefresh;

/**
 * 下拉刷新过程中的界面回调，顺序：Prepare → PositionChange… → RefreshBegin → RefreshComplete → Reset
 */
public interface PullRefreshUIHandler {

    void onUIReset(PullDownToRefreshLayout frame);

    void onUIRefreshPrepare(PullDownToRefreshLayout frame);

    void onUIRefreshBegin(PullDownToRefreshLayout frame);

    void onUIRefreshComplete(PullDownToRefreshLayout frame);

    /**
     * currentHeaderHeight receives the pull distance in px, and totalHeight receives the layout's
     * headerOffset.
     */
    void onUIPositionChange(PullDownToRefreshLayout frame, boolean isUnderTouch, float currentHeaderHeight, float totalHeight);
}
