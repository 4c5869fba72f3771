/*
 * Builds a popup window that holds a vertical stack of text items; tapping an item closes the
 * popup and then runs that item's listener. The constructor inflates the container, and init
 * applies the PopupWindowConfig (animation, size, focus, outside touch) before adding one inflated
 * row per item. show places the popup with the configured gravity and then dims the window behind
 * it. Items are added only when the text and listener lists are both non-null and the same size.
 * dismiss clears the activity reference, which show, makeItem and setBackgroundDim all use.
 */
package com.telbenix.wec.ui.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹框构造器
 */
public class MyBottomPopupWindow extends PopupWindow {

    private Activity activity;
    /**
     * Whole inflated rows in item order; index 0 is the row whose divider is hidden.
     */
    private ArrayList<View> contentViewItems;
    private LinearLayout popView;
    private PopupWindowConfig config;
    /**
     * The TextView inside each row, in the same order as contentViewItems.
     */
    private ArrayList<View> textViewItems;

    public MyBottomPopupWindow(Activity activity, List<String> items, List<OnPopupItemClickListener> listenerList, PopupWindowConfig config) {
        popView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pop_bottom_view, null);
        this.activity = activity;
        this.config = config;
        init(items, listenerList, config);
    }

    public static MyBottomPopupWindow newInstanceShow(Activity viewHolderContext, List<String> items, List<OnPopupItemClickListener> listenerList, PopupWindowConfig config) {
        MyBottomPopupWindow myPopupWindow = newInstance(viewHolderContext, items, listenerList, config);
        myPopupWindow.show();

        return myPopupWindow;
    }

    public static MyBottomPopupWindow newInstance(Activity viewHolderContext, List<String> items, List<OnPopupItemClickListener> listenerList, PopupWindowConfig config) {
        return new MyBottomPopupWindow(viewHolderContext, items, listenerList, config);
    }

    public void show() {
        showAtLocation(getContentView(), config.getGravity(), 0, 0);
        update();
        // Must run after showAtLocation, because the content view gets its window container as
        // root only once it is attached.
        setBackgroundDim();
    }

    private void setBackgroundDim() {
        // After showAtLocation, the root view is the popup's window container, and its layout
        // params are the WindowManager params of that window.
        View container = getContentView().getRootView();
        if (container != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            // 添加FLAG_DIM_BEHIND标记
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // dimAmount runs from 0 (no dim) to 1 (fully dark); 0.6 darkens the screen behind the
            // popup by 60%.
            params.dimAmount = 0.6f;
            // updateViewLayout applies the changed flags to the window that is already showing.
            wm.updateViewLayout(container, params);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        activity = null;
    }

    private void init(List<String> items, List<OnPopupItemClickListener> listenerList, PopupWindowConfig config) {
        // -1 comes from the short PopupWindowConfig constructor and leaves the popup's animation
        // as it is.
        if (config.getAnimationStyle() != -1) {
            this.setAnimationStyle(config.getAnimationStyle());
        }
        this.setContentView(popView);
        this.setFocusable(config.isFocusable());
        this.setWidth(config.getWidth());
        this.setHeight(config.getHeight());
        // A non-null background with alpha 0, so the container drawables set in makeItem show
        // through.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(config.isOutsideTouchable());
        contentViewItems = new ArrayList<View>();
        textViewItems = new ArrayList<View>();

        if (items != null && listenerList != null) {
            // Mismatched sizes add no items at all; the lists are never partly paired.
            if (items.size() == listenerList.size()) {
                for (int i = 0; i < items.size(); i++) {
                    makeItem(items.get(i), listenerList.get(i), popView);
                    // Only the first row hides its divider; every later row keeps it.
                    if (i == 0) {
                        new AQuery(contentViewItems.get(i)).id(R.id.popbottomitem_tv_divider).gone();
                    }
                }
            }
        }
    }

    private void makeItem(String content, final OnPopupItemClickListener listener, LinearLayout root) {
        View v = activity.getLayoutInflater().inflate(R.layout.pop_bottom_item, null);
        TextView tv = (TextView) v.findViewById(R.id.popbottomitem_tv_id);
        tv.setText(content);
        tv.setTextColor(activity.getResources().getColor(config.getItemTextColor()));
        // Only CENTER and BOTTOM restyle the container; any other gravity keeps its padding and
        // background from the layout. The container styling is applied again for every item, with
        // the same result each time.
        switch (config.getGravity()) {
            case Gravity.CENTER:
                tv.setGravity(Gravity.CENTER);
                //设置底部的黑线
                int padding = OtherUtils.dip2px(activity, 1);
                popView.setPadding(padding, padding, padding, padding);
                popView.setBackgroundResource(R.drawable.popup_bg);
                break;
            case Gravity.BOTTOM:
                tv.setGravity(Gravity.CENTER);
                //设置底部的黑线
                padding = OtherUtils.dip2px(activity, 1);
                popView.setPadding(padding, padding, padding, padding);
                popView.setBackgroundResource(R.drawable.popup_bottom_bg);
                break;
        }
        // Applied to each text view separately, so every row gets its own background from the
        // config.
        tv.setBackgroundResource(config.getItemSelector());
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs with the popup
                // already closed and the activity reference cleared.
                MyBottomPopupWindow.this.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        contentViewItems.add(v);
        textViewItems.add(tv);
        root.addView(v);
    }

    public interface OnPopupItemClickListener {
        void onClick();
    }

    public ArrayList<View> getTextViewItems() {
        return textViewItems;
    }

    public ArrayList<View> getContentViewItems() {
        return contentViewItems;
    }
}
