/*
 * Base adapter for list views. It keeps its own copy of the items, and for each row it gets a new
 * or recycled AdapterHolder for the item layout and passes it with the item to the subclass's
 * convert.
 */
package com.telbenix.wec.request.kjFrame.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用适配器：每项用itemLayoutId布局，由子类在convert里绑定数据。
 * 没有调用方区分滚动状态，isScrolling总是false。
 */
public abstract class KJAdapter<T> extends BaseAdapter {

    protected final List<T> mDatas;
    protected final int mItemLayoutId;

    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        // The given collection is copied, so later changes to the caller's collection do not reach
        // the list; null gives an empty list.
        this.mDatas = mDatas == null ? new ArrayList<T>() : new ArrayList<T>(mDatas);
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when earlier items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = AdapterHolder.get(convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), false);
        return holder.getConvertView();
    }

    public abstract void convert(AdapterHolder holder, T item, boolean isScrolling);
}
