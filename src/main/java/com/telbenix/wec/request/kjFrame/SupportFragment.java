/*
 * Gives fragments a fixed setup sequence and a single click entry point. A subclass builds its
 * view, loads data, then wires widgets against that view, and any view that is given this fragment
 * as its click listener reaches widgetClick.
 */
package com.telbenix.wec.request.kjFrame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView依次调用inflaterView、initData、initWidget；点击事件交给widgetClick
 */
public abstract class SupportFragment extends Fragment implements View.OnClickListener {

    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever inflaterView returns is both the fragment's view and the argument to
        // initWidget, so a null here reaches initWidget as null.
        View view = inflaterView(inflater, container, savedInstanceState);
        initData();
        initWidget(view);
        return view;
    }

    protected void initData() {
    }

    protected void initWidget(View parentView) {
    }

    protected void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}
