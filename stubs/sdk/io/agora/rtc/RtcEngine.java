package io.agora.rtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

/**
 * Stand-in for the Agora RTC SDK (a device and a media server): no audio or video is captured,
 * sent or played. It answers through the handler, on the main looper, as a joined channel would:
 * join, leave with the call's stats, every 2 s the network quality and the speakers' volumes,
 * connection lost when the phone's network goes and rejoin when it comes back.
 */
public class RtcEngine {
    private static final int TICK_MS = 2000;
    /**
     * joinChannel while already in a channel: leave it first
     */
    private static final int ERR_IN_CHANNEL = -1;

    private final Context mContext;
    private final IRtcEngineEventHandler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();

    /**
     * null when not in a channel
     */
    private String mChannel;
    private int mUid;
    private long mJoinTime;
    private boolean mJoined = false;
    private boolean mConnected = false;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(context.getApplicationContext(), handler);
    }

    /**
     * Accepted at once (0); onJoinChannelSuccess follows as soon as the network is up. A uid of 0
     * gets one from the server.
     */
    public int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
        if (mChannel != null) {
            return ERR_IN_CHANNEL;
        }
        mChannel = channelName;
        mUid = optionalUid != 0 ? optionalUid : mRandom.nextInt(Integer.MAX_VALUE) + 1;
        mJoinTime = SystemClock.elapsedRealtime();
        mJoined = false;
        mConnected = false;
        mMainHandler.post(mTick);
        return 0;
    }

    public int leaveChannel() {
        if (mChannel != null) {
            mMainHandler.removeCallbacks(mTick);
            mChannel = null;
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinTime) / 1000);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onLeaveChannel(stats);
                }
            });
        }
        return 0;
    }

    /**
     * While in a channel: the connection follows the phone's network; once up, it reports the
     * network quality (1 best, 6 down) and the volume of the speakers (none are heard here).
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            boolean up = info != null && info.isConnected();
            int elapsed = (int) (SystemClock.elapsedRealtime() - mJoinTime);
            if (up && !mConnected) {
                mConnected = true;
                if (mJoined) {
                    mHandler.onRejoinChannelSuccess(mChannel, mUid, elapsed);
                } else {
                    mJoined = true;
                    mHandler.onJoinChannelSuccess(mChannel, mUid, elapsed);
                }
            } else if (!up && mConnected) {
                mConnected = false;
                mHandler.onConnectionLost();
            }
            if (mJoined) {
                mHandler.onNetworkQuality(up ? 1 : 6);
            }
            if (mConnected) {
                mHandler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[0], 0);
            }
            mMainHandler.postDelayed(this, TICK_MS);
        }
    };

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }
}
