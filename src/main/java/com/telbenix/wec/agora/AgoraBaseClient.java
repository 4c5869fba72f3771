/*
 * Wraps the app's Agora RTC engine and a server-side recording workflow behind one lazily created
 * shared instance. Joining a channel first takes audio focus and routes sound to the speaker
 * unless a wired headset is plugged in; quit undoes this. Recording runs startRecording, then
 * startTimer to count seconds and renew the session every 180 seconds, then stopRecording, which
 * polls the server for the finished program and opens a dialog to title and save or publish it.
 * All steps share the key, room id and second count held in fields, so they must run against the
 * same instance in that order.
 */
package com.telbenix.wec.agora;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXProgram;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.record.CXRRecordEnd;
import com.telbenix.wec.request.record.CXRRecordHoldover;
import com.telbenix.wec.request.record.CXRRecordRobin;
import com.telbenix.wec.request.record.CXRRecordStart;
import com.telbenix.wec.request.room.CXRModifyProgram;
import com.telbenix.wec.ui.base.BaseActivity;
import com.telbenix.wec.ui.customview.dialog.EditDialog;
import com.telbenix.wec.ui.customview.dialog.WaitingDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AgoraBaseClient {
    public static final String TAG = "Agora";
    /**
     * Passed to RecordListener.onFail when the start request fails but the server still returns a
     * key, meaning an already running recording was taken over.
     */
    public static final String RESTART_FLAG = "restart_flag";
    private TimeChangedListener timeChangedListener;

    public void setTimeChangedListener(TimeChangedListener timeChangedListener) {
        this.timeChangedListener = timeChangedListener;
    }

    /**
     * Remembered so a regained audio focus can reapply the last chosen output.
     */
    private boolean mSpeakerOn = false; // Speaker or Headphone
    private AudioManager mAm;
    // 单例
    private static AtomicReference<AgoraBaseClient> sInstance = new AtomicReference();
    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static AgoraBaseClient getInstance(){
        if(sInstance.get() == null){
            sInstance.set(new AgoraBaseClient());
        }
        return sInstance.get();
    }

    /**
     * Returns -2 for an empty channel id, -3 when audio focus is refused, otherwise the engine's
     * joinChannel result; focus is requested first so output routing is set before joining.
     */
    public int joinLiving(String channelID, int uid){
        String channelKey = "YOUR_AGORA_APP_ID";
        String info = "extra info you pass to SDK";
        if (TextUtils.isEmpty(channelID)) {
            LogUtils.e(TAG, "Channel ID is empty!");
            return -2;
        } else if (requestAudioFocus()) {
            return App.getInstance().getAgoraRtcEngine().joinChannel(channelKey, channelID, info, uid);
        } else {
            LogUtils.e(TAG, "Audio focus is required to workaround an android platform issue. Failed to acquire audio focus");
            return -3;
        }
    }

    public int muteLocalAudioStream(boolean mute) {
        LogUtils.i(TAG, "muteLocalAudioStream -> " + mute);
        return App.getInstance().getAgoraRtcEngine().muteLocalAudioStream(mute);
    }

    public void muteRemoteAudioStream(boolean mute) {
        LogUtils.i(TAG, "muteRemoteAudioStream -> " + mute);
        // Mutes every remote user at once, not a single stream.
        App.getInstance().getAgoraRtcEngine().muteAllRemoteAudioStreams(mute);
    }

    public int muteLocalVideoStream(boolean mute) {
        LogUtils.i(TAG, "muteLocalVideoStream -> " + mute);
        return App.getInstance().getAgoraRtcEngine().muteLocalVideoStream(mute);
    }

    public void muteRemoteVideoStream(boolean mute) {
        LogUtils.i(TAG, "muteRemoteVideoStream -> " + mute);
        App.getInstance().getAgoraRtcEngine().muteAllRemoteVideoStreams(mute);
    }

    // 麦克风静音和开启
    public void setMicrophoneMute(boolean mute) {
        // mAm is set only by requestAudioFocus or abandonAudioFocus, so before either runs this
        // does nothing.
        if (mAm != null) {
            mAm.setMicrophoneMute(mute);
        }
    }

    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.i(TAG, "audio focus loss");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.i(TAG, "audio focus gain");
                    // On focus gain the stored output choice is pushed again to both the
                    // AudioManager and the engine; losses are only logged.
                    setAudioOutput(mSpeakerOn);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.i(TAG, "audio focus loss transient");
                    break;
                default:
                    break;
            }
        }
    };

    public boolean requestAudioFocus() {
        mAm = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Focus is taken on the voice-call stream to match a call. Once granted, output goes to
        // the speaker unless a wired headset is on. Any result other than failed or granted ends
        // in an IllegalAccessError.
        int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                return false;
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                setAudioOutput(!mAm.isWiredHeadsetOn());
                return true;
            default:
                throw new IllegalAccessError("Trespass");
        }
    }

    public void abandonAudioFocus() {
        // The AudioManager is fetched again here, so this works even if requestAudioFocus never
        // ran.
        mAm = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        mAm.abandonAudioFocus(afChangeListener);
    }

    public void setAudioOutput(boolean speakOn) {
        // The flag is stored even when mAm is null, so the engine and a later focus gain still use
        // it.
        mSpeakerOn = speakOn;
        if (mAm != null) {
            mAm.setSpeakerphoneOn(mSpeakerOn);
        }
        App.getInstance().getAgoraRtcEngine().setEnableSpeakerphone(mSpeakerOn);
    }

    public void quit() {
        // Leave the channel, then unmute the microphone, since AudioManager's mute is system-wide
        // and would outlive the call, then release focus.
        App.getInstance().getAgoraRtcEngine().leaveChannel();
        setMicrophoneMute(false);
        abandonAudioFocus();
    }

    // 录音相关
    private boolean isRecording = false;
    /**
     * curKey and curRoomId identify the server-side recording for every later request (end,
     * holdover, polling, publish); curSeconds is elapsed time and curFormat its last "mm : ss"
     * text.
     */
    private String curKey = "";
    private String curRoomId = "";
    private String curFormat = "";
    private int curSeconds = 0;
    /**
     * A Handler built with no Looper binds to the thread that creates the singleton, and polling
     * runs on that thread.
     */
    Handler handler = new Handler();
    public interface RecordListener {
        void onSuccess(JSONObject data);
        void onFail(String msg);
    }
    /**
     * Ignored while already recording. On success a non-empty key is stored and isRecording set;
     * curSeconds is left alone, so clearTimer must have zeroed it. On failure the response body is
     * checked: a key there means a recording already exists, so it is adopted, a non-zero duration
     * restores curSeconds, and RESTART_FLAG is reported.
     */
    public void startRecording(final String roomId, final RecordListener recordListener) {
        if (!isRecording) {
            CXRM.get().execute(new CXRRecordStart(roomId), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {
                    String key = result.optString("key");
                    if(!TextUtils.isEmpty(key)){
                        curKey = key;
                        curRoomId = roomId;
                        isRecording = true;
                        recordListener.onSuccess(result);
                    }else{
                        recordListener.onFail("开始录音失败,key为空");
                    }
                }
                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    JSONObject result = request.getResponseDataJson();
                    String key = result.optString("key");
                    int duration = result.optInt("duration");
                    if(!TextUtils.isEmpty(key)){
                        curKey = key;
                        curRoomId = roomId;
                        isRecording = true;
                        if(duration != 0){
                            curSeconds = duration;
                        }
                        recordListener.onFail(RESTART_FLAG);
                    }else{
                        recordListener.onFail("开始录音失败,数据格式有误");
                    }
                }
            });
        }
    }

    private BaseActivity mContext;
    private PollingListener pollingListener;
    /**
     * The activity and callback are kept for the polling and publish dialog that follow. The end
     * request is sent only while recording. Success clears isRecording, which also stops the timer
     * task from counting, then starts polling; on failure isRecording stays true so stopping can
     * be retried.
     */
    public void stopRecording(BaseActivity context, final RecordListener recordListener, PollingListener pollingCallback) {
        mContext = context;
        pollingListener = pollingCallback;
        if (isRecording) {
            CXRM.get().execute(new CXRRecordEnd(AgoraBaseClient.getInstance().getCurKey(), AgoraBaseClient.getInstance().getCurRoomId()), new CXRequestListener<JSONObject>() {
                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {
                    recordListener.onSuccess(result);
                    isRecording = false;
                    startPolling();
                }
                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    recordListener.onFail(errorMsg);
                }
            });
        }
    }

    /**
     * Counts consecutive holdover failures. With retries below 4 there are at most four attempts,
     * the first plus three immediate retries, before it resets to 0.
     */
    private int holdoverCount = 0;
    public void holdover() {
        CXRM.get().execute(new CXRRecordHoldover(curKey, curRoomId), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject response) {
                LogUtils.i("延期成功" + "   curSeconds - > " + curSeconds);
            }
            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                holdoverCount++;
                if(holdoverCount < 4){
                    holdover();
                }else{
                    holdoverCount = 0;
                }
                LogUtils.i("延期失败" + "   curSeconds - > " + curSeconds);
            }
        });
    }

    /**
     * Each call creates a new Timer whose task first runs after one second, then every second on
     * the Timer's background thread.
     */
    public void startTimer(){
        timer = new Timer();
        RecordTimerTask recordTimerTask = new RecordTimerTask();
        timer.schedule(recordTimerTask, 1000, 1000);
    }
    /**
     * Initialized so clearTimer works even before startTimer.
     */
    private Timer timer = new Timer();
    public void clearTimer(){
        // Cancelling stops only the timer held in this field; zeroing curSeconds readies the count
        // for the next recording.
        timer.cancel();
        curSeconds = 0;
    }

    private boolean isPolling = false;
    public void startPolling(){
        // Needs the activity stored by stopRecording. The waiting dialog cannot be dismissed by
        // the user and is closed only by a polling result; the first poll is posted at once.
        if(mContext != null){
            Dialog dialog = WaitingDialog.newInstanceShow(mContext, "正在转码与上传 , 请稍候");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            isPolling = true;
            handler.post(pollingRunnable);
        }
    }
    /**
     * Despite the name it counts polling attempts. Each run adds one, and after an empty or failed
     * reply the run gives up once the count exceeds 10, so at most 11 requests go out about a
     * second apart.
     */
    private int pollingSeconds = 0;
    Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            if(isPolling){
                pollingSeconds++;
                CXRM.get().execute(new CXRRecordRobin(AgoraBaseClient.getInstance().getCurKey(), AgoraBaseClient.getInstance().getCurRoomId()),
                        new CXRequestListener<List<CXProgram>>() {
                            @Override
                            public void onSuccess(CXRequestBase request, List<CXProgram> response) {
                                // A non-empty list means transcoding finished; polling stops and
                                // the last program in the list is offered for publishing.
                                if (response.size() != 0) {
                                    isPolling = false;
                                    if(mContext != null){
                                        mContext.showToast("转码上传成功");
                                        pollingSeconds = 0;
                                        WaitingDialog.disMiss();
                                        CXProgram cxProgram = response.get(response.size() - 1);
                                        showPublishDialog(cxProgram);
                                    }
                                } else {
                                    // Trace: the 11th empty reply sees pollingSeconds 11 > 10,
                                    // resets it, reports failure and posts no further run.
                                    if(pollingSeconds > 10){
                                        pollingSeconds = 0;
                                        if(mContext != null){
                                            mContext.showToast("转码上传失败");
                                            WaitingDialog.disMiss();
                                        }
                                    }else{
                                        handler.postDelayed(pollingRunnable, 1000);
                                    }
                                }
                            }
                            @Override
                            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                if(pollingSeconds > 10){
                                    pollingSeconds = 0;
                                    if(mContext != null){
                                        mContext.showToast("转码上传失败");
                                        WaitingDialog.disMiss();
                                    }
                                }else{
                                    handler.postDelayed(pollingRunnable, 1000);
                                }
                            }
                        });
            }
        }
    };

    /**
     * Called after the program is saved or published through the dialog.
     */
    public interface PollingListener{
        void onSuccess();
    }
    // 显示发布弹窗
    private void showPublishDialog(final CXProgram cxProgram) {
        if (mContext != null) {
            final EditDialog dialog = EditDialog.newInstance(mContext, "请设置录音节目的标题", "请输入标题", "保存并发布", "保存");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setLeftCancel(false);
            dialog.setRightListener(new EditDialog.OnRightClickListener() {
                @Override
                public void onRightClicked(final EditDialog dialog, String text) {
                    // An empty title only shows a toast and leaves the dialog open.
                    if(TextUtils.isEmpty(text)){
                        if(mContext != null){
                            mContext.showToast("标题不能为空");
                        }
                    }else{
                        // The button is disabled while the request runs so repeated taps send no
                        // duplicate requests, and it is re-enabled on failure so the user can
                        // retry.
                        dialog.enableButton(false);
                        CXRM.get().execute(new CXRModifyProgram(false, text, AgoraBaseClient.getInstance().getCurRoomId(), cxProgram.get_id()),
                                new CXRequestListener<CXProgram>() {
                                    @Override
                                    public void onSuccess(CXRequestBase request, CXProgram result) {
                                        if (result != null) {
                                            EventBus.getDefault().post(new BaseEvent(13, AgoraBaseClient.getInstance().getCurRoomId()));
                                            if(mContext != null){
                                                mContext.showToast("已发布");
                                                if(pollingListener != null){
                                                    pollingListener.onSuccess();
                                                }
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                    @Override
                                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                        if(mContext != null){
                                            mContext.showToast("发布失败 " + errorMsg);
                                            dialog.enableButton(true);
                                        }
                                    }
                                });
                    }
                }
            });
            dialog.setLeftListener(new EditDialog.OnLeftClickListener() {
                @Override
                public void onLeftClicked(final EditDialog dialog, String text) {
                    if(TextUtils.isEmpty(text)){
                        if(mContext != null){
                            mContext.showToast("标题不能为空");
                        }
                    }else{
                        dialog.enableButton(false);
                        CXRM.get().execute(new CXRModifyProgram(true, text, AgoraBaseClient.getInstance().getCurRoomId(), cxProgram.get_id()),
                                new CXRequestListener<CXProgram>() {
                                    @Override
                                    public void onSuccess(CXRequestBase request, CXProgram response) {
                                        if (response != null) {
                                            if(mContext != null){
                                                mContext.showToast("已保存");
                                                if(pollingListener != null){
                                                    pollingListener.onSuccess();
                                                }
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                    @Override
                                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                        if(mContext != null){
                                            mContext.showToast("保存失败" + errorMsg);
                                            dialog.enableButton(true);
                                        }
                                    }
                                });
                    }
                }
            });
            dialog.show();
        }
    }

    public boolean isRecording(){
        return isRecording;
    }

    public String getCurKey() {
        return curKey;
    }

    public void setCurKey(String curKey) {
        this.curKey = curKey;
    }

    public String getCurRoomId() {
        return curRoomId;
    }

    public void setCurRoomId(String curRoomId) {
        this.curRoomId = curRoomId;
    }

    public int getCurSeconds() {
        return curSeconds;
    }

    public void setCurSeconds(int curSeconds) {
        this.curSeconds = curSeconds;
    }

    public String getCurFormat() {
        return curFormat;
    }

    /**
     * Ticks only while isRecording is true, so time stops counting after stopRecording. For
     * example, curSeconds 125 gives 125 / 60 = 2 as "02" and 125 % 60 = 5 as "05", so "02 : 05";
     * minutes past 99 show three digits. The listener is called on the Timer thread.
     */
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            if(isRecording){
                curSeconds ++;
                String minuteFormat = "";
                if(curSeconds / 60 < 10){
                    minuteFormat = "0" + (curSeconds / 60);
                }else{
                    minuteFormat =  "" + (curSeconds / 60);
                }
                String secondFormat = "";
                if(curSeconds % 60 < 10){
                    secondFormat =  "0" + (curSeconds % 60);
                }else{
                    secondFormat = "" + (curSeconds % 60);
                }
                String format =  minuteFormat + " : " + secondFormat;
                curFormat = format;
                LogUtils.i("record format time ---> " + format);
                if(timeChangedListener != null){
                    timeChangedListener.onChanged(format);
                }
                // At 180, 360 and every later multiple of 180 seconds the failure count is reset
                // and the server session is extended.
                if(curSeconds % 180 == 0){
                    holdoverCount = 0;
                    holdover();
                }
            }
        }
    }

    /**
     * Receives the formatted "mm : ss" time each second while recording.
     */
    public interface TimeChangedListener{
        void onChanged(String time);
    }
}
