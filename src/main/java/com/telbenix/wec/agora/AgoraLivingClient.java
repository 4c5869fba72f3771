/*
 * Tracks one Agora live channel session as either speaker or listener, and turns the engine events
 * the manager forwards into listener callbacks and app side effects. joinLivingRoom and
 * quitLivingRoom only issue requests. The outcome arrives later through the @MessageHandler
 * methods, which set or clear isLiving, isListening and curRoomId, toggle the living status bar,
 * post a BaseEvent on EventBus, and notify whichever listener is stored. init must add the shared
 * instance to the manager before any of those methods are reached.
 */
package com.telbenix.wec.agora;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.service.IMSendUtils;
import com.telbenix.wec.ui.customview.chat.RongMessageType;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.ManageLivingStatusBarUtil;
import com.telbenix.wec.utils.OtherUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import org.greenrobot.eventbus.EventBus;

public class AgoraLivingClient extends AgoraHandler {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static AgoraLivingClient instance = null;
    private LivingResultListener joinLivingResultListener = null;
    private QuitResultListener quitLivingResultListener = null;
    /**
     * Both codes are matched in onError.
     */
    private final int ERROR_NETWORK_NOT_AVAILABLE = 104;
    private final int ERROR_1019 = 1019;
    /**
     * 判断是发言还是收听
     */
    public boolean isLiving = false;
    /**
     * Join and rejoin callbacks set at most one of isLiving and isListening; resetState clears
     * both.
     */
    public boolean isListening = false;
    /**
     * 当前直播Id
     */
    public String curRoomId = "";
    /**
     * 发言(true)还是收听(false)
     */
    private boolean speakable = false;

    public static AgoraLivingClient getInstance() {
        if (instance == null) {
            instance = new AgoraLivingClient();
        }
        return instance;
    }

    /**
     * After this call, results that arrive later find no listener and are dropped silently.
     */
    public void clearListener() {

        joinLivingResultListener = null;
        quitLivingResultListener = null;
    }

    /**
     * Until this runs, the manager never dispatches to this instance, so join, leave and error
     * events are not handled.
     */
    public void init() {
        App.getInstance().getAgoraHandlerMgr().add(this);
    }


    /**
     * 加入直播室
     *
     * @param speakable 发言or收听
     */
    public void joinLivingRoom(final boolean speakable, String roomId, LivingResultListener livingResultListener) {
        // Stored before the network check, so even the offline error reaches this listener.
        joinLivingResultListener = livingResultListener;
        if (App.getInstance().isNetworkConnected()) {
            this.speakable = speakable;
            if (speakable) {
                App.getInstance().getAgoraRtcEngine().setChannelProfile(1);
            } else {
                App.getInstance().getAgoraRtcEngine().setChannelProfile(2);
            }
            // A speaker sends local audio and mutes remote audio, and a listener does the
            // opposite. Only the local mute result decides whether the join is attempted.
            int muteError = AgoraBaseClient.getInstance().muteLocalAudioStream(!speakable);
            AgoraBaseClient.getInstance().muteRemoteAudioStream(speakable);
            AgoraBaseClient.getInstance().setMicrophoneMute(!speakable);
            if (muteError == 0) {
                // The uid is derived from the current user's phone number. A zero return only
                // means the request was issued; success is reported later by onJoinChannelSuccess.
                int errorCode = AgoraBaseClient.getInstance().joinLiving(roomId, OtherUtils.getUidByPhoneNumber(App.getCurrentUser(true).getPhone()));
                if (errorCode != 0) {
                    returnJoinErrorMessage("直播错误,error: " + errorCode);
                }
            } else {
                returnJoinErrorMessage("直播错误,muteError: " + muteError);
            }
        } else {
            returnJoinErrorMessage("请检查您的网络连接");
        }
    }

    /**
     * 退出直播室
     */
    public void quitLivingRoom(QuitResultListener quitResultListener) {
        quitLivingResultListener = quitResultListener;
        //结束之前的处理
        if (isListening || isLiving) {
            AgoraBaseClient.getInstance().muteLocalAudioStream(true);
            AgoraBaseClient.getInstance().muteRemoteAudioStream(true);
            AgoraBaseClient.getInstance().quit();
        } else {
            if (quitLivingResultListener != null) {
                quitLivingResultListener.onError("并未在直播或者收听");
            }
        }
    }

    /**
     * Only a speaker announces the close to other users, with a CLOSE_LIVING control message.
     */
    private void sendCloseMsg() {
        if (isLiving) {
            CXUser user = App.getCurrentUser(true);
            if (user != null) {
                IMSendUtils.getInstance().sendControlMessage(user, RongMessageType.CLOSE_LIVING, "", null);

            }
        }
    }

    private void resetState() {
        curRoomId = "";
        isLiving = false;
        isListening = false;
    }

    private void returnJoinErrorMessage(String msg) {
        if (joinLivingResultListener != null) {
            joinLivingResultListener.onError(msg);
        }
    }

    private void returnQuitErrorMessage(String msg) {
        if (quitLivingResultListener != null) {
            quitLivingResultListener.onError(msg);
        }
    }

