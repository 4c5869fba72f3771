/*
 * Adapter for a fixed array of search keywords, one per row, where each row view is itself a
 * TextView inflated from item_search_history.
 */
package com.telbenix.wec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbenix.wec.R;

/**
 * 搜索历史列表，每行一个关键字（行布局与列表底部的"清除历史"相同）
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final String[] mHistory;

    public SearchHistoryAdapter(String[] history) {
        mHistory = history;
    }

    @Override
    public int getCount() {
        // The row count is the array length; the array is held as passed, so edits to its entries
        // show at the next redraw.
        return mHistory.length;
    }

    @Override
    public String getItem(int position) {
        return mHistory[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the root of the row layout is a TextView; a null convertView means
        // there is no recycled row, so a new one is inflated.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        }
        textView.setText(getItem(position));
        return textView;
    }
}
