/*
 * Links a MediaPlayer to a SeekBar. play, pause and stop drive the player, record a State and
 * report the old and new state, while an inner Handler polls the player once a second to move the
 * bar and report the time. The manager registers itself as the bar's listener and passes each
 * event on to an optional extra listener; while the user drags, polling leaves the bar alone and
 * the player seeks to the dragged time on release. mProgress carries the target time in
 * milliseconds between these paths. After release or setMediaPlayer frees the player, calls that
 * use it throw NullPointerException until a new player is set.
 */
package com.telbenix.wec.manager;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import java.lang.ref.WeakReference;

public class MediaPlayerProgressManager implements SeekBar.OnSeekBarChangeListener {

    /** 媒体播放器 */
    private MediaPlayer mMediaPlayer;

    /** 滑动条 */
    private SeekBar mSeekBar;

    /** 进度条滑动监听 */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    /** 定时更新进度条的进度 */
    private ProgressUpdateHandler mHandler;

    /** 当前状态 */
    private State mCurState = State.STOP;

    /** 播放状态改变的监听 */
    private StateChangeListener onStateChangeListener;

    /** 是否拖动了滑块 */
    private boolean isDragSeekBar = false;

    /**
     * Target time in milliseconds, written by onProgressChanged from the bar and by seekToTime,
     * and read by onStopTrackingTouch to seek the player.
     */
    private int mProgress = 0;

    private OnUpdateTimeListener onUpdateTimeListener;

    public MediaPlayerProgressManager(MediaPlayer mediaPlayer, SeekBar seekBar) {
        this.mMediaPlayer = mediaPlayer;
        this.mSeekBar = seekBar;
        // The manager becomes the bar's only listener; other code hooks in through
        // setOnSeekBarChangeListener so it still receives events.
        this.mSeekBar.setOnSeekBarChangeListener(this);
        // The no-argument Handler binds to the current thread's Looper, so the manager must be
        // built on a thread that has one, normally the UI thread, where bar updates then run.
        this.mHandler = new ProgressUpdateHandler(this);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // The old player is stopped and released before the new one is stored.
        releaseMediaPlayer();
        this.mMediaPlayer = mediaPlayer;
    }

    public void setSeekBar(SeekBar seekBar) {
        // Only stores the bar; unlike the constructor it does not register the manager as the new
        // bar's listener.
        this.mSeekBar = seekBar;
    }

