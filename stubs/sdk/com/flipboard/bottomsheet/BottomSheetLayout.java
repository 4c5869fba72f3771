package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small working replacement of Flipboard's bottomsheet: a FrameLayout around the screen's content
 * that slides a sheet view up from its bottom over a dimmed content; a tap on the dim area or
 * dismissSheet() takes it away.
 */
public class BottomSheetLayout extends FrameLayout {
    private View mDimView;
    private View mSheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View sheetView) {
        dismissSheet();
        mDimView = new View(getContext());
        mDimView.setBackgroundColor(0x80000000);
        mDimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(mDimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSheetView = sheetView;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        sheetView.setTranslationY(getHeight());
        sheetView.animate().translationY(0).setDuration(250).start();
    }

    public void dismissSheet() {
        if (mSheetView != null) {
            removeView(mSheetView);
            removeView(mDimView);
            mSheetView = null;
            mDimView = null;
        }
    }
}
