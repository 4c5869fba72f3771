/*
 * Base for pull-to-refresh lists backed by a BaseArrayListAdapter. It manages the whole load
 * cycle: a refresh clears the data and calls loadData, and load-more calls loadData again with
 * skip equal to the current count. A subclass's loadData must end every load with refreshSuccess
 * or refreshFailed. The isRefreshing flag blocks overlapping loads until one of those two calls
 * clears it. Both calls also switch the empty, failure or login tip and hide the loading bar.
 */
package com.telbenix.wec.ui.fragment.list;

import android.os.Handler;
import android.view.View;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.BaseArrayListAdapter;
import com.telbenix.wec.app.App;
import com.telbenix.wec.ui.activity.LoginActivity;
import com.telbenix.wec.ui.base.BaseActivity;
import com.telbenix.wec.ui.base.BaseRefreshFragment;
import com.telbenix.wec.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public abstract  class ListFragment<T> extends BaseRefreshFragment {

    /**
     * The adapter owns the item list; getDatas and getItem read from it directly.
     */
    private BaseArrayListAdapter<T> mListAdapter;
    /**
     * Set when a load starts and cleared by refreshSuccess or refreshFailed. While it is set,
     * further loadData calls return at once.
     */
    private boolean isRefreshing = false;
    /**
     * True only during a load-more, so subclasses can show "no more content" instead of an empty
     * result.
     */
    private boolean isLoadingMore = false;
    private String emptyText = "结果空空如也";
    private int emptyImageResId = R.drawable.empty_default;
    private String failedText = "您的网络好像不太好哦";

    public ListFragment() {
    }

    /**
     * Has an effect only if the list view already exists; otherwise the call does nothing.
     */
    public void setPauseLoadImageOnScroll(boolean pauseOnScroll, boolean pauseOnFling) {

        if (mListView != null) {
            PauseOnScrollListener listener = new PauseOnScrollListener(
                    ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
            mListView.setOnScrollListener(listener);
        }
    }

    /**
     * Gives the adapter a non-null data list, so later getDatas().clear() and addAll calls never
     * start from null.
     */
    public void setAdapter(BaseArrayListAdapter<T> adapter) {
        if (adapter.getDatas() == null) {
            adapter.setDatas(new ArrayList<T>());
        }
        mListAdapter = adapter;
    }

    public BaseArrayListAdapter<T> getAdapter() {
        return mListAdapter;
    }

    /**
     * Binds the shared pull-list layout and its refresh and list view ids, and turns on
     * pull-to-refresh.
     */
    @Override
    protected void initRefreshView() {
        setLayout_id(R.layout.fragment_pull_list);
        setRefresh_layout_id(R.id.pulllist_pullrefreshlayout);
        setListview_id(R.id.pulllist_lv);
        setmEnablePull(true);
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public int getEmptyImageResId() {
        return emptyImageResId;
    }

    public void setEmptyImageResId(int resId) {
        emptyImageResId = resId;
    }

    public void setFailedText(String failedText) {
        this.failedText = failedText;
    }

    public String getFailedText() {
        return failedText;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * 刷新成功后调用该方法
     */
    public void refreshSuccess() {
        refreshSuccess(false, true);
    }

    public void refreshSuccess(boolean loginCheck, boolean refreshComplete) {
        refreshSuccess(loginCheck, refreshComplete, true);
    }

    /**
     * Clears the busy flag, then chooses the tip. With loginCheck set and the user logged out, it
     * shows a tappable login prompt. With items present it hides the tip. With no items it shows
     * the empty text and image, but only if isShowTips is true. Errors in the tip views are logged
     * and do not stop the rest.
     */
    public void refreshSuccess(boolean loginCheck, boolean refreshComplete, boolean isShowTips) {
        isRefreshing = false;
        try {
            if (loginCheck && !App.hasLogin()) {
                mAQuery.id(R.id.pulllist_rl_empty_tips).visible().clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).redirectToActivity(getActivity(), LoginActivity.class);
                        }
                    }
                });
                mAQuery.id(R.id.pulllist_tv_empty_tips).visible().text("点击登录直播易");
                mAQuery.id(R.id.pulllist_iv_empty_tips).visible().image(R.drawable.empty_user);
            } else {
                // 数据为空
                if (getAdapter().getCount() != 0) {
                    mAQuery.id(R.id.pulllist_rl_empty_tips).gone();
                } else {
                    if (isShowTips) {
                        mAQuery.id(R.id.pulllist_rl_empty_tips).visible();
                        mAQuery.id(R.id.pulllist_tv_empty_tips).visible().getTextView().setText(getEmptyText());
                        mAQuery.id(R.id.pulllist_iv_empty_tips).visible().getImageView().setImageResource(getEmptyImageResId());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

        // 隐藏刷新状态
        hideLoadingBar();
        // Runs after the tips, so the list redraws with the data the caller just added.
        getAdapter().notifyDataSetChanged();
        isLoadingMore = false;

        // Callers pass false to leave the pull-to-refresh indicator running.
        if (refreshComplete) {
            super.setRefreshingComplete();
        }

    }

    /**
     * 刷新失败时调用此方法
     */
    public void refreshFailed() {
        // The busy flag is cleared even when the fragment is detached. All view updates below are
        // skipped in that case.
        isRefreshing = false;
        if (getActivity() != null) {
            if (getAdapter().getCount() != 0) {
                showToast("加载失败");
            } else {
                // With nothing to show, the tip becomes a retry button. A tap hides the text and
                // image and reloads with the progress bar showing.
                mAQuery.id(R.id.pulllist_rl_empty_tips).visible().clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AQuery(getView()).id(R.id.pulllist_tv_empty_tips).gone();
                        new AQuery(getView()).id(R.id.pulllist_iv_empty_tips).gone();
                        updateListData(true);
                    }
                });
                mAQuery.id(R.id.pulllist_tv_empty_tips).visible().text(getFailedText());
                mAQuery.id(R.id.pulllist_iv_empty_tips).visible().image(R.drawable.empty_fail);
            }
            isLoadingMore = false;
            super.setRefreshingComplete();
            hideLoadingBar();
        }
    }

    public void hideEmptyInfo() {
        new AQuery(getView()).id(R.id.pulllist_rl_empty_tips).gone();
    }

    /**
     * Index into the adapter's data; no bounds check is made here.
     */
    public T getItem(int position) {
        return getAdapter().getDatas().get(position);
    }

    /**
     * 只可调用，不可setDatas (可使用clear)
     */

    public List<T> getDatas() {
        List<T> mList = getAdapter().getDatas();
        if (mList == null) {
            BaseArrayListAdapter<T> adapter = getAdapter();
            mList = new ArrayList<T>();
            adapter.setDatas(mList);
        }
        return mList;
    }

    public void setDatas(List<T> datas) {
        getAdapter().setDatas(datas);
    }

    /**
     * 清空列表并刷新
     */
    public void clearListAndReload() {
        // Delegates to onRefreshData, which clears the data before reloading.
        onRefreshData();
    }

    @Override
    protected void updateListData(boolean showProgress) {

        if (showProgress)
            showLoadingBar();

        // A direct reload is never a load-more, so the flag is reset before loading.
        isLoadingMore = false;
        loadData();
    }

    @Override
    protected void onRefreshData() {
        isLoadingMore = false;
        if (getAdapter() != null) {
            // Clearing first makes the current count 0, so the reload asks for the first page
            // (skip 0).
            getAdapter().getDatas().clear();
            getAdapter().notifyDataSetInvalidated();
            getAdapter().notifyDataSetChanged();
        }
        updateListData(false);
    }

    @Override
    protected void onLoadMoreData() {
        // The flag is set even when paging is off. In that case refreshSuccess runs straight away
        // to stop the load-more indicator, and it clears the flag again.
        isLoadingMore = true;
        if (canLoadMore) {
            loadData();
        } else {
            refreshSuccess();
        }
    }

    /**
     * The adapter is handed to the base class the first time a load runs.
     */
    protected void loadData() {
        if (getmBaseAdapter() == null) {
            setmBaseAdapter(getAdapter());
        }

        if (isRefreshing) {
            return;
        }
        // The flag is set before the permission check. If the check fails, its posted
        // refreshSuccess clears the flag, so later loads are not blocked.
        isRefreshing = true;
        if (checkCanLoadData()) {
            // Pages are 30 items, and skip is the current count. For example, after two full pages
            // the count is 60, so the next request asks for 30 items starting at 60.
            loadData(30, getAdapter().getCount(), getAdapter().getDatas());
        }
    }

    protected abstract void loadData(int limit, int skip, List<T> data);

    public void showLoadingBar() {
        mAQuery.id(R.id.pulllist_rl_loading).visible();
    }

    public void hideLoadingBar() {
        mAQuery.id(R.id.pulllist_rl_loading).gone();
    }

    /**
     * Subclasses override this to block loading, for example when the user is not logged in.
     */
    protected boolean canLoadData() {
        return true;
    }

    private boolean checkCanLoadData() {
        boolean result = canLoadData();
        if (!result) {
            // Posted so that refreshSuccess runs after the current load call has returned. The
            // flag !App.hasLogin() shows the login prompt when logged out and the normal empty tip
            // otherwise.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshSuccess(!App.hasLogin(), true);
                }
            });
        }
        return result;
    }
}
