/*
 * Provides a dialog with a title, one text field and two text buttons, and each button passes the
 * field's current text to its listener. The constructors inflate the layout and wire the buttons
 * in init, so the views exist before any setter runs. newInstance then fills in the title, hint
 * and button labels and sets the soft input mode. The left button dismisses after its listener
 * runs unless setLeftCancel(false) was called. The right button never dismisses on its own, so its
 * listener decides whether to close.
 */
package com.telbenix.wec.ui.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telbenix.wec.R;

public class EditDialog extends Dialog {

    public interface OnRightClickListener {
        void onRightClicked(EditDialog editDialog, String text);
    }

    public interface OnLeftClickListener {
        void onLeftClicked(EditDialog editDialog, String text);
    }

    private EditText mEditText;
    private TextView mTextViewTitle;
    private TextView mButtonLeft;
    private TextView mButtonRight;
    /**
     * Optional; a right tap with no listener set does nothing.
     */
    OnRightClickListener sureListener;
    OnLeftClickListener cancelListener;
    /**
     * Defaults to true, so the left button closes the dialog.
     */
    private boolean leftCancel = true;

    public EditDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    protected EditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * 创建一个editDialog
     *
     * @param context   上下文
     * @param title     标题
     * @param hintText  hint文本(提示文本)
     * @param rightText 右侧按钮文本
     * @param leftText  左侧按钮文本
     * @return 创建的对话框
     */
    public static EditDialog newInstance(Context context, String title, String hintText, String rightText, String leftText) {
        EditDialog dialog = new EditDialog(context, R.style.ThemeDialogCustom);
        dialog.setHintText(hintText);
        dialog.setTitle(title);
        dialog.setRightText(rightText);
        dialog.setLeftText(leftText);

        // 默认隐藏软键盘，弹出时调整布局大小
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    private void setLeftText(String leftText) {
        // A null or empty label keeps the text from the layout, so callers can pass null to keep
        // the default.
        if (leftText != null && leftText.length() != 0) {
            mButtonLeft.setText(leftText);
        }
    }

    private void setRightText(String rightText) {
        if (rightText != null && rightText.length() != 0) {
            mButtonRight.setText(rightText);
        }
    }

    public EditDialog(Context context) {
        this(context, R.style.ThemeDialogCustom);
    }

    /**
     * Must run after the Dialog super constructor and before any setter, because every setter uses
     * the views found here.
     */
    private void init() {
        setContentView(R.layout.dialog_edit);
        setCanceledOnTouchOutside(true);
        mEditText = (EditText) findViewById(R.id.edit_dialog_et);
        mTextViewTitle = (TextView) findViewById(R.id.edit_dialog_tv_title);
        mButtonRight = (TextView) findViewById(R.id.edit_dialog_tv_sure);

        mButtonLeft = (TextView) findViewById(R.id.edit_dialog_tv_cancel);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sureListener != null) {
                    sureListener.onRightClicked(EditDialog.this, mEditText.getText().toString());
                }
            }
        });
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onLeftClicked(EditDialog.this, mEditText.getText().toString());
                }

                // Read after the listener has run, so a listener that calls setLeftCancel(false)
                // during its own callback also keeps the dialog open for that tap.
                if (leftCancel) {
                    dismiss();
                }
            }
        });
    }

    public void setTitle(String title) {
        mTextViewTitle.setText(title);
    }

    public void setLeftCancel(boolean leftCancel) {
        this.leftCancel = leftCancel;
    }

    public void setHintText(String text) {
        mEditText.setHint(text);
    }

    public String getTitle() {
        return mTextViewTitle.getText().toString();
    }

    public String getHintText() {
        return mEditText.getHint().toString();
    }

    public void setRightListener(OnRightClickListener sureListener) {
        this.sureListener = sureListener;
    }

    public void setLeftListener(OnLeftClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Affects both buttons together; a disabled button ignores taps, so its listener does not
     * fire.
     */
    public void enableButton(boolean enabled) {
        mButtonRight.setEnabled(enabled);
        mButtonLeft.setEnabled(enabled);
    }
}
