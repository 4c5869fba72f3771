/*
 * Drives the bar that shows the voice room the user is currently in, based on the shared living
 * client's current room id and its living and listening flags. resetView decides whether the bar
 * is shown and which mode applies, and it fetches the room's details first when the cached room
 * doesn't match the current id. finish leaves the room and hides the bar, and enterCurrentRoom
 * opens the chat room screen with the cached room.
 */
package com.telbenix.wec.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.ui.activity.ChatRoomActivity;

public class ManageLivingStatusBarUtil {

    private static ManageLivingStatusBarUtil instance = null;
    /**
     * Static, so this flag is shared across instances, unlike the other fields.
     */
    private static boolean hide = true;
    private int TYPE_MY_LIVING_ROOM = 1;
    private int TYPE_LISTENING_LIVING = 2;
    private int TYPE_LIVING_ROOM_CLOSED = 3;
    private int livingRoomType;
    public CXRoom livingRoom = null;

    public static ManageLivingStatusBarUtil getInstance() {
        if (instance == null) {
            instance = new ManageLivingStatusBarUtil();
        }
        return instance;
    }

    /**
     * Quits the room only when the last resetView found the user hosting or listening; otherwise
     * it just marks the bar hidden and sets the closed type. The cached room is kept.
     */
    public void finish(AQuery aq) {
        setHide(true);
        if (livingRoomType == TYPE_MY_LIVING_ROOM) {
            AgoraLivingClient.getInstance().quitLivingRoom(null);
            aq.id(R.id.cur_room_rl).gone();
        } else if (livingRoomType == TYPE_LISTENING_LIVING) {
            AgoraLivingClient.getInstance().quitLivingRoom(null);
            aq.id(R.id.cur_room_rl).gone();
        }
        livingRoomType = TYPE_LIVING_ROOM_CLOSED;
    }

    public void resetView(AQuery aq) {
        // An empty current room id means the user is in no room, so the bar is hidden and the
        // cached room is left untouched.
        if (AgoraLivingClient.getInstance().curRoomId.length() == 0) {
            aq.id(R.id.cur_room_rl).gone();
        } else {
            if (livingRoom != null && AgoraLivingClient.getInstance().curRoomId.equals(livingRoom.get_id())) {
                if (AgoraLivingClient.getInstance().isLiving) {
                    livingRoomType = TYPE_MY_LIVING_ROOM;
                    showLivingStatusBar(aq);
                } else if (AgoraLivingClient.getInstance().isListening) {
                    showLivingStatusBar(aq);
                    livingRoomType = TYPE_LISTENING_LIVING;
                } else {
                    aq.id(R.id.cur_room_rl).gone();
                    livingRoomType = TYPE_LIVING_ROOM_CLOSED;
                    livingRoom = null;
                }
            } else {
                // The cached room is missing or belongs to another id, so it is fetched and the
                // check is re-run.
                getRoomInfoAndResetView(aq);
            }
        }
    }

    private void getRoomInfoAndResetView(final AQuery aq) {
        CXRM.get().execute(new CXRGetRoomInfo(AgoraLivingClient.getInstance().curRoomId), new CXRequestListener<CXRoom>() {
            @Override
            public void onSuccess(CXRequestBase request, CXRoom result) {
                // The re-run takes the matching branch when the fetched room's id equals the
                // current room id; on failure nothing changes and the bar stays as it was.
                livingRoom = result;
                resetView(aq);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {

            }
        });
    }

    private void showLivingStatusBar(AQuery aq) {
        aq.id(R.id.cur_room_rl).visible();
        if (livingRoom != null) {
            aq.id(R.id.livingroom_civ_avatar).image(livingRoom.getAvatar(), true, true);
            aq.id(R.id.livingroom_tv_name).text(livingRoom.getName());
        }
    }

    public void enterCurrentRoom(Context context) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type_key", ChatRoomActivity.TAG_FROM_STATE_BAR);
        // The cached room is passed as the data extra and may be null if no room was ever fetched.
        bundle.putSerializable("data_key", livingRoom);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        ManageLivingStatusBarUtil.hide = hide;
    }
}
