/*
 * Lets the user of PullDownToRefreshLayout approve each released pull and start the actual reload.
 */
package com.telbenix.wec.ui.customview.pulltorefresh.pulldowntorefresh;

import android.view.View;

/**
 * 下拉刷新的数据处理：是否允许刷新，以及开始刷新（完成后须调用parent.refreshComplete()）
 */
public interface PullRefreshDataHandler {

    boolean checkCanDoRefresh(PullDownToRefreshLayout parent, View header, View content);

    /**
     * Called after the UI handlers' onUIRefreshBegin.
     */
    void onRefreshBegin(PullDownToRefreshLayout parent);
}
