/*
 * Form for creating a room. Picking a cover runs a chain of results: the gallery pick (request 1)
 * starts Crop, the crop result is shown in place of the placeholder and uploaded to Qiniu, and a
 * successful upload stores the cover URL in mAvatarUrl. Tapping the right title button checks the
 * name, builds a CXRoom from the fields and sends it through CXRM. Each network call shows a
 * LoadingDialog that its callback dismisses.
 */
package com.telbenix.wec.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.androidquery.AQuery;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.telbenix.wec.R;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRRoomCreateRequest;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.crop.Crop;
import com.telbenix.wec.ui.customview.dialog.LoadingDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;

/**
 * 创建房间：封面、名称、类型、简介，提交 CXRRoomCreateRequest，成功后通知各房间列表并进入新房间
 */
public class RoomCreateActivity extends BasePageActivity {
    private AQuery aq;
    private Spinner mTypeSpinner;
    private LoadingDialog loadingDialog;
    /**
     * 上传到七牛后的封面地址，未选封面时为空
     */
    private String mAvatarUrl = "";

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_room_create);
        aq = new AQuery(this);
    }

    @Override
    protected void findViews() {
        mTypeSpinner = (Spinner) findViewById(R.id.create_sp_type);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // AQuery's clicked(this, name) looks up the public method with that name on this activity,
        // so finish, aq_create and aq_pick_avatar must stay public and keep their names.
        aq.id(R.id.titlebar_btn_back).visible().clicked(this, "finish");
        aq.id(R.id.titlebar_tv_back_text).text("返回");
        aq.id(R.id.titlebar_tv_title_name).text("创建房间");
        aq.id(R.id.titlebar_btn_right_text).visible().text("创建").clicked(this, "aq_create");
        // 第 n 项是房间类型 n+1（类型 0 是筛选里的“全部”）
        mTypeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Constant.Data.ROOM_TYPE_ARR));
    }

    @Override
    protected void setListener() {
        aq.id(R.id.create_civ_add_image).clicked(this, "aq_pick_avatar");
    }

    @Override
    protected void fetchData() {

    }

    public void aq_pick_avatar() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // Request code 1 sends the result to the first case of onActivityResult.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            showToast("找不到对应的应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop returns here, so data is read only on RESULT_OK.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // The picked image's URI is handed to Crop, whose result comes back with
                // Crop.REQUEST_CROP.
                Crop.startCrop(this, data.getData());
                break;
            // Crop.startCrop 的结果
            case Crop.REQUEST_CROP:
                Bitmap avatar = Crop.getOutputBitmap(this, data);
                if (avatar == null) {
                    showToast("系统裁剪出现异常，请重试");
                } else {
                    // The preview is set before the upload starts, so it shows the crop even if
                    // the upload then fails and mAvatarUrl keeps its earlier value.
                    aq.id(R.id.create_civ_add_image).image(avatar);
                    aq.id(R.id.create_iv_add_image_example).gone();
                    aq.id(R.id.create_tv_add_image_text).gone();
                    uploadAvatar(avatar);
                }
                break;
            default:
                break;
        }
    }

    private void uploadAvatar(Bitmap avatar) {
        File file = ImageUtils.saveBitmapToFile(avatar, "tempRoomAvatar.jpg");
        // The upload token comes from mSpUtils; without one nothing is uploaded and the cover
        // stays local only.
        String token = mSpUtils.getValue("qiniu_token", null);
        if (token == null || token.length() == 0) {
            showToast("token为空！");
            return;
        }
        loadingDialog = LoadingDialog.newInstanceShow(mContext);
        // The object key is the current time in milliseconds as text; the trailing null passes no
        // upload options.
        new UploadManager(Constant.Config.qiniu()).put(file, System.currentTimeMillis() + "", token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                loadingDialog.dismiss();
                if (info.isOK()) {
                    // The cover URL is the stored base URL followed by the key the server returns,
                    // e.g. base B with key 1234 gives B1234.
                    mAvatarUrl = mSpUtils.getValue("qiniu_url", "http://images.example/") + response.optString("key");
                } else {
                    showToast("上传失败" + info.error);
                }
            }
        }, null);
    }

    public void aq_create() {
        // Only the name is required; the detail may be empty, and when no cover was uploaded, the
        // empty mAvatarUrl is sent.
        String name = aq.id(R.id.create_et_name).getText().toString().trim();
        if (name.length() == 0) {
            showToast("请输入房间名称");
            return;
        }
        CXRoom room = new CXRoom();
        room.setAvatar(mAvatarUrl);
        room.setName(name);
        room.setType(mTypeSpinner.getSelectedItemPosition() + 1);
        room.setDetail(aq.id(R.id.create_et_detail).getText().toString().trim());
        loadingDialog = LoadingDialog.newInstanceShow(mContext);
        CXRM.get().execute(new CXRRoomCreateRequest(room), new CXRequestListener<CXRoom>() {
            @Override
            public void onSuccess(CXRequestBase request, CXRoom result) {
                loadingDialog.dismiss();
                showToast("创建成功");
                // 各房间列表收到类型 5 后重新加载
                EventBus.getDefault().post(new BaseEvent(5));
                Bundle bundle = new Bundle();
                // The created room is passed as a Serializable extra under data_key, the same key
                // the other pages here read their input from.
                bundle.putSerializable("data_key", result);
                redirectToActivity(mContext, RoomActivity.class, bundle);
                // finish runs after RoomActivity is started, so going back from the new room skips
                // this form.
                finish();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // The listener's errorMsg is shown after a space.
                showToast("创建失败 " + errorMsg);
            }
        });
    }

    @Override
    public void onEventUiThread(BaseEvent event) {

    }
}
