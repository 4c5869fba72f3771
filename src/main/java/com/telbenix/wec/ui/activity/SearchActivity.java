/*
 * Search screen that switches between a keyword history list and a result container. Typing a
 * keyword and pressing the search button or the keyboard's search or enter key trims it, stores it
 * in a persisted string set under one preferences key, rebuilds the history adapter and swaps a
 * SearchRoomListFragment into the container. One button toggles its label between search and
 * cancel, and its click handler chooses its action from that label, so every view switch must set
 * the label too. Tapping a history row reruns that keyword; tapping the footer row wipes the
 * stored history.
 */
package com.telbenix.wec.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.SearchHistoryAdapter;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.list.SearchRoomListFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * 搜索界面
 */

public class SearchActivity extends BasePageActivity{

    private AQuery mAQuery;
    private SearchHistoryAdapter mAdapter;
    private ListView mHistoryListView;
    private EditText mKeywordEditText;
    /**
     * Preferences key for the saved keywords; addToHistory, clearHistory and refreshList all read
     * or write under it.
     */
    private static final String sHistoryKey = "searchHistory";
    /**
     * In-memory copy of the stored keywords; refreshList reloads it on every call, while
     * addToHistory loads it only if it is still null.
     */
    private Set<String> mHistorySet;
    /**
     * Starts at 5 and is replaced by the launching bundle's page_type value when a bundle is
     * present; getInt gives 0 if that key is absent from a present bundle.
     */
    private int mPageType = 5;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_search);
        if (mBundle != null) {
            mPageType = mBundle.getInt("page_type");
        }
        mAQuery = new AQuery(this);
    }

    @Override
    protected void findViews() {
        mHistoryListView = mAQuery.id(R.id.search_ll_history).getListView();
        mKeywordEditText = mAQuery.id(R.id.search_et_keyword).getEditText();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        mKeywordEditText.requestFocus();
        // 设置底部footer
        TextView footer = (TextView) getLayoutInflater().inflate(R.layout.item_search_history, null);
        // The footer comes after every history row, so its position equals the adapter's count;
        // the item click handler relies on that to recognise a tap on it.
        mHistoryListView.addFooterView(footer);
        mHistoryListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {

        // 取消或搜索
        mAQuery.id(R.id.search_btn_cancel_or_search).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label picks the action: it reads cancel after results are shown and search
                // while history is being browsed.
                String action = ((TextView) v).getText().toString();
                if (action.equals(getString(R.string.cancel))) {
                    finish();
                } else {
                    searchEditTextContent();
                }
            }
        });

        // 输入框
        mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Both the IME search action and a hardware enter key start a search; event is
                // null for pure IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { // 搜索按钮
                    searchEditTextContent();
                }
                // Returns true for every editor action, so the field's default handling never runs
                // for any of them.
                return true;
            }
        });

        mKeywordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field returns to history browsing: history visible, results hidden,
                // button labelled search.
                mHistoryListView.setVisibility(View.VISIBLE);
                mAQuery.id(R.id.search_fl_container).invisible();
                mAQuery.id(R.id.search_btn_cancel_or_search).text(getString(R.string.search));
            }
        });

        // 历史listview
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHistoryListView.setVisibility(View.GONE);
                mAQuery.id(R.id.search_fl_container).visible();
                mAQuery.id(R.id.search_btn_cancel_or_search).text(getString(R.string.cancel));
                // Example: with three keywords the adapter count is 3, rows 0 to 2 are keywords,
                // and position 3 is the footer, which clears the history.
                if (position == mAdapter.getCount()) { // 清除历史
                    clearHistory();
                } else {
                    // A chosen history keyword is not added again, since it is already stored.
                    mKeywordEditText.setText(mAdapter.getItem(position));
                    loadResultList(mAdapter.getItem(position));
                }
            }
        });

    }

    @Override
    protected void fetchData() {
        refreshList();
    }

    private void searchEditTextContent() {
        String keywords = mKeywordEditText.getText().toString().trim();
        // Blank or whitespace-only input does nothing, so no empty entry is ever stored.
        if (keywords.equals("")) return;
        mAQuery.id(R.id.search_fl_container).visible();
        mHistoryListView.setVisibility(View.GONE);
        mAQuery.id(R.id.search_btn_cancel_or_search).text(getString(R.string.cancel));
        addToHistory(keywords);
        loadResultList(keywords);
    }

    private void addToHistory(String keywords) {
        if (mHistorySet == null) {
            mHistorySet = mSpUtils.getSet(sHistoryKey, new HashSet<String>());
        }
        // Duplicates are skipped, so preferences are written only for a new keyword; the list is
        // rebuilt either way.
        if (!mHistorySet.contains(keywords)) {
            mHistorySet.add(keywords);
            mSpUtils.setSet(sHistoryKey, mHistorySet);
        }
        refreshList();
    }

    private void loadResultList(String searchKey) {
        SearchRoomListFragment fragment = SearchRoomListFragment.newInstance(this);
        fragment.setKeywords(searchKey);
        // replace drops any earlier result fragment, so the container holds only the latest
        // search.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_fl_container, fragment).commit();
        hideIME();
    }

    @Override
    public void onBackPressed() {
        // 如果输入法打开则先隐藏输入法
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            hideIME();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEventUiThread(BaseEvent event) {

    }

    private void hideIME() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the edit text's window token, then focus is cleared so
        // the field no longer holds the cursor.
        imm.hideSoftInputFromWindow(mKeywordEditText.getWindowToken(), 0);
        mKeywordEditText.clearFocus();
    }

    private void clearHistory() {
        mSpUtils.remove(sHistoryKey);
        refreshList();
    }

    private void refreshList() {
        // Each call builds a new adapter from an array snapshot of the set, so row order follows
        // the set's iteration order and later set changes need another refreshList.
        mHistorySet = mSpUtils.getSet(sHistoryKey, new HashSet<String>());
        if (mHistorySet != null) {
            mAdapter = new SearchHistoryAdapter(mHistorySet.toArray(new String[mHistorySet.size()]));
            mHistoryListView.setAdapter(mAdapter);
        }
    }

}
