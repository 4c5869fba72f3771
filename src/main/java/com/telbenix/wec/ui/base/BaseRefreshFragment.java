/*
 * Keeps state that outlives the view. The adapter and header view are held in fields, so when
 * onCreateView runs again they are attached to the new ListView instead of being rebuilt, and the
 * first load is started only while no adapter has been set. The subclass's initRefreshView must
 * call the id setters before anything is inflated, and its load methods report back through
 * setmBaseAdapter, setRefreshingComplete and setCanLoadMore.
 */
package com.telbenix.wec.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

/**
 * 下拉刷新、上拉加载的列表基类。子类在initRefreshView里给出布局、刷新布局（SwipeRefreshLayout）
 * 和ListView的id。下拉调用onRefreshData，滑到底部停下时调用onLoadMoreData，第一次创建视图时
 * 调用updateListData(true)开始首次加载。
 */
public abstract class BaseRefreshFragment extends BaseFragment {

    protected ListView mListView;
    protected View mHeaderView;
    protected AQuery mAQuery;
    protected boolean canLoadMore = true;

    private int layout_id;
    private int refresh_layout_id;
    private int listview_id;
    private boolean mEnablePull = true;
    private SwipeRefreshLayout mRefreshLayout;
    private BaseAdapter mBaseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initRefreshView runs on every view creation, because the three ids it sets are read
        // right below; an id never set stays 0.
        initRefreshView();
        View root = inflater.inflate(layout_id, container, false);
        mAQuery = new AQuery(root);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(refresh_layout_id);
        // setmEnablePull may have been called before any layout existed, so the stored value is
        // applied to each new layout.
        mRefreshLayout.setEnabled(mEnablePull);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });

        ListView oldListView = mListView;
        mListView = (ListView) root.findViewById(listview_id);
        if (mHeaderView != null) {
            // 视图重建时头部还挂在旧的ListView上
            if (oldListView != null) {
                oldListView.removeHeaderView(mHeaderView);
            }
            mListView.addHeaderView(mHeaderView);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickItem(position, view);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 有数据且停在最后一行时加载下一页
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > mListView.getHeaderViewsCount()
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    // Counts include header rows: with one header and 10 items getCount is 11, so
                    // the list must hold more than its headers, and the last visible position must
                    // reach 10. Each idle stop at the bottom calls onLoadMoreData again, and the
                    // subclass decides whether to fetch.
                    onLoadMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        if (mBaseAdapter == null) {
            // 首次加载；加载时子类通过setmBaseAdapter交出适配器
            updateListData(true);
        } else {
            // A re-created view reuses the existing adapter and its data without reloading.
            mListView.setAdapter(mBaseAdapter);
        }
        return root;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * 作为ListView的头部显示，点击位置因此比数据下标多1
     */
    public void setHeaderView(View headerView) {
        // Stored so onCreateView can attach it again after the view is rebuilt; if the list
        // already exists, it is added at once.
        mHeaderView = headerView;
        if (mListView != null) {
            mListView.addHeaderView(headerView);
        }
    }

    public void setLayout_id(int layout_id) {
        this.layout_id = layout_id;
    }

    public void setRefresh_layout_id(int refresh_layout_id) {
        this.refresh_layout_id = refresh_layout_id;
    }

    public void setListview_id(int listview_id) {
        this.listview_id = listview_id;
    }

    public void setmEnablePull(boolean enablePull) {
        this.mEnablePull = enablePull;
        // Applied at once when a layout exists; otherwise the next onCreateView applies it.
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnabled(enablePull);
        }
    }

    /**
     * 结束下拉刷新的转圈
     */
    public void setRefreshingComplete() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    public BaseAdapter getmBaseAdapter() {
        return mBaseAdapter;
    }

    public void setmBaseAdapter(BaseAdapter adapter) {
        // Stored even when no list exists yet, so the next onCreateView attaches it instead of
        // loading again.
        mBaseAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    /**
     * 设置布局id、刷新布局id、ListView的id和是否可下拉
     */
    protected abstract void initRefreshView();

    /**
     * showProgress is true for the load started from onCreateView.
     */
    protected abstract void updateListData(boolean showProgress);

    protected abstract void onRefreshData();

    protected abstract void onLoadMoreData();

    /**
     * position是ListView的位置，含头部
     */
    protected abstract void clickItem(int position, View view);
}
