/*
 * Receives Agora RTC engine callbacks, writes each to the log, and for most of them forwards the
 * event code and its arguments as an Android Message to the registered AgoraHandler instances.
 * Handlers register with add and remove, and notify2UIThread walks the registered set. Every
 * handler whose canHandleMessage accepts a code receives its own Message, with the code in what
 * and an Object[] of the callback's arguments in obj. A few callbacks are only logged, and some
 * forward fewer arguments than the engine supplies.
 */
package com.telbenix.wec.agora;

import android.os.Message;

import com.telbenix.wec.app.App;
import com.telbenix.wec.utils.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArraySet;

public class AgoraHandlerMgr extends IRtcEngineEventHandler {
    /**
     * 声网的日志
     */
    public static final String TAG = "Agora";

    /**
     * Copy-on-write set: a dispatch loop walks a snapshot, so a handler added or removed on
     * another thread during dispatch does not break the loop, and adding the same handler twice
     * keeps a single entry.
     */
    private CopyOnWriteArraySet<AgoraHandler> mHandlers
            = new CopyOnWriteArraySet<AgoraHandler>();

    private App mApp;

    public AgoraHandlerMgr(App app) {
        this.mApp = app;
    }

    public void add(AgoraHandler agoraHandler) {
        mHandlers.add(agoraHandler);
    }

    public void remove(AgoraHandler agoraHandler) {
        mHandlers.remove(agoraHandler);
    }

    public boolean notify2UIThread(int message) {
        // The cast passes a null array rather than a one-element array holding null, so receivers
        // get msg.obj == null for events with no arguments, such as onConnectionLost.
        return notify2UIThread(message, (Object[]) null);
    }

    /**
     * A handler that declines the code is skipped. Each accepting handler obtains a fresh Message
     * from itself, so no Message is shared between handlers. The method returns true whether or
     * not any handler matched.
     */
    public boolean notify2UIThread(int message, Object... args) {

        for (AgoraHandler handler : mHandlers) {
            if (handler.canHandleMessage(message)) {
                Message msg = handler.obtainMessage();
                msg.what = message;
                // The same args array instance is placed in every handler's Message.
                msg.obj = args;
                handler.sendMessage(msg);
            }
        }

        return true;
    }

    @Override
    public void onError(int err) {
        LogUtils.e(TAG, "Agora Voice SDK report error: " + err);
        // err is boxed into a one-element array, so receivers read obj as Object[]{Integer}.
        notify2UIThread(MediaMessage.onError, err);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Masking with 0xFFFFFFFFL logs the uid as unsigned, e.g. -1 appears as 4294967295; the
        // signed int is what gets forwarded.
        LogUtils.i(TAG, "Channel joined: channel " + channel + " uid " + (uid & 0xFFFFFFFFL) + " elapsed " + elapsed + " ms");
        // The explicit array gives the same obj as the varargs form: {channel, uid, elapsed}, in
        // that order.
        notify2UIThread(MediaMessage.onJoinChannelSuccess, new Object[]{channel, uid, elapsed});
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        LogUtils.i(TAG, "Channel rejoined: channel " + channel + " uid " + (uid & 0xFFFFFFFFL) + " elapsed " + elapsed + " ms");
        notify2UIThread(MediaMessage.onRejoinChannelSuccess, channel, uid, elapsed);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        LogUtils.i(TAG, "end of call: duration " + (stats.totalDuration) + " secs, total " + (stats.txBytes + stats.rxBytes) + " bytes");
        notify2UIThread(MediaMessage.onLeaveChannel, stats);
    }


