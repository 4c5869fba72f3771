/*
 * Shows a loading dialog that outside touches do not close, optionally with a percentage label
 * that only moves forward. newInstanceShow inflates it, hides the progress row when showProgress
 * is false, and shows it at once.
 */
package com.telbenix.wec.ui.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telbenix.wec.R;

public class LoadingDialog extends Dialog {

    TextView textView;
    int percent = 0;


    public LoadingDialog(Context context, int theme) {
        super(context, theme);

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_loading);
        textView = (TextView) findViewById(R.id.loadingdialog_tv_percent);
    }

    public static LoadingDialog newInstanceShow(Context viewHolderContext, boolean showProgress) {
        LoadingDialog dialog = new LoadingDialog(viewHolderContext, R.style.ThemeDialogCustom);
        if (!showProgress) {
            dialog.findViewById(R.id.loadingdialog_ll_progress).setVisibility(View.GONE);
        }

        dialog.show();
        return dialog;
    }

    public static LoadingDialog newInstanceShow(Context viewHolderContext) {
        return newInstanceShow(viewHolderContext, false);
    }

    public void setProgress(int percent) {
        // Only larger values are shown: after 40, a call with 30 is ignored. A first call with 0
        // is ignored too, because the field starts at 0.
        if (percent > this.percent) {
            this.percent = percent;
            textView.setText("" + percent);
        }
    }
}
