/*
 * Attaches the activity's videoView to the Agora engine as the remote video for one user id,
 * fitted to the view, then invalidates the view so it redraws.
 */
package com.telbenix.wec.ui.activity;

import com.telbenix.wec.app.App;

import io.agora.rtc.video.VideoCanvas;

class RemoteVideoRunnable implements Runnable {
    final ChatRoomActivity activity;
    final int uid;

    RemoteVideoRunnable(ChatRoomActivity activity, int uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void run() {
        App.getInstance().getAgoraRtcEngine().setupRemoteVideo(new VideoCanvas(activity.
                videoView, VideoCanvas.RENDER_MODE_FIT, uid));
        activity.videoView.invalidate();
    }
}
