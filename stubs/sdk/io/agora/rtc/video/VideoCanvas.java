package io.agora.rtc.video;

import android.view.View;

/**
 * Stand-in for the Agora RTC SDK (a device and a media server): where a user's video is drawn.
 * No video reaches this stand-in, so nothing is drawn.
 */
public class VideoCanvas {
    public static final int RENDER_MODE_FIT = 2;

    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
