/*
 * Shows an evaluation result as a sequence of pages. The launching intent supplies the result as
 * JSON text plus a first-evaluation flag. setLayoutView parses them, and setupViews hands the
 * parsed object to a ResultFragmentStateAdapter on the ViewPager that findViews located. The title
 * changes when the last page is selected. Leaving after a first evaluation restarts MainActivity
 * in a fresh task; otherwise the activity just finishes.
 */
package com.telbenix.wec.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.pager.ResultFragmentStateAdapter;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BasePageActivity {



    private AQuery mAQuery;
    private ResultFragmentStateAdapter mResultFragmentStateAdapter;
    private ViewPager mViewPager;

    /**
     * Read from the intent extras. When true, leaving restarts MainActivity instead of returning
     * to the activity underneath.
     */
    public boolean mFirstEvaluation = false;
    /**
     * Starts as an empty object, so a missing intent or bundle still leaves a usable value for
     * setupViews.
     */
    private JSONObject resultJson = new JSONObject();

    @Override
    protected void setLayoutView() {
        this.setContentView(R.layout.activity_result);
        this.mAQuery = new AQuery(this);

        Intent fromIntent = this.getIntent();
        if (fromIntent != null) {
            Bundle bundle = fromIntent.getExtras();
            if (bundle != null) {
                mFirstEvaluation = bundle.getBoolean("isFirstEvaluation", false);
                // A missing result extra defaults to empty-object text, so parsing fails only on
                // malformed text, which shows an error toast and finishes.
                String result = bundle.getString("result", "{}");
                try {
                    resultJson = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("结果出错");
                    this.finish();
                }
            }
        }
    }


    @Override
    protected void findViews() {
        this.mViewPager = (ViewPager) mAQuery.id(R.id.result_vp).getView();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        this.mAQuery.id(R.id.titlebar_btn_back).visible();
        this.mAQuery.id(R.id.titlebar_tv_title_name).text("");


        if (resultJson!=null) {
            initResult(resultJson);
        } else {
            showToast("结果出错");
            this.finish();
        }

        this.setSwipeEnabled(false);//设置SwipeBack禁用
    }

    @Override
    protected void setListener() {

        // AQuery binds the click by method name, so the title back button runs the same logic as
        // the hardware back key.
        this.mAQuery.id(R.id.titlebar_btn_back).clicked(this, "onBackPressed");


    }

    @Override
    protected void fetchData() {


    }


    @Override
    public void onEventUiThread(BaseEvent bean) {

    }


    @Override
    public void onBackPressed() {
        aq_main();
    }
    public void aq_main() {
        if (mFirstEvaluation) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK combined with CLEAR_TASK removes every activity in the task before
            // MainActivity starts, so back from the main screen cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    public void aq_next() {
        // This only advances when a later page exists. With 3 pages and current item 1, 3 > 2
        // moves to item 2; at item 2, 3 > 3 fails and nothing happens.
        if (this.mViewPager.getAdapter().getCount() > this.mViewPager.getCurrentItem() + 1) {
            this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
        }

    }

    /**
     * This relies on findViews having already assigned mViewPager.
     */
    private void initResult(JSONObject data) {

        this.mResultFragmentStateAdapter = new ResultFragmentStateAdapter(getSupportFragmentManager(), data);


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {

                // The title text appears only on the final page. With 4 pages, selecting position
                // 3 sets it, and any other position clears it.
                if (position == mResultFragmentStateAdapter.getCount() - 1) {

                    mAQuery.id(R.id.titlebar_tv_title_name).text("推荐房间");
                } else {

                    mAQuery.id(R.id.titlebar_tv_title_name).text("");
                }
            }
        });

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The adapter is attached after the listener is registered, so page selections
                // made through this adapter reach the title logic.
                mViewPager.setAdapter(mResultFragmentStateAdapter);

            }
        });

        this.mAQuery.id(R.id.result_pb_loading).gone();
    }


}
