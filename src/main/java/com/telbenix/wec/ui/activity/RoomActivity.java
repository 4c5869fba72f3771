/*
 * Hosts a RoomFragment for one room and reacts to IM control messages that may end a live session.
 * The room arrives serialized under "data_key" in the bundle. setLayoutView gives it and the whole
 * bundle to a new fragment, and onNewIntent pushes a replacement room into the same fragment. Each
 * incoming IM JSON is tested by happenClose, and a match quits the Agora live room. Going back
 * leaves the chat room only outside a live session, and a successful result for request code 1
 * opens the share dialog with an image.
 */
package com.telbenix.wec.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telbenix.wec.R;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.service.IMEvent;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.dialog.ShareDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.RoomFragment;
import com.telbenix.wec.utils.LogUtils;

import org.json.JSONObject;

public class RoomActivity extends BasePageActivity implements IMEvent.IMNotifier {

    private RoomFragment roomFragment;
    private CXRoom mRoom;


    private CXUser mUser;
    @Override
    protected void setLayoutView() {
        this.setContentView(R.layout.activity_room);
        this.setSwipeEnabled(false);

        // mBundle is supplied by the base class, and the room must sit under "data_key".
        mRoom = (CXRoom) mBundle.getSerializable("data_key");
        mUser = App.getCurrentUser(true);
        if (mUser == null) {
            this.finish();
        }

        roomFragment = RoomFragment.newInstance(mRoom);

        // The fragment receives the full bundle as its arguments, so it sees the same extras as
        // this activity.
        roomFragment.setArguments(mBundle);
        this.getSupportFragmentManager().beginTransaction().add(R.id.room_fragment_container, roomFragment).commit();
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mBundle = intent.getExtras();
        // Only an intent that carries a room replaces the current one. The existing fragment is
        // updated in place rather than recreated.
        if (mBundle.getSerializable("data_key") != null) {
            mRoom = (CXRoom) mBundle.getSerializable("data_key");
            roomFragment.setmRoom(mRoom);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventUiThread(BaseEvent bean) {
        switch (bean.getType()) {
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Super runs first. The chat room is then left only when the user is neither hosting nor
        // listening, so backing out during a live session keeps the chat room.
        if (!AgoraLivingClient.getInstance().isListening && !AgoraLivingClient.getInstance().isLiving) {
            IMClient.getInstance().leaveChatRoom();
        }
    }

    @Override
    public boolean onIMReceive(JSONObject bean) {
        LogUtils.i("(mqtt)","RoomActivity 收到json命令  type -----> "+bean);
        // Reports whether this activity handled the message; it is true only when happenClose
        // matched and a quit was requested.
        boolean result = false;
        if ( happenClose(bean)) {
            // Quitting is asynchronous. The ended-live toast appears only on success, and errors
            // are ignored.
            AgoraLivingClient.getInstance().quitLivingRoom(new AgoraLivingClient.QuitResultListener() {
                @Override
                public void onSuccess() {
                    showToast("直播已结束");
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
            result = true;
            LogUtils.i("(mqtt)","RoomActivity onIMReceive  处理了该消息 -----> "+bean);
        }
        return result;
    }

    /**
     * Decides whether a message should end the current live session. The message must come from
     * another user, and the local user must be hosting or listening.
     */
    private boolean happenClose(JSONObject json) {

        /* 消息不是自己发出的，且自己在直播或听直播时，type为21或22则需关闭直播 */
        if (App.getCurrentUser(true) != null && App.getCurrentUser(true).get_id().equals(json.optString("user"))) {
            return false;
        }

        // Outside any live session there is nothing to close, whatever the type.
        if (!AgoraLivingClient.getInstance().isLiving && !AgoraLivingClient.getInstance().isListening) {
            return false;
        }

        int type = json.optInt("type", -1);

        boolean hasPermission = false;
        // The earlier return already guarantees hosting or listening, so at this point type 22
        // alone sets the flag.
        if ((AgoraLivingClient.getInstance().isListening || AgoraLivingClient.getInstance().isLiving) && (type == 22)) {
            hasPermission = true;
        }

        // Example: another user's message with type 22 while listening returns true. Type 21 while
        // hosting returns true. Type 5 returns false.
        if (type == 21 || hasPermission) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK triggers a share with an image; every other result is
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            doShare(true);
        }
    }
    public void doShare(boolean isShareImage) {
        // The dialog shares the room currently held, which may have been replaced by onNewIntent.
        ShareDialog dialog = new ShareDialog(mContext, mRoom, isShareImage);
        dialog.show();
    }

    public CXRoom getmRoom(){
        return mRoom;
    }
}
