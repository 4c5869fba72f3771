/*
 * Pairs one inflated list row with a cache of its child views. The holder is stored as the row's
 * tag, so a recycled row yields the same holder again, and each child id that is found is searched
 * with findViewById only once per row.
 */
package com.telbenix.wec.request.kjFrame.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项的ViewHolder，缓存按id查找过的控件
 */
public class AdapterHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private AdapterHolder(ViewGroup parent, int layoutId) {
        // attachToRoot is false, so the parent's layout params apply but the list, not the
        // inflater, adds the row.
        mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * convertView为null时新建，否则复用其中的Holder
     */
    public static AdapterHolder get(View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new AdapterHolder(parent, layoutId);
        }
        // Assumes every convertView was created here; a view whose tag is anything else fails this
        // cast.
        return (AdapterHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id caches null, so it is searched again on the next call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }
}
