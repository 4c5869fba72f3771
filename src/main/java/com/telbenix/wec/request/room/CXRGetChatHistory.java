/*
 * Loads a room's chat record with a GET call and turns each entry into a ChatTextMessage. The
 * query carries the token, room id, a page size and, when it is non-zero, a timestamp. The room is
 * held only weakly, so that during parsing its blacklist can mark messages from listed senders as
 * blocked. Each message is classed as sent or received by comparing its sender id with the current
 * user's id.
 */
package com.telbenix.wec.request.room;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.ui.customview.chat.bean.ChatTextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXRGetChatHistory extends CXRequestBase<List<ChatTextMessage>> {

    /**
     * Held weakly so the request does not keep the room alive; if the room has been collected
     * before parsing, no message is marked as blocked.
     */
    private WeakReference<CXRoom> mRoomReference;

    private String mRoomId;

    private int
            mLimit = 30;

    private long
            mTimestamp = 0L;

    public CXRGetChatHistory() {
    }

    /**
     * Uses the current clock time as the timestamp; the three-argument form takes it from the
     * caller instead.
     */
    public CXRGetChatHistory(@NonNull CXRoom room, @IntRange(from = 1) int limit) {
        mRoomId = room.get_id();
        this.mRoomReference = new WeakReference<>(room);
        this.mLimit = limit;
        this.mTimestamp = System.currentTimeMillis();
    }

    public CXRGetChatHistory(@NonNull CXRoom room, @IntRange(from = 1) int limit, long timestamp) {
        mRoomId = room.get_id();
        this.mRoomReference = new WeakReference<>(room);
        this.mLimit = limit;
        this.mTimestamp = timestamp;
    }


    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/ChatRecord";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        return null;
    }

    @Nullable
    @Override
    public HttpParams getQueryParams() {
        HttpParams getParams = new HttpParams();
        getParams.putQueryParams("token", App.getToken());
        getParams.putQueryParams("roomId", mRoomId);
        getParams.putQueryParams("limit", mLimit);
        // A timestamp of 0, as left by the no-argument constructor, drops the parameter entirely
        // instead of sending "0".
        if (mTimestamp != 0L) getParams.putQueryParams("timestamp", mTimestamp + "");
        return getParams;
    }

    @Override
    public List<ChatTextMessage> parseResultAsObject(JSONObject jsonObject) {
        List<ChatTextMessage> list = new ArrayList<>();

        JSONArray messageArray = jsonObject.optJSONArray("chatRecords");
        if (messageArray == null) return list;
        for (int i = 0; i < messageArray.length(); i++) {
            JSONObject msgJsonObject = messageArray.optJSONObject(i);
            JSONObject userJsonObject = msgJsonObject.optJSONObject("user");
            // An entry without a user object is parsed against an empty one, so its sender id,
            // name and avatar all become "".
            if (userJsonObject == null) userJsonObject = new JSONObject();
            ChatTextMessage message;
            CXUser currentUser = App.getCurrentUser(true);
            // The current user is read inside the loop; if it is null, the messages parsed so far
            // are returned, which may be none.
            if (currentUser == null) return list;
            String senderId = userJsonObject.optString("_id", "");
            boolean isSend = currentUser.get_id().equals(senderId);
            // The same name and avatar go into the first pair of slots for one's own messages and
            // into the second pair for others', and the flag after the content matches isSend.
            if (isSend) {
                // 发送者
                message = new ChatTextMessage(3,
                        1,
                        userJsonObject.optString("name", ""),
                        userJsonObject.optString("avatar", ""),
                        null,
                        null,
                        msgJsonObject.optString("content", ""),
                        true,
                        true,
                        new Date(msgJsonObject.optLong("timestamp", 0)));
            } else {
                // 接收者
                message = new ChatTextMessage(3,
                        1,
                        null,
                        null,
                        userJsonObject.optString("name", ""),
                        userJsonObject.optString("avatar", ""),
                        msgJsonObject.optString("content", ""),
                        false,
                        true,
                        new Date(msgJsonObject.optLong("timestamp", 0)));
            }
            // 发送者在房间黑名单中时，将该消息标记为屏蔽。
            if (mRoomReference != null && mRoomReference.get() != null && mRoomReference.get().getBlacklist().contains(senderId))
                message.setIsBlock(true);
            // The sender id is stored on every message, including "" for entries with no user.
            message.setOid(senderId);
            list.add(message);
        }

        return list;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

}
