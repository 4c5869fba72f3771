/*
 * Opens the camera once the preview surface exists, then takes preview frames one at a time and
 * decodes each with ZXing, limited to QR codes. When a frame yields nothing, the next frame is
 * requested. Decoded text is searched for a room path segment, that channel is looked up with
 * CXRGetRoomInfo, and on success the room goes to RoomActivity and this screen closes. Text that
 * does not match, or a failed lookup, resumes scanning. The camera is released when the surface is
 * destroyed.
 */
package com.telbenix.wec.ui.customview.scanner;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.androidquery.AQuery;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描房间二维码（内容为 .../room/频道号），按频道号查到房间后进入房间页
 */
public class CaptureActivity extends BasePageActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private AQuery mAQuery;
    private Camera mCamera;
    /**
     * Read once when the camera opens; decodeFrame takes the frame layout from it.
     */
    private Camera.Size mPreviewSize;
    /**
     * One reader shared by all frames, reset after each attempt.
     */
    private MultiFormatReader mMultiFormatReader;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_capture);
        mAQuery = new AQuery(this);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // AQuery calls the method named here by reflection on click.
        mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "finish");
        mAQuery.id(R.id.titlebar_tv_back_text).text("返回");
        mAQuery.id(R.id.titlebar_tv_title_name).text("扫一扫");
        mMultiFormatReader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limiting the reader to QR codes means only one decoder tries each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        mMultiFormatReader.setHints(hints);
    }

    @Override
    protected void setListener() {
        // 预览界面建立后才打开相机，界面销毁时释放
        ((SurfaceView) findViewById(R.id.capture_sv_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (Camera.getNumberOfCameras() == 0) {
            showToast("没有可用的摄像头");
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates only the on-screen preview for portrait; frame bytes keep the sensor
            // orientation, so decoding uses the unrotated width and height.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only where supported; otherwise the camera keeps its default
            // mode.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mPreviewSize = parameters.getPreviewSize();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // Starts the decode loop; nothing is decoded until this first request.
            requestFrame();
        } catch (Exception e) {
            LogUtils.i("打开相机失败 " + e);
            // Any failure, such as the camera being held by another app, ends with a toast and no
            // frames are requested.
            showToast("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared before stopping so that no frame is delivered after release.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 每次只取一帧，解不出时再取下一帧
     */
    private void requestFrame() {
        if (mCamera != null) {
            // A one-shot callback delivers a single frame and then clears itself, so frames are
            // never queued faster than they are decoded.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decodeFrame(data, mPreviewSize.width, mPreviewSize.height)) {
            // A successful decode does not request here; handleResult decides whether scanning
            // continues.
            requestFrame();
        }
    }

    /**
     * 解码一帧预览图像（NV21 等 YUV 格式，只用其亮度平面），解出内容即交给 handleResult
     *
     * @return 是否解出了二维码
     */
    public boolean decodeFrame(byte[] data, int width, int height) {
        String text;
        try {
            // Uses the first width*height bytes, the luminance plane, over the whole frame without
            // cropping or mirroring.
            text = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
        } catch (NotFoundException e) {
            // No QR code in this frame.
            return false;
        } finally {
            // Runs on success and on failure, so every frame starts from a clean reader.
            mMultiFormatReader.reset();
        }
        handleResult(text);
        return true;
    }

    /**
     * 取出 .../room/ 后的频道号，和剪贴板识别一样按频道号查询房间并进入
     */
    private void handleResult(String text) {
        LogUtils.i("扫描结果 --> " + text);
        // \w+ stops at the first non-word character. Example: text ending in "/room/abc123?x=1"
        // gives abc123.
        Matcher matcher = Pattern.compile("/room/(\\w+)").matcher(text);
        if (!matcher.find()) {
            showToast("不是直播易的房间二维码");
            // Rejected text must restart the loop, or scanning would stop.
            requestFrame();
            return;
        }
        CXRM.get().execute(new CXRGetRoomInfo("", matcher.group(1)), new CXRequestListener<CXRoom>() {
            @Override
            public void onSuccess(CXRequestBase request, CXRoom result) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data_key", result);
                redirectToActivity(mContext, RoomActivity.class, bundle);
                // Closing the scanner means back from the room does not return to the camera.
                finish();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                showToast("未找到该频道 " + errorMsg);
                // Scanning resumes so another code can be tried.
                requestFrame();
            }
        });
    }

    @Override
    public void onEventUiThread(BaseEvent event) {

    }
}
