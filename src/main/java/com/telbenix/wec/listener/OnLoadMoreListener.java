/*
 * Callback asked to load the next page when a list is pulled up.
 */
package com.telbenix.wec.listener;

/**
 * 上拉加载更多监听器
 */

public interface OnLoadMoreListener {
    void onLoadMore();
}
