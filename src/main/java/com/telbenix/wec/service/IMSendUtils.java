/*
 * Turns a chat or control message into a JSON payload and hands it to IMClient, keeping the
 * matching row in ChatRoomActivity's list in step with the send. Common messages are screened
 * first: a sensitive one is removed from the list and reported as an error without being sent, and
 * a break-down one is sent as type 90 after a local system notice is added to the room. The
 * MqttSendListener built for each send marks the row at position 3 while sending, 1 on success and
 * 2 on error, and forwards the outcome to the caller's callback.
 */
package com.telbenix.wec.service;

import android.app.Activity;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.SendAllKindCallback;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.customview.chat.RongMessageType;
import com.telbenix.wec.ui.customview.chat.bean.ChatTextMessage;
import com.telbenix.wec.utils.MessageExamUtil;
import com.telbenix.wec.utils.SpUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSendUtils {
    private static IMSendUtils instance;

    /**
     * Synchronized so concurrent first callers share one instance.
     */
    public static synchronized IMSendUtils getInstance(){
        if(instance == null){
            instance = new IMSendUtils();
        }
        return instance;
    }

    /**
     * 发送普通消息
     * @param activity
     * @param user
     * @param type
     * @param content
     * @param position
     * @param sendAllKindCallBack
     */
    public void sendCommonMessage(Activity activity,CXUser user,int type,String content,int position,final SendAllKindCallback sendAllKindCallBack){
        sendCommonMessage(activity,user,type,content,position,null,sendAllKindCallBack);
    }

    /**
     * 发送普通消息
     * @param activity
     * @param user
     * @param type
     * @param content
     * @param position
     * @param sendAllKindCallBack
     */
    public void sendCommonMessage(Activity activity,CXUser user,int type,String content,int position,String sendTopic,final SendAllKindCallback sendAllKindCallBack){
        // Only common messages are screened. The true passed to onSendError marks a sensitive-word
        // block, while send failures later report false.
        if (type == RongMessageType.COMMON && MessageExamUtil.getInstance().isSensitiveMsg(activity, content)) {
            //普通消息包含敏感词
            if (sendAllKindCallBack != null) {
                sendAllKindCallBack.onSendError(true);
            }
            // The row at position is dropped from the activity's list, so position has to point at
            // the message just added.
            if (activity != null && activity instanceof ChatRoomActivity) {
                ((ChatRoomActivity)activity).datas.remove(position);
                ((ChatRoomActivity)activity).refreshMessage();
            }
            return;
        } else {
            if (type == RongMessageType.COMMON && MessageExamUtil.getInstance().isBreakDownMsg(content)){
                //转化内容类型为90 添加系统消息
                type = 90;
                SpUtils spUtils = App.getInstance().getSpUtils();
                if (activity != null && activity instanceof ChatRoomActivity) {
                    String sysUserName = "系统消息";
                    String sysUserAvatar = "";
                    String breakDownTips = "您反馈的问题已经提交";
                    String sysOid = System.currentTimeMillis() + "";
                    // The notice's name, avatar and text come from SpUtils when stored there,
                    // otherwise from the literals above; its id is the current time in
                    // milliseconds.
                    if (spUtils != null) {
                        sysUserName = spUtils.getValue("sysUserName", sysUserName);
                        sysUserAvatar = spUtils.getValue("sysUserAvatar", sysUserAvatar);
                        breakDownTips = spUtils.getValue("breakDownTips", breakDownTips);
                    }

                    ChatTextMessage breakDownMessage = new ChatTextMessage(
                            3, 1,
                            null, null, sysUserName, sysUserAvatar, breakDownTips, false, true,
                            new Date(System.currentTimeMillis()));
                    breakDownMessage.setOid(sysOid);
                    ((ChatRoomActivity) activity).addMessage(breakDownMessage);
                }
            }
        }
        JSONObject contentWithType = new JSONObject();
        try {
            contentWithType.put("type", type);
            contentWithType.put("content", content);
            // user is dereferenced for every send, control messages included, so it must not be
            // null.
            contentWithType.put("user", user.get_id());
            contentWithType.put("senderName", user.getName());
            contentWithType.put("senderAvatar", user.getAvatar());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToIM(type, activity, contentWithType.toString(), position,sendTopic, sendAllKindCallBack);
    }

    /**
     * 发送控制消息
     * @param user
     * @param type
     * @param content
     * @param sendAllKindCallBack
     */
    public void sendControlMessage(CXUser user,int type,String content,final SendAllKindCallback sendAllKindCallBack){
        // Control messages pass no activity and position -1, so the listener updates no row and
        // only the callback hears the result.
        sendCommonMessage(null,user, type, content, -1,sendAllKindCallBack);
    }

    public void sendControlMessage(CXUser user,int type,String content,String sendTopic,final SendAllKindCallback sendAllKindCallBack){
        sendCommonMessage(null,user, type, content, -1,sendTopic,sendAllKindCallBack);
    }

    private void sendMessageToIM(final int type, final Activity activity, final String messageContent, final int position, final SendAllKindCallback sendAllKindCallBack) {
        sendMessageToIM(type,activity,messageContent,position,null,sendAllKindCallBack);
    }

    private void sendMessageToIM(final int type, final Activity activity, final String messageContent, final int position,String sendTopic, final SendAllKindCallback sendAllKindCallBack) {
        MqttSendListener mqttSendListener = new MqttSendListener() {
            @Override
            public void startSendMessage() {
                // Position -1 or a non-chat activity means there is no row to update; the state
                // check skips a redundant refresh when the row is already 3.
                if (position != -1 && activity != null && activity instanceof ChatRoomActivity) {
                    if (((ChatRoomActivity)activity).datas.get(position).getState() != 3) {
                        ((ChatRoomActivity)activity).datas.get(position).setState(3);
                        ((ChatRoomActivity)activity).refreshMessage();
                    }
                }
            }

            @Override
            public void onSendSuccess() {
                if (position != -1 && activity != null && activity instanceof ChatRoomActivity) {
                    ((ChatRoomActivity)activity).datas.get(position).setState(1);
                    ((ChatRoomActivity)activity).refreshMessage();
                }

                if (sendAllKindCallBack != null) {
                    sendAllKindCallBack.onSendSuccess(type, position);
                }
            }

            @Override
            public void onSendError() {
                if (position != -1 && activity != null && activity instanceof ChatRoomActivity) {
                    ((ChatRoomActivity)activity).datas.get(position).setState(2);
                    ((ChatRoomActivity)activity).refreshMessage();
                }

                if (sendAllKindCallBack != null) {
                    sendAllKindCallBack.onSendError(false);
                }
            }
        };
        // A null topic uses IMClient's one-argument send, otherwise the given topic is used. With
        // no bound service, IMClient reports onSendError through the message's listener at once.
        MqttMessage message = new MqttMessage(messageContent, position, mqttSendListener);
        if(sendTopic != null){
            IMClient.getInstance().sendMessage(message,sendTopic);
        }else{
            IMClient.getInstance().sendMessage(message);
        }
    }
}
