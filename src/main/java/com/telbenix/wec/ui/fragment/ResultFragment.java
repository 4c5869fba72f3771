/*
 * Shows one page of a four-part result: a fixed pair of headings chosen by position, plus a result
 * text. A blinking arrow on the page asks the host ResultActivity for the next page. The creator
 * sets position and result through the setters before the view exists. Both values are saved with
 * the instance state and restored in onCreate. The arrow animation starts when the view is built
 * and is ended in onDestroy.
 */
package com.telbenix.wec.ui.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.activity.ResultActivity;
import com.telbenix.wec.ui.base.BaseFragment;
import com.telbenix.wec.ui.event.BaseEvent;

public class ResultFragment extends BaseFragment {
    /**
     * Indexed by position together with SECONDARY_PART_TEXT, so position must be between 0 and 3.
     */
    private static final String[] PART_TEXT = new String[]{"测试结果", "微商类型", "发展阶段", "专属服务"};
    private static final String[] SECONDARY_PART_TEXT = new String[]{"Evaluation Results",
            "Services Type", "Services Level", " For You"};

    int position;
    String result;

    AQuery aq;
    ObjectAnimator fadeInOut;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "position" and "result" are read back in onCreate, before the view is built.
        outState.putInt("position", position);
        outState.putString("result", result);
    }

    @Override
    public void onEventUIThread(BaseEvent event) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved values, because a fragment the system recreates has not had its
        // setters called.
        if (null != savedInstanceState) {
            position = savedInstanceState.getInt("position");
            result = savedInstanceState.getString("result");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_page_result,
                container, false);

        aq = new AQuery(v);

        aq.id(R.id.resultitem_tv_text_1).text(PART_TEXT[position]);
        aq.id(R.id.resultitem_tv_text_2).text(SECONDARY_PART_TEXT[position]);

        aq.id(R.id.resultitem_result_text).text(result);

        aq.id(R.id.resultitem_iv_right_arrow).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ResultActivity) getActivity()).aq_next();
            }
        });

        startAnimation();

        return v;
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setResult(String result) {
        this.result = result;
    }

    private void startAnimation() {

        stopAnimation();

        // Alpha goes 1, 0, 1 in each 1500 ms cycle. A repeat count of 100 gives 101 cycles, about
        // 151 seconds, after which the arrow stays fully visible.
        fadeInOut = ObjectAnimator.ofFloat((aq.id(R.id.resultitem_iv_right_arrow).getImageView()),
                "alpha", 1f, 0f, 1f);

        fadeInOut.setDuration(1500);
        fadeInOut.setRepeatCount(100);
        fadeInOut.start();
    }

    private void stopAnimation() {

        // Only a running animator is ended and dropped; a finished one keeps its reference until
        // startAnimation replaces it.
        if (null != fadeInOut && fadeInOut.isRunning()) {
            fadeInOut.end();
            fadeInOut = null;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimation();
    }
}
