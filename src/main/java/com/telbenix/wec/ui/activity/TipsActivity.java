/*
 * Screen that only hosts a notice dialog. The dialog is created from the launching bundle's
 * type_key string, with "default" when the key is absent, and closing the dialog in any way
 * finishes the activity. Swipe-back is turned off and the other lifecycle hooks are left empty.
 */
package com.telbenix.wec.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.event.BaseEvent;

public class TipsActivity extends BasePageActivity {

    private AQuery aq;

    @Override
    protected void setLayoutView() {
        // The title feature must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tips);
        setSwipeEnabled(false);
        aq = new AQuery(this);
        // mBundle is used here without a null check, so launches are expected to carry extras.
        String type = mBundle.getString("type_key", "default");
        NoticeDialog dialog = NoticeDialog.newInstanceShow(mContext, type);
        // Finishing on dismiss ties the activity's lifetime to the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();

            }
        });
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onEventUiThread(BaseEvent event) {

    }
}
