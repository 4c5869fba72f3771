/*
 * Builds the chat panel's function menu, with courseware, speak, record and courseware-toggle
 * items, and reports taps as BUTTON_* codes to an OnOperationListener. initWidget reads the room
 * set through setCxRoom, the flag set through setIsShowPpt and the shared AgoraBaseClient. From
 * these it decides which items are visible and which icons and labels they show. Both values are
 * read only there, so they must be set before the view is built. Changing them later does not
 * repaint the menu.
 */
package com.telbenix.wec.ui.customview.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.agora.AgoraBaseClient;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.kjFrame.SupportFragment;
import com.telbenix.wec.ui.activity.AssistantActivity;
import com.telbenix.wec.utils.OtherUtils;
import com.telbenix.wec.utils.RoomUtils;

public class ChatFunctionFragment extends SupportFragment {
    /**
     * Codes passed to OnOperationListener.selectedFunction; widgetClick here sends only 0 to 3.
     */
    public final static int BUTTON_PPT = 0;//课件
    public final static int BUTTON_SPEAK = 1;//发言
    public final static int BUTTON_RECORD = 2;//录制
    public final static int BUTTON_PPT_TOGGLE = 3;//课件开关
    public final static int BUTTON_RECORD_FILES = 4;//录制文件

    /**
     * Each menu item is a LinearLayout, and edit_box_weight is a spacer that is shown when the
     * admin-only items are hidden.
     */
    private LinearLayout edit_box_ppt_btn, edit_box_record_btn, edit_box_speak_btn, edit_box_ppt_toggle_btn;
    private View edit_box_weight;

    private OnOperationListener listener;
    private boolean isShowPpt = false;
    /**
     * Starts as an empty room so initWidget has an object to query if setCxRoom was never called.
     */
    private CXRoom cxRoom = new CXRoom();

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the menu layout's own root decides its size.
        return View.inflate(getActivity(), R.layout.chat_item_menu, null);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        edit_box_ppt_btn = (LinearLayout) parentView.findViewById(R.id.chat_menu_images);
        edit_box_speak_btn = (LinearLayout) parentView.findViewById(R.id.chat_menu_speak);
        edit_box_record_btn = (LinearLayout) parentView.findViewById(R.id.chat_menu_record);
        edit_box_ppt_toggle_btn = (LinearLayout) parentView.findViewById(R.id.chat_menu_ppt_toggle);
        edit_box_weight = parentView.findViewById(R.id.chat_menu_weight);

        // The speak item's icon follows the room's silent flag and shows the "on" image while the
        // room is silent.
        if (cxRoom.isSilent()) {
            new AQuery(edit_box_speak_btn).id(R.id.chat_silent_image_id).image(R.drawable.icon_toggle_on);
        } else {
            new AQuery(edit_box_speak_btn).id(R.id.chat_silent_image_id).image(R.drawable.icon_toggle_off);
        }

        // Speak, courseware and record appear only for room admins or managers, or when the host
        // activity is an AssistantActivity; everyone else sees the spacer instead.
        if (RoomUtils.currentUserIsAdminOrManager(cxRoom) || getActivity() instanceof AssistantActivity) {
            edit_box_speak_btn.setVisibility(View.VISIBLE);
            edit_box_ppt_btn.setVisibility(View.VISIBLE);
            edit_box_weight.setVisibility(View.GONE);
            edit_box_record_btn.setVisibility(View.VISIBLE);
        } else {
            edit_box_speak_btn.setVisibility(View.GONE);
            edit_box_ppt_btn.setVisibility(View.GONE);
            edit_box_weight.setVisibility(View.VISIBLE);
            edit_box_record_btn.setVisibility(View.GONE);
        }

        if (isShowPpt) {
            new AQuery(edit_box_ppt_toggle_btn).id(R.id.chat_ppt_toggle_id).image(R.drawable.icon_toggle_on);
        } else {
            new AQuery(edit_box_ppt_toggle_btn).id(R.id.chat_ppt_toggle_id).image(R.drawable.icon_toggle_off);
        }

        // The record item shows its stop state only when the client is recording and its current
        // room id equals this room's id; a recording in another room leaves it on "start".
        if (AgoraBaseClient.getInstance().isRecording() && cxRoom.get_id().equals(AgoraBaseClient.getInstance().getCurRoomId())) {
            new AQuery(edit_box_record_btn).id(R.id.chat_record_image_id).image(R.drawable.icon_voice_recording);
            new AQuery(edit_box_record_btn).id(R.id.chat_record_text_id).text(R.string.stop_record);
        } else {
            new AQuery(edit_box_record_btn).id(R.id.chat_record_image_id).image(R.drawable.icon_voice_normal);
            new AQuery(edit_box_record_btn).id(R.id.chat_record_text_id).text(R.string.start_record);
        }

        // The fragment itself is the click listener, so taps reach widgetClick.
        edit_box_ppt_btn.setOnClickListener(this);
        edit_box_speak_btn.setOnClickListener(this);
        edit_box_record_btn.setOnClickListener(this);
        edit_box_ppt_toggle_btn.setOnClickListener(this);
    }

    /**
     * 设置点击事件回调
     *
     * @param listener
     */
    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void widgetClick(View view) {
        super.widgetClick(view);
        // Taps that come too quickly after the previous one are dropped, so one press cannot fire
        // an action twice.
        if (!OtherUtils.isFastDoubleClick()) {
            if (view == edit_box_ppt_btn) {
                clickMenu(BUTTON_PPT);
            } else if (view == edit_box_speak_btn) {
                clickMenu(BUTTON_SPEAK);
            } else if (view == edit_box_record_btn) {
                clickMenu(BUTTON_RECORD);
            } else if (view == edit_box_ppt_toggle_btn) {
                clickMenu(BUTTON_PPT_TOGGLE);
            }
        }
    }


    /**
     * With no listener set, taps are ignored.
     */
    private void clickMenu(int type) {
        if (listener != null) {
            listener.selectedFunction(type);
        }
    }

    public boolean isShowPpt() {
        return isShowPpt;
    }

    /**
     * Only affects the toggle icon the next time initWidget runs.
     */
    public void setIsShowPpt(boolean isShowPpt) {
        this.isShowPpt = isShowPpt;
    }

    public void setCxRoom(CXRoom cxRoom) {
        this.cxRoom = cxRoom;
    }
}
