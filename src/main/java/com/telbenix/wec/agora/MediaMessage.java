/*
 * Integer codes that name each engine event. The manager writes them into Message.what, and
 * @MessageHandler annotations on handlers refer to them. A code must not be shared by two events,
 * because what alone tells receivers which event arrived and how to read the argument array in
 * obj.
 */
package com.telbenix.wec.agora;

public class MediaMessage {

    //发生错误时的回调
    public static final int onError = 1002;
    //成功加入频道的回调
    public static final int onJoinChannelSuccess = 1003;
    //重新加入频道的回调
    public static final int onRejoinChannelSuccess = 1004;
    //离开频道的回调
    public static final int onLeaveChannel = 1005;
    //会话相关的统计报告的回调
    public static final int onUpdateSessionStats = 1006;
    //报告通话质量的统计报告的回调
    public static final int onAudioQuality = 1007;
    //通话设备相关的统计报告的回调
    public static final int onAudioTransportQuality = 1008;
    //远端用户加入当前频道的回调
    public static final int onUserJoined = 1009;
    //远端用户或主播离开当前频道的回调
    public static final int onUserOffline = 1010;

    //远端用户暂停或恢复发送音频流的回调
    public static final int onUserMuteAudio = 1011;
    //远端用户暂停或恢复发送视频流的回调
    public static final int onUserMuteVideo = 1012;
    //上行网络质量报告的回调
    public static final int onNetworkQuality = 1013;
    //本地视频流统计的回调
    public static final int onLocalVideoStat = 1014;
    //音频录制错误回调
    public static final int onAudioRecorderException = 1015;
    //连接断开回调
    public static final int onConnectionLost = 1016;
    //在说话用户id回调
    public static final int onAudioVolumeIndication = 1017;
    //第一次接收远端视频时触发
    public static final int onFirstRemoteVideoDecoded = 1018;
}
