/*
 * Activity base that runs setRootView, initData and initWidget in that order right after the
 * superclass onCreate, so widget setup can rely on data already being prepared; the other hooks
 * default to doing nothing.
 */
package com.telbenix.wec.request.kjFrame;

import android.os.Bundle;
import android.view.View;

import com.telbenix.wec.ui.base.BaseActivity;

/**
 * 按I_KJActivity的顺序初始化的Activity：onCreate里先setRootView，再initData，最后initWidget
 */
public abstract class KJActivity extends BaseActivity implements I_KJActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        initData();
        initWidget();
    }

    /**
     * Empty defaults let subclasses override only the steps they need; initDataFromThread and
     * widgetClick are never called from this class.
     */
    @Override
    public void initData() {
    }

    @Override
    public void initDataFromThread() {
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void widgetClick(View v) {
    }
}
