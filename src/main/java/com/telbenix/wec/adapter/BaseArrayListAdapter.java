/*
 * Base class for list adapters whose data is a List held by reference: the constructors and
 * setDatas store the given list, so later changes to it show after notifyDataSetChanged, and
 * subclasses build rows from mDatas with mInflater in getView.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 以List为数据的适配器基类。setDatas保存传入的列表本身（不复制），调用方之后可直接增删。
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDatas;

    public BaseArrayListAdapter(Context ctx, List<T> list) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        mDatas = list;
    }

    @SafeVarargs
    public BaseArrayListAdapter(Context ctx, T... items) {
        // 可增删的列表，调用方会对它clear和addAll
        this(ctx, new ArrayList<T>(Arrays.asList(items)));
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }
}
