/*
 * Shows a message dialog with a right button and an optional left button; each button dismisses
 * the dialog before calling its listener. The constructor hides the left button and its divider
 * and wires only the right one. showLeftBtn reveals them and attaches the left handler. The
 * newInstanceShow overloads fill in defaults step by step (no left button, no listeners, labels 确定
 * and 取消) down to the full version. That version sets the texts and shows the dialog only while
 * the activity is not finishing.
 */
package com.telbenix.wec.ui.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.BaseActivity;

/**
 * 通知弹出提示框
 */
public class NoticeDialog extends Dialog {

    /**
     * Read at click time, so a listener set after the dialog is shown still receives taps.
     */
    private OnRightListener onRightListener = null;
    private OnLeftListener onLeftListener = null;

    public NoticeDialog(Context context, int theme) {
        super(context, theme);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_notice);

        // Hidden by default; a left tap is only possible after showLeftBtn has run.
        findViewById(R.id.noticedialog_tv_left).setVisibility(View.GONE);
        findViewById(R.id.noticedialog_tv_divider_2).setVisibility(View.GONE);

        findViewById(R.id.noticedialog_tv_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs while the dialog is already closing.
                dismiss();
                if (onRightListener != null) {
                    onRightListener.onRight();
                }
            }
        });
    }

    public static NoticeDialog newInstanceShow(Context viewHolderContext, String msg) {
        return newInstanceShow(viewHolderContext, msg, false, null);
    }

    public static NoticeDialog newInstanceShow(Context viewHolderContext, String msg, boolean showLeftBtn, OnRightListener onRightListener) {
        return newInstanceShow(viewHolderContext, msg, showLeftBtn, onRightListener, null);
    }

    public static NoticeDialog newInstanceShow(Context viewHolderContext, String msg, boolean showLeftBtn, OnRightListener onRightListener, OnLeftListener onLeftListener) {
        return newInstanceShow(viewHolderContext, msg, showLeftBtn, onRightListener, onLeftListener, "确定", "取消");
    }

    public static NoticeDialog newInstanceShow(Context viewHolderContext, String msg, boolean showLeftBtn, OnRightListener onRightListener, OnLeftListener onLeftListener, String rightText, String leftText) {
        NoticeDialog dialog = new NoticeDialog(viewHolderContext, R.style.ThemeDialogCustom);
        dialog.setMsg(msg);
        dialog.setOnRightListener(onRightListener);
        dialog.setCancelListener(onLeftListener);
        // Without this step the left label and listener are still stored, but no tap can reach
        // them.
        if (showLeftBtn) {
            dialog.showLeftBtn();
        }
        dialog.setLeftText(leftText);
        dialog.setRightText(rightText);
        // 避免activity已经销毁导致崩溃
        if (!((BaseActivity)viewHolderContext).isFinishing()){
            dialog.show();
        }

        return dialog;
    }

    public void setMsg(String msg) {
        ((TextView) findViewById(R.id.noticedialog_tv_text)).setText(msg);
    }

    public void setLeftText(String msg) {
        ((TextView) findViewById(R.id.noticedialog_tv_left)).setText(msg);
    }

    public void setRightText(String msg) {
        ((TextView) findViewById(R.id.noticedialog_tv_right)).setText(msg);
    }

    private void showLeftBtn() {
        findViewById(R.id.noticedialog_tv_divider_2).setVisibility(View.VISIBLE);
        findViewById(R.id.noticedialog_tv_left).setVisibility(View.VISIBLE);
        // Set every time showLeftBtn runs, replacing any earlier handler.
        findViewById(R.id.noticedialog_tv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (onLeftListener != null) {
                    onLeftListener.onLeft();
                }
            }
        });
    }

    public void setOnRightListener(OnRightListener onRightListener) {
        this.onRightListener = onRightListener;
    }

    /**
     * Stores the listener that the left button calls after it dismisses the dialog.
     */
    public void setCancelListener(OnLeftListener onLeftListener) {
        this.onLeftListener = onLeftListener;
    }

    public interface OnRightListener {
        void onRight();
    }

    public interface OnLeftListener {
        void onLeft();
    }
}
