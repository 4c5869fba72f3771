/*
 * Fixes the order of page setup so each step can rely on the ones before it. Views exist only
 * after setLayoutView, findViews fills the fields that setupViews and setListener use, and
 * fetchData runs last with everything wired.
 */
package com.telbenix.wec.ui.base;

import android.os.Bundle;

/**
 * 页面模板：onCreate里依次调用 setLayoutView、findViews、setupViews、setListener、fetchData。
 * mBundle是启动Intent的extras，可能为null。
 */
public abstract class BasePageActivity extends BaseActivity {

    protected Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mBundle is read before any hook runs, so every step, including setLayoutView, can use
        // it.
        mBundle = getIntent().getExtras();
        setLayoutView();
        findViews();
        setupViews(savedInstanceState);
        setListener();
        fetchData();
    }

    /**
     * 设置布局（setContentView）
     */
    protected abstract void setLayoutView();

    /**
     * 查找控件
     */
    protected abstract void findViews();

    /**
     * 初始化控件
     */
    protected abstract void setupViews(Bundle savedInstanceState);

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 获取数据
     */
    protected abstract void fetchData();
}
