/*
 * Hosts the image picker. It starts with the album grid fragment, which PhotoFragment replaces on
 * the back stack when an album is chosen. Back either closes the activity from the album grid or
 * restores the title bar and pops back to it.
 */
package com.telbenix.wec.ui.customview.imagepicker;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.SwipeActivity;

public class GalleryActivity extends SwipeActivity {
    AQuery aq;
    AlbumHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);

        // AlbumHelper is initialised before the fragment transaction, whose commit runs later, so
        // the album fragment can read bucket lists from it.
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        aq = new AQuery(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.search_fl_container, new ImageBucketFragment());
        transaction.commit();
        initTitleBar();
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        aq.id(R.id.titlebar_btn_back).visible();
        aq.id(R.id.titlebar_btn_back).clicked(this, "aq_finish");
    }

    public void aq_finish() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The first fragment in the list is taken to be the album grid; if it is visible, no photo
        // page is on top.
        if (fm.getFragments().get(0).isVisible()) {
            finish();
        } else {
            // The upload button and title set by PhotoFragment are reset before popping back.
            aq.id(R.id.titlebar_btn_right_text).gone();
            aq.id(R.id.titlebar_tv_title_name).text("选择相册");
            super.onBackPressed();
        }
    }

}
