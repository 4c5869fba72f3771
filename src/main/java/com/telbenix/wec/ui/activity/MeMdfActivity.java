/*
 * Shows the signed-in user's profile (avatar, name, gender, signature) and saves each change to
 * the server. Name, gender and signature are edited in other activities started for result.
 * onActivityResult writes each returned value into the view, saveUserProfile copies it into mUser,
 * and doModify sends it. An avatar comes from the camera, the gallery or a bottom-sheet tile and
 * goes through Crop. It is then saved to a file and uploaded with the Qiniu UploadManager, and its
 * URL is stored on mUser before doModify. A successful save replaces the app's current user and
 * posts event type 9. Logout asks for confirmation and first ends any recording and living room
 * through the Agora clients.
 */
package com.telbenix.wec.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.agora.AgoraBaseClient;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.user.CXRModifyUserInfo;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.StretchScrollView;
import com.telbenix.wec.ui.customview.crop.Crop;
import com.telbenix.wec.ui.customview.dialog.LoadingDialog;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.customview.dialog.WaitingDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.BitmapUtils;
import com.telbenix.wec.utils.ImageUtils;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 个人资料界面
 */
public class MeMdfActivity extends BasePageActivity {
    private AQuery aq;

    /**
     * 0 is shown as "男" and any other value as "女". It is set from mUser in updateUserInfoView and
     * from the gender picker's result. The picker is opened with this value.
     */
    private int curGenderType = 1;// 当前性别
    private CXUser mUser;

    private BottomSheetLayout bottomSheetLayout; // BottomSheet 动画控制类

    private Uri imageCaptureUri;
    /**
     * While true, the next Crop.REQUEST_CROP result ignores the result intent and decodes
     * imageCaptureUri directly.
     */
    private boolean tryingAnotherCropMethod = false;

    /**
     * Cropped bitmap that uploadAvatar saves and uploads. It stays null when cropping gives no
     * bitmap, and then nothing is uploaded.
     */
    private Bitmap newAvatar;

    private LoadingDialog loadingDialog;

    /**
     * Toast text for doModify's success callback. It is set just before each doModify call, so the
     * avatar path and the field edits show different messages.
     */
    private String mModifySuccessInfo = "";

    /**
     * Read from extra "type_key" with default 1. It stays 0 when the intent has no extras at all.
     * With 0 the logout entry is hidden, swiping is disabled, and back leads to EvaluationActivity
     * instead of closing the page.
     */
    private int type;