    /**
     * Only logged; no message is forwarded for this callback.
     */
    @Override
    public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
        LogUtils.i(TAG, "onRemoteVideoStat   uid -> " + uid
                + " receivedBitrate -> " + receivedBitrate
                + " receivedFrameRate -> " + receivedFrameRate);
    }

    /**
     * 将SDK的质量等级(1最好 ~ 6断开)转换为分数(5 ~ 0)
     */
    static String getQualityDesc(int quality) {
        String desc;
        // Maps the SDK level to a score, e.g. quality 2 gives "4" and 6 gives "0"; any value
        // outside 1 to 6, such as 0, gives "unknown". The result is used only in log text, and
        // callers forward the raw quality.
        switch (quality) {
            case 1:
                desc = "5";
                break;
            case 2:
                desc = "4";
                break;
            case 3:
                desc = "3";
                break;
            case 4:
                desc = "2";
                break;
            case 5:
                desc = "1";
                break;
            case 6:
                desc = "0";
                break;
            default:
                desc = "unknown";
                break;
        }
        return desc;
    }

    @Override
    public void onAudioQuality(int userId, int quality, short delay, short lost) {
        String msg = String.format("user %d quality %s delay %d lost %d", (userId & 0xFFFFFFFFL), getQualityDesc(quality), delay, lost);
        LogUtils.i(TAG, "onAudioQuality " + msg);
        // delay and lost are boxed as Short, not Integer, so receivers must cast accordingly.
        notify2UIThread(MediaMessage.onAudioQuality, userId, quality, delay, lost);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        LogUtils.i(TAG, "user " + (uid & 0xFFFFFFFFL) + " is joined");
        notify2UIThread(MediaMessage.onUserJoined, uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        LogUtils.i(TAG, "user " + (uid & 0xFFFFFFFFL) + " is offline");
        // The reason is only logged; just the uid is forwarded.
        switch (reason) {
            case 0:
                LogUtils.i(TAG, "reason --> 用户主动离开");
                break;
            case 1:
                LogUtils.i(TAG, "reason --> 因过长时间收不到对方数据包,超时掉线");
                break;
            default:
                break;
        }
        notify2UIThread(MediaMessage.onUserOffline, uid);
    }


    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        notify2UIThread(MediaMessage.onUserMuteAudio, uid, muted);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        notify2UIThread(MediaMessage.onUserMuteVideo, uid, muted);

    }

    @Override
    public void onNetworkQuality(int quality) {

        String msg = String.format("network quality %s", getQualityDesc(quality));
        LogUtils.i(TAG, msg);

        notify2UIThread(MediaMessage.onNetworkQuality, quality);
    }


    @Override
    public void onLocalVideoStat(int sentBytes, int sentFrames) {
        LogUtils.i(TAG, "onLocalVideoStat   sentBytes -> " + sentBytes
                + " sentFrames -> " + sentFrames);
        // Both counters are forwarded as boxed Integers, in the order sentBytes, sentFrames.
        notify2UIThread(MediaMessage.onLocalVideoStat, sentBytes, sentFrames);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        LogUtils.i(TAG, "onFirstRemoteVideoDecoded");
        // Width, height and elapsed are dropped; only the uid is forwarded.
        notify2UIThread(MediaMessage.onFirstRemoteVideoDecoded, uid);
    }


    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        // Only logged; the first local and first remote frame callbacks forward nothing.
        LogUtils.i(TAG, "onFirstLocalVideoFrame   width -> " + width
                + " height -> " + height
                + " elapsed -> " + elapsed);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        LogUtils.i(TAG, "onFirstRemoteVideoFrame   width -> " + width
                + " height -> " + height
                + " elapsed -> " + elapsed);
    }

    @Override
    public void onConnectionLost() {
        LogUtils.i(TAG, "connection lost");
        // No arguments, so receivers get a null obj.
        notify2UIThread(MediaMessage.onConnectionLost);
    }


    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        LogUtils.i("AudioVolume", "onAudioVolumeIndication totalVolume -> " + totalVolume);
        // Logged under its own tag; obj becomes {speakers array, Integer totalVolume}.
        notify2UIThread(MediaMessage.onAudioVolumeIndication, speakers, totalVolume);
    }
}