    /**
     * Getters..
     */

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.mOnSeekBarChangeListener = listener;
    }

    public void togglePlayPause() {
        // Decides from the player's real state, not from mCurState.
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * 跳到指定进度位置
     *
     * @param percent [0-100]
     */
    public void seekTo(int percent) {
        // Percent becomes milliseconds by multiplying before dividing, e.g. duration 200000 and 25
        // gives 50000; the int product overflows for durations above about 21474836 ms.
        seekToTime(mMediaPlayer.getDuration() * percent / 100);
    }

    /**
     * 跳到指定时间
     *
     * @param milliSecond
     */
    public void seekToTime(int milliSecond) {
        // E.g. 50000 of 200000 ms on a bar with max 100 sets progress 25.
        float progress = (float) milliSecond / (float) mMediaPlayer.getDuration();
        mSeekBar.setProgress((int) (mSeekBar.getMax() * progress));
        // Set after setProgress, whose onProgressChanged stores the bar's rounded time.
        mProgress = milliSecond;
        // E.g. 50010 ms gives progress 25, which onProgressChanged turns back into 50000; the
        // reassignment makes the player seek to the exact 50010.
        mMediaPlayer.seekTo(mProgress);
    }

    public void play() {
        // Player starts first, then polling; startUpdate does nothing if polling is already
        // running.
        mMediaPlayer.start();
        mHandler.startUpdate();
    /*
     * Current state always set to a state after calling the action,
     * and notify OnStateChangeListener with oldState.
     */
        State oldState = mCurState;
        // The state is set without comparison, so play while playing reports PLAY to PLAY.
        mCurState = State.PLAY;

        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(mCurState, oldState);
        }
    }

    public void stop() {
        // Rewinds bar and player to 0 and pauses rather than calling MediaPlayer.stop, so the
        // player stays prepared and play can restart it.
        seekTo(0);
        mMediaPlayer.pause();
        // stopUpdate only flips a flag; a queued update still runs once but posts no follow-up.
        mHandler.stopUpdate();
    /*
     * Current state always set to a state after calling the action,
     * and notify OnStateChangeListener with oldState.
     */
        State oldState = mCurState;
        mCurState = State.STOP;

        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(mCurState, oldState);
        }
    }

    public void pause() {
        mMediaPlayer.pause();
        mHandler.stopUpdate();
    /*
     * Current state always set to a state after calling the action,
     * and notify OnStateChangeListener with oldState.
     */
        State oldState = mCurState;
        mCurState = State.PAUSE;

        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(mCurState, oldState);
        }
    }

    /**
     * 根据当前播放状态开始或停止进度更新
     *
     * @return 是否正在更新
     */
    public boolean checkUpdate() {
        // Resyncs polling with the player's real state; a null or idle player stops polling and
        // returns false.
        boolean isUpdate = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mHandler.startUpdate();
            isUpdate = true;
        } else {
            mHandler.stopUpdate();
        }
        return isUpdate;
    }

    public void setOnStateChangeListener(StateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    public void setOnUpdateTimeListener(OnUpdateTimeListener listener) {
        this.onUpdateTimeListener = listener;
    }

    public void release() {
        // Clearing the bar before freeing the player makes a pending poll throw inside the
        // handler, which catches it and ends polling.
        mSeekBar = null;
        releaseMediaPlayer();
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Listeners..
     */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Time is recomputed from the bar's own progress, e.g. progress 30 of max 100 on a 200000
        // ms track gives 60000; the int product can overflow on long tracks.
        mProgress = seekBar.getProgress() * mMediaPlayer.getDuration() / seekBar.getMax();
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
        // Time is reported here only during a drag; during playback the handler reports it.
        if (onUpdateTimeListener != null && isDragSeekBar) {
            onUpdateTimeListener.onUpdateTime(mProgress, getMediaPlayer().getDuration());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The flag keeps the handler from moving the bar under the user's finger.
        isDragSeekBar = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isDragSeekBar = false;
        // The player jumps only on release, to the last time worked out in onProgressChanged.
        mMediaPlayer.seekTo(mProgress);
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Use to update the progress of SeekBar periodly.
     *
     */
    static class ProgressUpdateHandler extends Handler {

        /** 指定更新的延迟时间 */
        public static final long UPDATE_DURATION = 1000;

        /** 开始更新消息 */
        public static final int MSG_UPDATE_PROGRESS = 560;

        /** 状态-正在播放 */
        public static final int STATE_PLAYING = 561;
        /** 状态-停止播放 */
        public static final int STATE_STOP = 562;

        /**
         * STATE_PLAYING means a self-rescheduling message chain is running; startUpdate posts a
         * message only from STATE_STOP.
         */
        private int mState = STATE_STOP;

        /** 弱引用的意义: 防止导致内存泄漏 */
        private WeakReference<MediaPlayerProgressManager> weakReference;

        public ProgressUpdateHandler(MediaPlayerProgressManager manager) {
            this.weakReference = new WeakReference<>(manager);
        }

        public void startUpdate() {
            if (mState == STATE_STOP) {
                mState = STATE_PLAYING;
                // 发送空消息 开始更新
                sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }

        public void stopUpdate() {
            if (mState == STATE_PLAYING) {
                mState = STATE_STOP;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_UPDATE_PROGRESS) {
                // The weak reference lets the manager be collected; get() then returns null and
                // the next access throws inside the try, ending polling.
                MediaPlayerProgressManager manager = weakReference.get();
                // 更新代码逻辑, 包括播放状态的相关处理
                try {
                    int position = manager.mMediaPlayer.getCurrentPosition();
                    int duration = manager.mMediaPlayer.getDuration();
                    if (duration > 0) {
                        // E.g. max 100, position 45000 and duration 180000 give progress 25; the
                        // product is computed in int before widening to long.
                        long pos = manager.mSeekBar.getMax() * position / duration;
                        if (!manager.isDragSeekBar) {
                            manager.mSeekBar.setProgress((int) pos);
                            if (manager.onUpdateTimeListener != null) {
                                manager.onUpdateTimeListener.onUpdateTime(manager.getMediaPlayer().getCurrentPosition(), manager.getMediaPlayer().getDuration());
                            }
                        }
                    }
                    // 不必要的出现异常,关闭刷新
                } catch (Exception e) {
                    // Any failure, such as a released player or a collected manager, stops
                    // polling; the return skips rescheduling.
                    stopUpdate();
                    return;
                }

                // 状态的判断
                switch (mState) {
                    case STATE_PLAYING:
                        // Reposts every 1000 ms only while STATE_PLAYING, so after stopUpdate the
                        // chain ends with the current message.
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_DURATION);
                        break;
                }
            }
        }
    }

    /**
     * Describe the player's state.
     */
    public enum State {
        /**
         * Set only by play, pause and stop, not when the player reaches its end on its own.
         */
        PLAY, PAUSE, STOP,
    }

    public interface OnUpdateTimeListener {
        /**
         * Both times are in milliseconds; called on each poll during playback and on each bar
         * change during a drag.
         */
        void onUpdateTime(long currentTime, long totalTime);
    }

    /*
     * Can be used to hook the state change events.
     */

    public interface StateChangeListener {
        /**
         * @param newState
         * @param oldState
         */
        void onStateChanged(State newState, State oldState);
    }

}
