/*
 * Base for lists whose pages come from one server request each. A subclass builds the request for
 * the given limit and skip in getCXRequest, and loadData runs it, appends any returned items to
 * the shared data list, then ends the refresh.
 */
package com.telbenix.wec.ui.fragment.list;

import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.utils.LogUtils;

import java.util.List;

public abstract class RequestListFragment<T> extends ListFragment<T> {

    @Override
    public void loadData(int limit, int skip, List<T> data) {
        CXRequestBase<List<T>> request = getCXRequest(limit, skip);
        CXRM.get().execute(request, new CXRequestListener<List<T>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<T> result) {

                if (result != null && result.size() > 0) {
                    getDatas().addAll(result);
                } else {
                    // A null or empty page adds nothing, and only while loading more is the user
                    // told there is nothing left.
                    if (isLoadingMore()) {
                        showToast("没有更多内容可以加载");
                    }
                }

                refreshSuccess();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorNo, String errorMsg) {
                refreshFailed();
                LogUtils.d("RequestListFragment", "onFailure : errorNo, " + errorMsg);
            }
        });
    }

    /**
     * Called once per loadData, and its request must yield a list of T.
     */
    protected abstract CXRequestBase<List<T>> getCXRequest(int limit, int skip);

}
