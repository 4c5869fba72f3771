package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK (a device and a media server): the engine's callbacks, each a
 * no-op here; the app overrides those it wants.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * 一次通话的统计: 时长(秒)与收发字节数
     */
    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
    }

    /**
     * 一个说话者的音量
     */
    public static class AudioVolumeInfo {
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onNetworkQuality(int quality) {
    }

    public void onLocalVideoStat(int sentBytes, int sentFrames) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onConnectionLost() {
    }

    /**
     * In this stub AudioVolumeInfo carries no fields; in the Agora SDK each one holds a speaker's
     * uid and volume.
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
