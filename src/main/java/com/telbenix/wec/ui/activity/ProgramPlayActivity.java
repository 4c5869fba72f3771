/*
 * Plays one program's audio for a room and offers an offline download of it. The player reads the
 * local file when ProgramManager reports the program as downloaded and the stream URL otherwise.
 * fetchData wraps a new MediaPlayer and the seek bar in a MediaPlayerProgressManager and sets the
 * data source. The first tap on play, or the first touch on the seek bar, calls start(), which
 * prepares the player asynchronously and posts a play count. onPrepared then enables the controls
 * and begins playback. mIsStarted and mIsReady gate these steps, onAudioFocusChange pauses and
 * resumes around focus changes, and onNewIntent resets everything for a new program.
 */
package com.telbenix.wec.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.cxobject.CXProgram;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.manager.MediaPlayerProgressManager;
import com.telbenix.wec.manager.ProgramManager;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRAddProgramCount;
import com.telbenix.wec.service.DownloadService;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.OtherUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 播放
 */
public class ProgramPlayActivity extends BasePageActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {

    private CXProgram mProgram;
    private CXRoom mRoom;
    private MediaPlayerProgressManager mProgressManager;
    private AudioManager mAudioManager;
    private boolean mIsReady = false;   // 是否准备好
    private boolean mIsStarted = false; // 是否开始播放
    /**
     * True only when this screen paused playback because of a transient focus loss. Regaining
     * focus then resumes only playback that this screen paused itself.
     */
    private boolean mPausedByTransientLossOfFocus = false;
    private AQuery mAQuery;

