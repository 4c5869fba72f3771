/*
 * Hosts one FullScreenImageFragment in the fullscreenpager container and hands it the launch
 * extras unchanged as its arguments; the other template steps do nothing.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;

import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.FullScreenImageFragment;

/**
 * 全屏图片浏览页：用启动时的 extras（"data_key" url 列表，"position_key" 起始位置）承载 FullScreenImageFragment
 */
public class FullScreenImagePagerActivity extends BasePageActivity {

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_fullscreen_image_pager);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        FullScreenImageFragment fragment = new FullScreenImageFragment();
        // mBundle is null when the activity was started without extras, in which case the fragment
        // gets no arguments.
        fragment.setArguments(mBundle);
        // replace runs on every onCreate, including re-creation after a configuration change, so
        // the new fragment takes the place of whichever one the manager restored in that
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fullscreenpager_fl_container, fragment).commit();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onEventUiThread(BaseEvent event) {

    }
}