    /**
     * Shared by askIfQuit and quitLivingAndRecord. Logout only runs after the living room is left
     * successfully; on error the user stays signed in and only sees a toast.
     */
    private AgoraLivingClient.QuitResultListener quitLivingResultListener = new AgoraLivingClient.QuitResultListener() {
        @Override
        public void onSuccess() {
            logout();
        }

        @Override
        public void onError(String errorMsg) {
            showToast("当前直播关闭失败 : " + errorMsg);
        }
    };

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_me_mdf);
        aq = new AQuery(this);
        // mUser starts as the app's current user and is later replaced by server responses and by
        // event 9.
        mUser = App.getCurrentUser();
    }

    @Override
    protected void findViews() {
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bs_root);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        ((StretchScrollView) aq.id(R.id.memodify_sv).getView()).setScrollable(false);
        aq.id(R.id.titlebar_tv_title_name).text("个人资料");
        // Only an intent carrying extras can switch the page out of type 0.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type_key", 1);
        }
        if (type != 0) {
            aq.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
            aq.id(R.id.me_tv_logout).visible().clicked(this, "aq_logoff");
        } else {
            setSwipeEnabled(false);
            aq.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_go_eval");
            aq.id(R.id.me_tv_logout).gone();
        }
    }

    /**
     * Each editor is started with the same request code as its modify type (3 name, 4 gender, 5
     * signature), so onActivityResult can pass that code straight to saveUserProfile.
     */
    @Override
    protected void setListener() {
        // 修改用户头像
        aq.id(R.id.memodify_ll_avatar).clicked(this, "aq_show_avatar_popupwindow");

        // 修改用户名
        aq.id(R.id.memodify_ll_name).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                Intent intent = new Intent(MeMdfActivity.this, ModifyActivity.class);
                Bundle modifyBundle = new Bundle();
                modifyBundle.putInt("modify_type", 3);
                modifyBundle.putString("user_name", aq.id(R.id.memodify_et_name).getText().toString());
                intent.putExtras(modifyBundle);
                startActivityForResult(intent, 3);
            }
        });

        // 修改性别
        aq.id(R.id.memodify_ll_gender).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                if (!OtherUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ModifyGenderActivity.class);
                    intent.putExtra("gender", curGenderType);
                    startActivityForResult(intent, 4);
                }
            }
        });

        // 修改个性签名
        aq.id(R.id.memodify_rl_signature).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                final Intent intent = new Intent(MeMdfActivity.this, ModifyActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putInt("modify_type", 5);
                bundle.putString("user_details", aq.id(R.id.memodify_etv_signature).getText().toString());
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }
        });
    }

    @Override
    protected void fetchData() {
        updateUserInfoView();
    }

    /**
     * Copies mUser into the views. It runs on first load and again whenever event 9 delivers an
     * updated user. An empty avatar URL leaves the current avatar image untouched.
     */
    private void updateUserInfoView() {
        // 头像
        if (mUser != null && mUser.getAvatar().length() != 0) {
            aq.id(R.id.memodify_civ_avatar).image(mUser.getAvatar(), true, true);
        }
        // 名字
        aq.id(R.id.memodify_et_name).text(mUser.getName());
        // 性别
        curGenderType = mUser.getGender();
        aq.id(R.id.memodify_tv_gender).text(curGenderType == 0 ? "男" : "女");
        // 个性签名
        aq.id(R.id.memodify_etv_signature).text(mUser.getDetail());
    }

    /**
     * Same routing as onBackPressed: in type 0 leaving means going on to the evaluation page.
     */
    public void aq_back() {
        if (type != 0) {
            finish();
        } else {
            aq_go_eval();
        }
    }

    /**
     * The bundle flag isFirstEvaluation is true. Because finish follows, back from
     * EvaluationActivity does not return here.
     */
    public void aq_go_eval() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFirstEvaluation", true);
        redirectToActivity(mContext, EvaluationActivity.class, bundle);
        finish();
    }

    // 显示选择头像popupwindow
    public void aq_show_avatar_popupwindow() {
        ImagePickerSheetView.Builder builder = new ImagePickerSheetView.Builder(this);
        builder.setTitle("请选择头像");
        builder.setMaxItems(25);
        builder.setOnTileSelectedListener(new ImagePickerSheetView.OnTileSelectedListener() {
            @Override
            public void onTileSelected(ImagePickerSheetView.ImagePickerTile selectedTile) {
                if (selectedTile.isCameraTile()) {
                    takePhoto();
                } else if (selectedTile.isPickerTile()) {
                    pickPhoto();
                } else if (selectedTile.isImageTile()) {
                    imageCaptureUri = selectedTile.getImageUri();
                    Crop.startCrop(MeMdfActivity.this, imageCaptureUri);
                }
                bottomSheetLayout.dismissSheet();
            }
        });

        builder.setImageProvider(new ImagePickerSheetView.ImageProvider() {
            @Override
            public void onProvideImage(ImageView imageView, Uri imageUri, int size) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Thumbnails are decoded from the tile's file path, at a target width of 200.
                new AQuery(imageView).image(new File(imageUri.getPath()), 200);
            }
        });

        bottomSheetLayout.showWithSheetView(builder.create());
    }

    // 拍照
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current time in milliseconds makes each capture file name distinct. The file sits at
        // the root of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "time_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        // Kept in a field because case 0 and the crop retry read the photo from this URI rather
        // than from the result intent; a picked image or tile is kept here too.
        imageCaptureUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
        startActivityForResult(intent, 0);
    }

    // 相册选择照片
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Every startActivityForResult call from this page goes through here, including the name,
     * gender and signature editors. When external storage is not mounted, each call is refused
     * with a toast. A missing handler app also gives a toast instead of an exception.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // SD卡是否挂载检查
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast("请先插入SD卡");
            return;
        }
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            showToast("找不到对应的应用");
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped before the switch, so nothing on screen changes and
        // nothing is saved.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // The camera wrote the photo to the URI chosen in takePhoto, so the result intent is
            // not read.
            case 0:
                Crop.startCrop(this, imageCaptureUri);
                break;
            case 1:
                imageCaptureUri = data.getData();
                Crop.startCrop(this, imageCaptureUri);
                break;
            // The view is updated first because saveUserProfile reads name and signature back out
            // of these views.
            case 3:
                aq.id(R.id.memodify_et_name).text(data.getStringExtra("user_name"));
                saveUserProfile(3);
                break;
            case 4:
                // A result without a "gender" extra counts as 1.
                curGenderType = data.getIntExtra("gender", 1);
                aq.id(R.id.memodify_tv_gender).text(curGenderType == 0 ? "男" : "女");
                saveUserProfile(4);
                break;
            case 5:
                aq.id(R.id.memodify_etv_signature).text(data.getStringExtra("user_details"));
                saveUserProfile(5);
                break;
            // Normally the cropped bitmap is read from the result intent. If that gives null,
            // cropping is retried once. With the flag clear and data null, nothing happens.
            case Crop.REQUEST_CROP:
                if (!tryingAnotherCropMethod) {
                    if (data != null) {
                        newAvatar = Crop.getOutputBitmap(this, data);
                        if (newAvatar != null) {
                            aq.id(R.id.create_civ_add_image).image(newAvatar);
                            aq.id(R.id.create_iv_add_image_example).gone();
                            aq.id(R.id.create_tv_add_image_text).gone();
                            uploadAvatar();
                        } else {
                            Toast.makeText(mContext, "系统裁剪出现异常，请重试", Toast.LENGTH_SHORT).show();
                            // The flag holds for this one retry, whose result is read straight
                            // from imageCaptureUri; the branch below clears it.
                            tryingAnotherCropMethod = true;
                            Crop.startCrop(this, imageCaptureUri);
                        }
                    }
                } else {
                    newAvatar = BitmapUtils.getBitmapFromUri(mContext, imageCaptureUri);
                    tryingAnotherCropMethod = false;
                    aq.id(R.id.create_civ_add_image).image(newAvatar);
                    aq.id(R.id.create_iv_add_image_example).gone();
                    aq.id(R.id.create_tv_add_image_text).gone();
                    uploadAvatar();
                }
                break;
            default:
        }
    }

    // 上传用户头像 裁剪时标记
    private void uploadAvatar() {
        if (newAvatar != null) {
            String imageName = "tempAvatar.jpg";
            ImageUtils.saveBitmap(newAvatar, imageName);
            String picturePath = Constant.Path.COMPLETE_PATH + imageName;
            File file = new File(picturePath);
            LogUtils.i("保存裁剪头像后--->path = " + picturePath);
            LogUtils.i("保存裁剪头像后--->file.exists() = " + file.exists());
            String token = mSpUtils.getValue("qiniu_token", null);
            if (token == null || token.length() == 0) {
                showToast("token为空！");
                return;
            }
            LogUtils.i("上传头像token已获取");
            upLoadImages(token, file);
        }
    }

    /**
     * 上传图片
     *
     * @param token 七牛云TOKEN
     * @param file  文件
     */
    private void upLoadImages(String token, File file) {
        if (file == null) return;
        loadingDialog = LoadingDialog.newInstanceShow(mContext, true);
        UploadManager mUploadManager = new UploadManager(Constant.Config.qiniu());
        mUploadManager.put(file, (System.currentTimeMillis() + ""), token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            try {
                                String url = mSpUtils.getValue("qiniu_url", "http://avatar-cdn.example/")
                                        + res.getString("key");
                                mUser.setAvatar(url);
                                mModifySuccessInfo = "头像更改成功";
                                doModify();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (loadingDialog != null) loadingDialog.dismiss();
                            }
                        } else {
                            if (loadingDialog != null) loadingDialog.dismiss();
                            showToast("上传失败" + info.error);
                            LogUtils.i(mTAG, "上传失败" + info.error);
                        }
                    }
                },
                new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, final double percent) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null)
                                            loadingDialog.setProgress((int) (percent * 100));
                                    }
                                });
                            }
                        }, null));
    }

    // 修改用户属性  type 3 名字， 4 性别 ，5 个性签名
    private void saveUserProfile(int type) {
        switch (type) {
            case 3:
                mUser.setName(aq.id(R.id.memodify_et_name).getText().toString());
                break;
            case 4:
                mUser.setGender(curGenderType);
                break;
            case 5:
                mUser.setDetail(aq.id(R.id.memodify_etv_signature).getText().toString());
                break;
            default:
                break;
        }
        mModifySuccessInfo = "保存成功";
        doModify();
    }

    /**
     * 修改个人信息
     */
    private void doModify() {
        String phoneType = "Android" + Build.VERSION.RELEASE + "," + Build.MODEL + ",ZBY";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            phoneType += version;
        } catch (PackageManager.NameNotFoundException e) {
            if (loadingDialog != null) loadingDialog.dismiss();
        }
        CXRequestBase modifyReq = new CXRModifyUserInfo(mUser, phoneType);
        CXRM.get().execute(modifyReq, new CXRequestListener<CXUser>() {
            @Override
            public void onSuccess(CXRequestBase cxRequestBase, CXUser res) {
                // The server's copy replaces both the local and the app-wide user. Event 9 then
                // carries it to onEventUiThread handlers.
                mUser = res;
                App.setmCurrentUser(mUser);
                showToast(mModifySuccessInfo);
                EventBus.getDefault().post(new BaseEvent(9, mUser));
                if (loadingDialog != null) loadingDialog.dismiss();
            }

            @Override
            public void onFailed(CXRequestBase cxRequestBase, int res_fail_code, String res_fail_msg) {
                showToast(res_fail_msg);
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Mirrors aq_back, so both the system back key and the title-bar button leave type 0 through
     * the evaluation page.
     */
    @Override
    public void onBackPressed() {
        if (type != 0) {
            super.onBackPressed();
        } else {
            aq_go_eval();
        }
    }

    private void goLogin() {
        redirectToActivity(mContext, LoginActivity.class);
    }

    // 登出响应
    public void aq_logoff() {
        String notice;
        if (AgoraLivingClient.getInstance().isLiving) {
            if (AgoraBaseClient.getInstance().isRecording()) {
                notice = "您确定结束当前直播与录音并退出登录吗 ?";
            } else {
                notice = "您确定结束当前直播并退出登录吗 ?";
            }
            askIfQuit(notice);
        } else if (AgoraLivingClient.getInstance().isListening) {
            if (AgoraBaseClient.getInstance().isRecording()) {
                notice = "您确定结束当前收听与录音并退出登录吗 ?";
            } else {
                notice = "您确定结束当前收听并退出登录吗 ?";
            }
            askIfQuit(notice);

        } else if (AgoraBaseClient.getInstance().isRecording()) {
            notice = "您确定结束当前录制并退出登录吗";
            askIfQuit(notice);
        } else {
            askIfQuit("您确认退出登录吗 ?");
        }
    }

    /**
     * On confirm, an active recording is stopped first through quitLivingAndRecord. Otherwise the
     * living room is left if the user is living or listening, or logout runs directly.
     */
    private void askIfQuit(String notice) {
        NoticeDialog.newInstanceShow(MeMdfActivity.this,
                notice, true, new NoticeDialog.OnRightListener() {
                    @Override
                    public void onRight() {
                        if (AgoraBaseClient.getInstance().isRecording()) {
                            quitLivingAndRecord();
                        } else {
                            if (AgoraLivingClient.getInstance().isLivingOrListening()) {
                                AgoraLivingClient.getInstance().quitLivingRoom(quitLivingResultListener);
                            } else {
                                logout();
                            }
                        }
                    }
                });
    }

    /**
     * The recording listener clears the timer and closes the waiting dialog on success and on
     * failure alike. The polling listener goes on to leave the room, or calls the quit listener's
     * onSuccess directly to log out.
     */
    private void quitLivingAndRecord() {
        WaitingDialog.newInstanceShow(MeMdfActivity.this, "正在结束");
        AgoraBaseClient.getInstance().stopRecording(this,
                new AgoraBaseClient.RecordListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        AgoraBaseClient.getInstance().clearTimer();
                        WaitingDialog.disMiss();
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        AgoraBaseClient.getInstance().clearTimer();
                        WaitingDialog.disMiss();
                        showToast("结束失败 " + errorMsg);
                    }
                }, new AgoraBaseClient.PollingListener() {
                    @Override
                    public void onSuccess() {
                        if (AgoraLivingClient.getInstance().isLivingOrListening()) {
                            AgoraLivingClient.getInstance().quitLivingRoom(quitLivingResultListener);
                        } else {
                            quitLivingResultListener.onSuccess();
                        }
                    }
                });
    }

    /**
     * The new task clears the back stack, so no screen of the signed-out user stays reachable.
     */
    private void logout() {
        CXUser.doLogout();
        // 聊天连接用的是退出的用户 id, 结束它; 下次登录的用户在 MainActivity 重新连接
        IMClient.getInstance().destroy();
        App.getInstance().exit();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Event type 9 carries the updated CXUser in arg0; other types are ignored here.
     */
    @Override
    public void onEventUiThread(BaseEvent event) {
        switch (event.getType()) {
            case 9:
                mUser = (CXUser) event.getArg0();
                updateUserInfoView();
                break;
            default:
                break;
        }
    }
}
