/*
 * Shows a room's description, passed in the launching bundle under "room_details", in a text view
 * under a title bar with a back button. A long press on the text opens a centred popup holding one
 * item that copies the whole description to the clipboard. The description is read in
 * setLayoutView and put on screen in findViews, so findViews relies on it having been read first.
 */
package com.telbenix.wec.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.OtherUtils;

public class RoomProfileActivity extends BasePageActivity {
    AQuery aq;
    private String detail;
    private TextView textView;
    private View popView;
    private PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_room_profile);
        aq = new AQuery(this);
        // If the bundle or the key is missing, detail stays null.
        if (mBundle != null&&mBundle.getString("room_details")!=null) {
           detail=mBundle.getString("room_details");
        }
    }

    @Override
    protected void findViews() {
         textView = (TextView) findViewById(R.id.roomprofile_tv_profile);
         textView.setText(detail);
         textView.setOnLongClickListener(new View.OnLongClickListener() {
             @Override
             public boolean onLongClick(View v) {
                 showCopyTest();
                 // Returning true consumes the long press, so no ordinary click follows it.
                 return true;
             }
         });

            aq.id(R.id.titlebar_tv_title_name).text("房间简介");
            aq.id(R.id.titlebar_btn_back).visible();

    }

    @Override
    protected void setupViews(Bundle icicle) {

    }

    @Override
    protected void setListener() {
        // AQuery calls this activity's finish method by name when the back button is tapped.
        aq.id(R.id.titlebar_btn_back).clicked(this,"finish");

    }

    @Override
    protected void fetchData() {

    }


    @Override
    public void onEventUiThread(BaseEvent event) {

    }

    private void showCopyTest() {
        //set up popupWindow
        if (popupWindow == null) {
            popView = getLayoutInflater().inflate(R.layout.menu_text_list, null);
            popupWindow = new PopupWindow(popView, OtherUtils.dip2px(this,300), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set so that outside touches can dismiss the popup.
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));
        }
        TextView tv_copy = (TextView) popView.findViewById(R.id.textmenu_tv_item);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.text.ClipboardManager cm = (android.text.ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // The whole description is copied, not a selection, using the older text-only
                // clipboard API.
                cm.setText(detail);
                showToast("复制成功");
                popupWindow.dismiss();
            }
        });
        // Checking isShowing avoids showing the same popup twice.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(textView, Gravity.CENTER, 0, 0);
            popupWindow.update();
        }
    }
}
