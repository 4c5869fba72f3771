/*
 * Shows a dialog that lists chat room names as tags. Tapping or long-pressing a tag switches the
 * hosting activity's rooms tab to that position and closes the dialog. The constructor copies each
 * room's name in list order, so a tag's position equals the room's index in the given list.
 * newInstanceShow builds the dialog and shows it only while the activity is not finishing.
 */
package com.telbenix.wec.ui.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室适配列表
 */
public class ChatRoomsDialog extends Dialog {

    /**
     * Kept so that click can reach the tab fragment when the host is a MainActivity.
     */
    Context context;
    private TagContainerLayout mTagContainerLayout;
    private List<String> roomsName = new ArrayList<>();

    public ChatRoomsDialog(Context context, int theme, List<CXRoom> rooms) {
        super(context, theme);
        this.context = context;
        roomsName.clear();
        // Names are copied in order, so tag position 2 maps to rooms.get(2).
        for (CXRoom room : rooms) {
            roomsName.add(room.getName());
        }

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_rooms);

        ImageView close = (ImageView) this.findViewById(R.id.iv_tab_rooms_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTagContainerLayout = (TagContainerLayout) findViewById(R.id.tcl_rooms);
        mTagContainerLayout.setTags(roomsName);
        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                click(position);
            }

            @Override
            public void onTagLongClick(int position, String text) {
                click(position);
            }
        });
    }

    public static ChatRoomsDialog newInstanceShow(Context viewHolderContext, List<CXRoom> rooms) {
        ChatRoomsDialog dialog = new ChatRoomsDialog(viewHolderContext, R.style.DialogFullScreenTransparent, rooms);

        // The cast requires a BaseActivity context; any other context throws ClassCastException
        // here. The dialog is returned even when it was not shown.
        if (!((BaseActivity) viewHolderContext).isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    private void click(int position) {
        // In any other host a tap only dismisses the dialog.
        if (context instanceof MainActivity) {
            ((MainActivity) context).getTabRoomsFgm().setCurrentItem(position);
        }
        ChatRoomsDialog.this.dismiss();
    }
}
