/*
 * Keeps a panel view and the soft keyboard from being shown together: the panel's visibility
 * changes at once, while KeyboardUtil only asks the input method to show or hide the keyboard.
 */
package com.telbenix.wec.ui.customview.kpswitch.util;

import android.view.View;

/**
 * 面板与软键盘的切换：二者同一时间只显示一个。面板的可见性立即更新。
 */
public class KPSwitchConflictUtil {

    /**
     * 面板显示时收起面板、弹出键盘；否则显示面板、收起键盘
     */
    public static void switchPanelAndKeyboard(View panelLayout, View focusView) {
        if (panelLayout.getVisibility() == View.VISIBLE) {
            panelLayout.setVisibility(View.GONE);
            KeyboardUtil.showKeyboard(focusView);
        } else {
            panelLayout.setVisibility(View.VISIBLE);
            KeyboardUtil.hideKeyboard(focusView);
        }
    }

    public static void hidePanelAndKeyboard(View panelLayout) {
        panelLayout.setVisibility(View.GONE);
        // Hiding needs only a window token, so the panel itself serves even when another view has
        // focus.
        KeyboardUtil.hideKeyboard(panelLayout);
    }
}
