/*
 * Click listener that forwards to improvedOnClick only when OtherUtils.isFastDoubleClick returns
 * false, dropping clicks it judges too close to the previous one.
 */
package com.telbenix.wec.listener;

import android.view.View;

import com.telbenix.wec.utils.OtherUtils;

/**
 * 完善防止多次点击的点击事件
 */
public abstract class ImprovedOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (!OtherUtils.isFastDoubleClick()) {
            improvedOnClick(v);
        }
    }

    /**
     * 继承实现此方法实现自己的点击事件处理
     * @param v
     */
    public abstract void improvedOnClick(View v);
}
