/*
 * Explanation screen that lists images whose URLs come from the server. fetchData shows a loading
 * overlay and requests the URL list; on success or failure it hides the overlay, refills
 * mStateImageUrls and notifies the adapter built on that list in setupViews. A failed or empty
 * response leaves the list empty. Tapping a row opens a full-screen image fragment with the whole
 * URL list and the tapped position, and back returns to the list.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.StatementAdapter;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.share.CXRExplanation;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.FullScreenImageFragment;

import java.util.ArrayList;
import java.util.List;

public class StatementActivity extends BasePageActivity {

    private AQuery mAQuery;
    private ListView mStatementListView;
    private RelativeLayout mLoadingRelativeLayout;
    /**
     * Created at declaration and only cleared and refilled, never reassigned, so the list object
     * passed to the adapter in setupViews is the one being updated.
     */
    private ArrayList<String> mStateImageUrls = new ArrayList<String>();
    private StatementAdapter mStatementAdapter;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_statement);
        mAQuery = new AQuery(this);
    }

    /**
     * Empties the URL list and notifies the adapter if one exists; no fallback URLs are added.
     */
    private void setDefaultImageUrls() {
        mStateImageUrls.clear();
        if (mStatementAdapter != null) {
            mStatementAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findViews() {
        mStatementListView = (ListView) findViewById(R.id.statement_lv);
        mLoadingRelativeLayout = (RelativeLayout) findViewById(R.id.statement_rl_loading);
    }

    /**
     * True for a null or zero-size list; used to send empty server responses down the clearing
     * path.
     */
    public boolean emptyList(List list){
        return (null == list || list.size() == 0) ? true : false;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mAQuery.id(R.id.titlebar_tv_title_name).text("说明");
        // clicked(this, "aq_back") makes AQuery call the public aq_back method by name, so
        // renaming it or changing its signature breaks the back button.
        mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
        mStatementAdapter = new StatementAdapter(this, mStateImageUrls);
        mStatementListView.setAdapter(mStatementAdapter);
    }

    @Override
    protected void setListener() {
        mStatementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Only positions inside the URL list open the viewer; taps beyond the data do
                // nothing.
                if (mStateImageUrls.size() > position && mStateImageUrls != null && mStateImageUrls.size() != 0) {
                    bundle.putStringArrayList("data_key", mStateImageUrls);
                    bundle.putInt("position_key", position);
                    FullScreenImageFragment fragment = new FullScreenImageFragment();
                    fragment.setArguments(bundle);
                    // addToBackStack lets back pop the viewer and show the list again; the
                    // fragment replaces whatever rl_parent holds.
                    getSupportFragmentManager().beginTransaction().addToBackStack(null)
                            .replace(R.id.rl_parent, fragment).commit();
                }
            }
        });
    }

    @Override
    protected void fetchData() {
        // The overlay is shown before the request, and both the success and the failure callbacks
        // hide it.
        mLoadingRelativeLayout.setVisibility(View.VISIBLE);
        // 向服务器请求
        CXRM.get().execute(new CXRExplanation(), new CXRequestListener<List<String>>() {
            @Override
            public void onSuccess(CXRequestBase requestBase, List<String> list) {
                mLoadingRelativeLayout.setVisibility(View.GONE);
                if (emptyList(list)) {
                    setDefaultImageUrls();
                } else {
                    mStateImageUrls.clear();
                    mStateImageUrls.addAll(list);
                    if (mStatementAdapter != null) {
                        mStatementAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(CXRequestBase requestBase, int errorCode, String failureInfo) {
                mLoadingRelativeLayout.setVisibility(View.GONE);
                setDefaultImageUrls();
            }
        });

    }

    @Override
    public void onEventUiThread(BaseEvent event) {

    }

    /**
     * Must stay public and take no arguments, since AQuery binds the back button to it by name.
     */
    public void aq_back() {
        finish();
    }
}