    private Button download;
    private TextView downloadText;
    /**
     * Static so other screens can check it. It is set when the layout is built and cleared in
     * aq_back or onDestroy.
     */
    public static boolean isPlayActivityShowing = false;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_programplay);
        mAQuery = new AQuery(this);
        isPlayActivityShowing = true;
        // Without a bundle, mProgram and mRoom stay null.
        if (mBundle != null) {
            mProgram = (CXProgram) mBundle.getSerializable("data_key");
            mRoom = (CXRoom) mBundle.getSerializable("room_name");
        }

    }

    @Override
    protected void findViews() {
        download = mAQuery.id(R.id.btn_program_download).getButton();
        downloadText = mAQuery.id(R.id.tv_download_label).getTextView();

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setDownloadButtonState();

    }

    private void setDownloadButtonState() {
        // Downloaded is checked first, so a program that is both downloaded and still queued shows
        // the done state.
        if (ProgramManager.isDownloaded(mProgram)) {
            download.setBackgroundResource(R.drawable.btn_program_download_done_selector);
            download.setEnabled(false);
            downloadText.setText("离线文件");
        } else if (ProgramManager.isContainInQueue(mProgram)) {
            download.setBackgroundResource(R.drawable.btn_program_download_selector);
            download.setEnabled(false);
            downloadText.setText("下载中");
        } else {
            download.setBackgroundResource(R.drawable.btn_program_download_selector);
            download.setEnabled(true);
            downloadText.setText("离线下载");
        }

    }

    @Override
    protected void setListener() {
        mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
        mAQuery.id(R.id.btn_program_play).enabled(true).clicked(this, "toggle_play_pause");

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is held from here until aq_back or onDestroy abandons it.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an intent for this screen with the same extras and wraps it in a
                // PendingIntent for DownloadService. Opening that PendingIntent brings the screen
                // back through onNewIntent. FLAG_UPDATE_CURRENT replaces the extras of a matching
                // PendingIntent that already exists.
                Intent intent = new Intent(ProgramPlayActivity.this, ProgramPlayActivity.class);
                intent.putExtra("data_key", mProgram);
                intent.putExtra("room_name", mRoom);

                // The program is queued before the button is refreshed, so the button switches to
                // the disabled "in progress" state at once.
                ProgramManager.addToQueue(mProgram);
                setDownloadButtonState();

                DownloadService.startDownload(ProgramPlayActivity.this, mProgram.getUrl(), mRoom.getName(), mProgram.getName(), mRoom.get_id(),
                        PendingIntent.getActivity(ProgramPlayActivity.this, intent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));


            }
        });
    }

    /**
     * This activity serves as the completion, buffering, prepared and error listener for every
     * player it builds.
     */
    private MediaPlayer prepareMediaPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);

        return mediaPlayer;
    }

    @Override
    public void onBackPressed() {
        aq_back();
    }

    public void aq_back() {
        mAudioManager.abandonAudioFocus(this);
        mProgressManager.release();
        isPlayActivityShowing = false;
        finish();
    }

    public void toggle_play_pause() {
        // After start() on the first tap, mIsReady is still false. A streamed program therefore
        // only shows the buffering toast, and playback begins in onPrepared. A downloaded program
        // goes straight to togglePlayPause.
        if (!mIsStarted) {
            start();
        }

        if (!mIsReady && !ProgramManager.isDownloaded(mProgram)) {
            showToast("正在缓冲，请稍等...");
        } else {
            mProgressManager.togglePlayPause();

        }
    }

    private void start() {
        // The flag is set first, so later taps do not call prepareAsync again. A second
        // prepareAsync on a player that is already preparing or prepared throws
        // IllegalStateException.
        mIsStarted = true;
        mProgressManager.getMediaPlayer().prepareAsync();// 异步准备MediaPlayer，完成后回调onPrepared

        // The play count is posted once per player build. onNewIntent resets mIsStarted, so a new
        // program counts again.
        addPlayCount();

    }

    @Override
    protected void fetchData() {
        if (mProgram != null) {
            mAQuery.id(R.id.titlebar_tv_title_name).text(mProgram.getName());
            mAQuery.id(R.id.tv_program_current_time).text(OtherUtils.second2format(0));
            mAQuery.id(R.id.tv_program_tootle_time).text(OtherUtils.second2format(mProgram.getLength()));
            mAQuery.id(R.id.tv_program_name).text(mProgram.getName());
            mAQuery.id(R.id.tv_program_play).text(mProgram.getPlayedNumber() + "次播放");
        }

        // Each call builds a new player, so the previous manager must already be released, as
        // onNewIntent does.
        mProgressManager = new MediaPlayerProgressManager(prepareMediaPlayer(), mAQuery.id(R.id.seekbar_program).getSeekBar());
        mProgressManager.setOnUpdateTimeListener(new MediaPlayerProgressManager.OnUpdateTimeListener() {
            @Override
            public void onUpdateTime(long currentTime, long totalTime) {
                // The time arrives in milliseconds. For example, 125000 ms becomes 125 seconds
                // before formatting.
                mAQuery.id(R.id.tv_program_current_time).text(OtherUtils.second2format((int) (currentTime / 1000)));
            }
        });
        mProgressManager.setOnStateChangeListener(new MediaPlayerProgressManager.StateChangeListener() {
            @Override
            public void onStateChanged(MediaPlayerProgressManager.State newState, MediaPlayerProgressManager.State oldState) {
                // Any state other than PLAY shows the play icon.
                if (newState == MediaPlayerProgressManager.State.PLAY) {
                    mAQuery.id(R.id.btn_program_play).background(R.drawable.btn_program_pause_selector);
                } else {
                    mAQuery.id(R.id.btn_program_play).background(R.drawable.btn_program_play_selector);
                }
            }
        });

        mProgressManager.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the seek bar before the first play starts preparation, just as the play
				// button does.
				if(!mIsStarted){
					start();
				}
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
        // The source is only set here. Preparation waits until start().
        setDataSourceByDownloadState();
    }

    private void setDataSourceByDownloadState() {
        try {
            boolean isDownloaded = ProgramManager.isDownloaded(mProgram);
            // The local path is the program directory plus a file name derived from the URL. It is
            // used only when isDownloaded is true.
            String path = Constant.Path.PROGRAM_DIRECTORY + File.separator
                    + DownloadService.getFileName(mProgram.getUrl());
            String url = mProgram.getUrl();
            mProgressManager.getMediaPlayer().setDataSource(isDownloaded ? path : url);
        } catch (IOException e) {
            // An IOException is only printed, and the player is left without a data source.
            e.printStackTrace();
        }
    }

    private void addPlayCount() {

        CXRM.get().execute(new CXRAddProgramCount(mRoom.get_id(), mProgram.get_id()), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                // Shows the server's "playedNumber" when present and otherwise the local count. It
                // then posts event type 13 with the room id on EventBus.
                mAQuery.id(R.id.tv_program_play).text(result.optString("playedNumber", mProgram.getPlayedNumber() + "") + "次播放");
                EventBus.getDefault().post(new BaseEvent(13, mRoom.get_id()));
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {

            }
        });

    }

    /**
     * 播放器状态回调接口
     */

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

        // The buffering percent from MediaPlayer (0 to 100) is passed to the secondary progress
        // unscaled.
        mProgressManager.getSeekBar().setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only the button icon is reset. The player itself is left as is.
        mAQuery.id(R.id.btn_program_play).background(R.drawable.btn_program_play_selector);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false means the error is not handled here, so MediaPlayer goes on to call
        // onCompletion, which resets the play icon.
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			mAQuery.id(R.id.btn_program_play).enabled(true);
			mAQuery.id(R.id.seekbar_program).enabled(true);
			mIsReady = true;
			// Duration is in milliseconds. For example, 183500 ms shows as 183 seconds.
			mAQuery.id(R.id.tv_program_tootle_time).text(OtherUtils.second2format(mediaPlayer.getDuration() / 1000));
			// Starts playback as soon as preparation ends, so the first tap both prepares and
			// plays.
			mProgressManager.play();
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also reached without aq_back, as when the system destroys the screen.
        mAudioManager.abandonAudioFocus(this);
        mProgressManager.release();
        isPlayActivityShowing = false;
    }

    @Override
    public void onEventUiThread(BaseEvent event) {
        // Event 14 whose arg2 equals this program's URL takes the program out of the download
        // queue, and the button is redrawn to match.
        if (event.getType() == 14) {
            if(mProgram.getUrl().equals(event.getArg2())) {
                ProgramManager.removeFromQueue(mProgram);
                setDownloadButtonState();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only when this screen paused for a transient loss. Playback the user
                // paused, or paused for a full loss, stays paused.
                if (mProgressManager != null
                        && mIsReady
                        && !mProgressManager.isPlaying()
                        && mPausedByTransientLossOfFocus) {
                    mPausedByTransientLossOfFocus = false;
                    mProgressManager.play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mProgressManager != null
                        && mIsReady
                        && mProgressManager.isPlaying()) {
                    // A full loss clears the flag, so a later gain does not resume playback.
                    mPausedByTransientLossOfFocus = false;
                    mProgressManager.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // The duckable loss is handled like the other transient loss: playback pauses rather
            // than lowering its volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mProgressManager != null
                        && mIsReady
                        && mProgressManager.isPlaying()) {
                    mPausedByTransientLossOfFocus = true;
                    mProgressManager.pause();
                }
                break;
        }

    }

    /**
     * 处理通知栏点击的逻辑
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the program and room with those of the new intent, releases the old player and
        // builds the player again for them, to be prepared on the next tap.
        mBundle = intent.getExtras();
        if (mBundle != null) {
            mProgram = (CXProgram) mBundle.getSerializable("data_key");
            mRoom = (CXRoom) mBundle.getSerializable("room_name");
            setDownloadButtonState();
            // The old player is released before fetchData builds a new one, and the flags are
            // cleared so the next tap prepares it again.
            mProgressManager.release();
            mIsStarted = false;
            mIsReady = false;
            fetchData();
        }
    }
}
