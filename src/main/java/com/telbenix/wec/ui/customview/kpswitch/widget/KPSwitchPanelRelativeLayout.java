/*
 * A RelativeLayout that adds no behavior of its own; its type marks the panel that
 * KeyboardUtil.attach hides when the keyboard appears and that KPSwitchConflictUtil toggles
 * against the keyboard.
 */
package com.telbenix.wec.ui.customview.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 占据软键盘位置的表情/更多面板。高度由使用者设置（表情面板取KeyboardUtil记录的键盘高度）；
 * 软键盘弹出时KeyboardUtil会把它收起，二者不会同时显示。
 */
public class KPSwitchPanelRelativeLayout extends RelativeLayout {

    public KPSwitchPanelRelativeLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchPanelRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