    private void returnJoinSuccessMessage() {
        if (joinLivingResultListener != null) {
            joinLivingResultListener.onSuccess();
        }
    }

    /**
     * 加入直播室消息成功通知
     */
    @MessageHandler(message = MediaMessage.onJoinChannelSuccess)
    public void onJoinChannelSuccess(String channelId, int uid, int elapsed) {
        LogUtils.i("AgoraHandler  onJoinChannelSuccess  channelId -->  " + channelId + "  speakable -->" + speakable);
        // Mute state is reapplied here because the join may have changed it.
        AgoraBaseClient.getInstance().muteLocalAudioStream(!speakable);
        AgoraBaseClient.getInstance().muteRemoteAudioStream(speakable);
        curRoomId = channelId;
        if (speakable) {
            isLiving = true;
            isListening = false;
        } else {
            isLiving = false;
            isListening = true;
        }
        // The join listener is told of success here, after the flags and room id are set.
        returnJoinSuccessMessage();
        ManageLivingStatusBarUtil.getInstance().setHide(false);
        // Posted with the joined room id; onLeaveChannel posts the same event code with the room
        // being left.
        EventBus.getDefault().post(new BaseEvent(2, curRoomId));

    }

    /**
     * 离开直播室消息成功通知
     */
    @MessageHandler(message = MediaMessage.onLeaveChannel)
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats status) {
        LogUtils.i("AgoraHandler  onLeaveChannel  channelId -->  " + curRoomId);
        //结束当前直播的情况
        if (curRoomId != null && curRoomId.length() != 0) {
            AgoraBaseClient.getInstance().muteLocalAudioStream(true);
            AgoraBaseClient.getInstance().muteRemoteAudioStream(true);
            // Must run before resetState, which clears the isLiving flag it checks. The EventBus
            // post below likewise needs curRoomId before it is cleared.
            sendCloseMsg();
            ManageLivingStatusBarUtil.getInstance().setHide(true);
            EventBus.getDefault().post(new BaseEvent(2, curRoomId));
            resetState();
            if (quitLivingResultListener != null) {
                quitLivingResultListener.onSuccess();
            }

        }

    }

    /**
     * 重新加入直播室消息成功通知
     */
    @MessageHandler(message = MediaMessage.onRejoinChannelSuccess)
    public void onRejoinChannelSuccess(String channelId, int uid, int elapsed) {
        // Mirrors onJoinChannelSuccess, so the join listener's onSuccess can fire again on each
        // rejoin.
        LogUtils.i("AgoraHandler  onRejoinChannelSuccess  channelId -->  " + channelId + "  speakable -->" + speakable);
        AgoraBaseClient.getInstance().muteLocalAudioStream(!speakable);
        AgoraBaseClient.getInstance().muteRemoteAudioStream(speakable);
        curRoomId = channelId;
        if (speakable) {
            isLiving = true;
            isListening = false;
        } else {
            isLiving = false;
            isListening = true;
        }
        returnJoinSuccessMessage();
        ManageLivingStatusBarUtil.getInstance().setHide(false);
        EventBus.getDefault().post(new BaseEvent(2, curRoomId));
    }

    /**
     * 失去连接
     */
    @MessageHandler(message = MediaMessage.onConnectionLost)
    public void onConnectionLost() {
        LogUtils.i("AgoraHandler  onConnectionLost  channelId -->  " + curRoomId);
        // The failure goes to the join listener, not the quit listener.
        resetState();
        returnJoinErrorMessage("网络连接断开，请重试");
    }

    /**
     * 系统错误
     */
    @MessageHandler(message = MediaMessage.onError)
    public void onError(int errorCode) {
        LogUtils.i("AgoraHandler  onError  channelId -->  " + curRoomId + " err code --> " + errorCode);
        // Code 1019 leaves the session state untouched, and every other code clears it. No
        // listener is notified in either case.
        switch (errorCode) {
            case ERROR_1019:
                break;

            case ERROR_NETWORK_NOT_AVAILABLE:
                resetState();
                break;
            default:
                resetState();
        }
    }

    /**
     * 第一次接收远端视频时触发
     */
    @MessageHandler(message = MediaMessage.onFirstRemoteVideoDecoded)
    public void onFirstRemoteVideoDecoded(int uid) {
        // Passes through only the uid, which is the single argument the manager forwards for this
        // event.
        if (joinLivingResultListener != null) {
            joinLivingResultListener.onFirstRemoteVideoDecoded(uid);
        }
    }

    /**
     * 在说话用户id回调
     */
    @MessageHandler(message = MediaMessage.onAudioVolumeIndication)
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /**
     * onSuccess can fire once per join and again per rejoin; onError carries a readable message.
     */
    public interface LivingResultListener {

        void onSuccess();

        void onError(String msg);

        void onFirstRemoteVideoDecoded(int uid);
    }

    public interface QuitResultListener {

        void onSuccess();

        void onError(String msg);
    }

    /**
     * True while either a speaking or a listening session is flagged.
     */
    public boolean isLivingOrListening() {
        return isLiving || isListening;
    }

}
