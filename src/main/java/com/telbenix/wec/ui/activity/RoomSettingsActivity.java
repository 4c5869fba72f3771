/*
 * Lets a user view and change a chat room's settings: it takes the room from the launching intent,
 * shows its name, brief, password and avatar, and hides the editing rows unless RoomUtils reports
 * the current user as admin or manager. Three switches send password, subscribe and sticky
 * requests through CXRM; each switch is disabled until its reply arrives and is put back through
 * resetSwitch on failure, so that no second request fires. Name and brief edits go out to
 * ModifyActivity and come back through onActivityResult, where room is changed, sent with
 * CXRChangeRoomInfo and restored on failure. A new avatar goes from a bottom sheet through the
 * camera or gallery, a crop step with a system-crop fallback, an upload through the Qiniu
 * UploadManager, and then a room change request.
 */
package com.telbenix.wec.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRChangeRoomInfo;
import com.telbenix.wec.request.room.CXRSetRoomPassword;
import com.telbenix.wec.request.user.CXRStickyRoom;
import com.telbenix.wec.request.user.CXRSubscribeRoom;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.crop.Crop;
import com.telbenix.wec.ui.customview.dialog.LoadingDialog;
import com.telbenix.wec.ui.customview.dialog.ShareDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.BitmapUtils;
import com.telbenix.wec.utils.ImageUtils;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.RoomUtils;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All handlers share the one room object. They change it in place before or after their requests
 * and pass that same reference in the BaseEvent objects they post on EventBus.
 */
public class RoomSettingsActivity extends BasePageActivity {

    /**
     * Passed to initViewFor. With this value the editing rows are hidden and the subscribe row is
     * shown; USER_TYPE_ADMIN does the reverse.
     */
    public static final int USER_TYPE_NORMAL = 0;

    public static final int USER_TYPE_ADMIN = 1;

    /**
     * False while the Crop library's screen is in use. It is set true only when that screen's
     * result gives no bitmap, so the next Crop.REQUEST_CROP result is read from imageCaptureUri
     * instead of from the result intent.
     */
    private boolean tryingAnotherCropMethod = false;

    /**
     * Bitmap from the latest crop. uploadAvatar does nothing while it is null.
     */
    private Bitmap newAvatar;

    /**
     * Uri of the image being cropped: the camera file, the picked gallery item or the tapped sheet
     * tile. The fallback crop both reads this Uri and writes its output to it, so it must still
     * point at the source image when the first crop fails.
     */
    private Uri imageCaptureUri;

    private AQuery aQuery;

    private Switch passwordSwitch;

    private Switch subscribeSwitch;

    private Switch stickySwitch;

    /**
     * Replaced each time showPasswordDialog runs, and kept as a field so the inner listeners can
     * dismiss the current dialog.
     */
    private Dialog passwordDialog;

    // Set while a switch is put back in code, so its listener sends no request.
    private boolean resettingSwitch = false;

    /**
     * Every view and request reads this object, and the handlers change it in place.
     */
    private CXRoom room;

    private BottomSheetLayout bottomSheetLayout;

    private LoadingDialog loadingDialog;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_room_settings);

        aQuery = new AQuery(this);
        // Must run before findViews, which reads views through aQuery. The room has to arrive as a
        // Serializable under "data_key"; if the extra is absent, room stays null for every later
        // read.
        room = (CXRoom) getIntent().getSerializableExtra("data_key");
    }

    @Override
    protected void findViews() {
        // Each view is cast to Switch, so the layout must give these ids Switch views or the cast
        // throws ClassCastException.
        stickySwitch = (Switch) aQuery.id(R.id.ss_pin_top_switch).getView();
        passwordSwitch = (Switch) aQuery.id(R.id.ss_room_password_switch).getView();
        subscribeSwitch = (Switch) aQuery.id(R.id.ss_subscribe_switch).getView();
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bs_root);

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_title).text("房间设置");
        aQuery.id(R.id.ib_left).visible();
        aQuery.id(R.id.ib_right).visible();
        // Fills every view from room and picks the layout for the current user's role.
        setViewContent();
    }

    // 设置界面内容
    private void setViewContent() {

        aQuery.id(R.id.tv_room_name).text(room.getName());
        aQuery.id(R.id.tv_room_brief).text(room.getDetail());
        aQuery.id(R.id.tv_room_password).text(room.getPassword());
        ImageLoader.getInstance().displayImage(room.getAvatar(), aQuery.id(R.id.civ_room_setting).getImageView());
        // These calls use plain setChecked rather than resetSwitch, so once the listeners are
        // attached, a value that differs from the switch fires its listener just as a tap would.
        passwordSwitch.setChecked(room.isLocked());
        subscribeSwitch.setChecked(RoomUtils.isSubscribe(room));
        stickySwitch.setChecked(RoomUtils.isSticky(room));
        // RoomUtils decides the role; any user who is neither admin nor manager gets the normal
        // layout.
        if (RoomUtils.currentUserIsAdminOrManager(room)) {
            initViewFor(USER_TYPE_ADMIN);
        } else {
            initViewFor(USER_TYPE_NORMAL);
        }
    }

    private void initViewFor(@IntRange(from = 0, to = 1) int userType) {
        // Example: for an admin, setting is true, so the avatar, name, brief and password rows
        // become VISIBLE and the subscribe row becomes GONE; for a normal user it is the other way
        // round.
        boolean setting = userType == USER_TYPE_ADMIN;
        aQuery.id(R.id.civ_room_setting).visibility(setting ? View.VISIBLE : View.GONE);
        aQuery.id(R.id.rl_change_room_name).visibility(setting ? View.VISIBLE : View.GONE);
        aQuery.id(R.id.rl_change_room_brief).visibility(setting ? View.VISIBLE : View.GONE);
        aQuery.id(R.id.rl_change_room_password).visibility(setting ? View.VISIBLE : View.GONE);
        aQuery.id(R.id.rl_room_subscribe).visibility(setting ? View.GONE : View.VISIBLE);
        // The report row is hidden for both user types.
        aQuery.id(R.id.rl_report_this_room).visibility(View.GONE);
    }

    @Override
    protected void fetchData() {
    }

    @Override
    protected void setListener() {
        // AQuery finds the handler by its method name through reflection, so each aq_ method must
        // stay public, take no parameters and keep the exact name given here.
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.ib_right).clicked(this, "aq_share_this_room");
        aQuery.id(R.id.civ_room_setting).clicked(this, "aq_change_avatar");
        aQuery.id(R.id.rl_change_room_name).clicked(this, "aq_change_name");
        aQuery.id(R.id.rl_change_room_brief).clicked(this, "aq_change_brief");
        // Each switch listener does the same three things: it ignores changes made by resetSwitch,
        // disables the switch so no second request can start before the reply, and sends the
        // request for the new state.
        passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (resettingSwitch) return;
                passwordSwitch.setEnabled(false);
                setRoomPassword(isChecked);
            }
        });
        subscribeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (resettingSwitch) return;
                subscribeSwitch.setEnabled(false);
                setRoomSubscribe(isChecked);
            }
        });
        stickySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (resettingSwitch) return;
                stickySwitch.setEnabled(false);
                setRoomSticky(isChecked);
            }
        });
        aQuery.id(R.id.rl_report_this_room).clicked(this, "aq_report");
    }

    public void aq_share_this_room(){
        // Gets the whole room, so the dialog can use any of its fields.
        ShareDialog shareDialog = new ShareDialog( mContext, room, true);
        shareDialog.show();
    }

    public void aq_change_avatar() {
        ImagePickerSheetView.Builder builder = new ImagePickerSheetView.Builder(this);
        builder.setTitle("请选择头像");
        // The sheet shows at most 25 image tiles, next to the camera and picker tiles.
        builder.setMaxItems(25);
        builder.setOnTileSelectedListener(new ImagePickerSheetView.OnTileSelectedListener() {
            @Override public void onTileSelected(ImagePickerSheetView.ImagePickerTile selectedTile) {
                if (selectedTile.isCameraTile()) {
                    takePhoto();
                } else if (selectedTile.isPickerTile()) {
                    pickPhoto();
                } else if (selectedTile.isImageTile()) {
                    // The tile's Uri is stored before the crop starts so that the fallback crop in
                    // onActivityResult can read it again.
                    imageCaptureUri = selectedTile.getImageUri();
                    Crop.startCrop(RoomSettingsActivity.this, imageCaptureUri);
                }
                // Runs for every tile kind, so the sheet closes even when a tile matches none of
                // the branches.
                bottomSheetLayout.dismissSheet();
            }
        });
        builder.setImageProvider(new ImagePickerSheetView.ImageProvider() {
            @Override public void onProvideImage(ImageView imageView, Uri imageUri, int size) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AQuery aq = new AQuery(imageView);
                // Loads the thumbnail from the Uri's path as a file, scaled to a width of 200.
                aq.image(new File(imageUri.getPath()), 200);
            }
        });
        bottomSheetLayout.showWithSheetView(builder.create());
    }

    public void aq_change_name() {
        Intent intent = new Intent(this, ModifyActivity.class);
        intent.putExtra("modify_type", 6);
        // The current text of the name view is sent as a CharSequence; request code 6 brings the
        // result back to case 6 of onActivityResult.
        intent.putExtra("room_name", aQuery.id(R.id.tv_room_name).getTextView().getText());
        startActivityForResult(intent, 6);
    }

    public void aq_change_brief() {
        Intent intent = new Intent(this, ModifyActivity.class);
        intent.putExtra("modify_type", 7);
        // Request code 7 routes the edited brief back to case 7 of onActivityResult.
        intent.putExtra("room_details", aQuery.id(R.id.tv_room_brief).getTextView().getText());
        startActivityForResult(intent, 7);
    }

    public void aq_report() {
        // Only shows a toast. initViewFor hides this row for both user types.
        showToast("Report clicked");
    }

    /**
     * Turning the switch on only opens the password dialog, which sends the request. Turning it
     * off sends the unlock request at once, with no password.
     */
    private void setRoomPassword(boolean setPassword) {
        if (setPassword) {
            showPasswordDialog();
        } else {
            CXRM.get().execute(new CXRSetRoomPassword(room.get_id(), false, null),
                               new CXRequestListener<JSONObject>() {
                                   @Override
                                   public void onSuccess(CXRequestBase request, JSONObject result) {
                                       // The local lock flag changes only after the server has
                                       // accepted the change. room is then posted so that other
                                       // listeners see it unlocked.
                                       room.setIsLocked(false);
                                       EventBus.getDefault()
                                               .post(new BaseEvent(6,
                                                                   room));
                                       passwordSwitch.setEnabled(true);
                                   }

                                   @Override
                                   public void onFailed(CXRequestBase request, int errorCode,
                                                        String errorMsg) {
                                       // A failed unlock puts the switch back on, matching a room
                                       // that is still locked.
                                       resetSwitch(passwordSwitch, true);
                                       showToast("取消密码失败");
                                       passwordSwitch.setEnabled(true);
                                   }
                               });
        }
    }

    /**
     * Builds a new dialog each time it is called. The server request goes out only from its
     * confirm button, and the switch state is settled in its dismiss listener.
     */
    private void showPasswordDialog() {
        View outerView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pass, null);
        // show() returns the dialog, which is stored so the listeners below can dismiss it.
        passwordDialog = new AlertDialog.Builder(mContext).setView(outerView).show();
        final AQuery dialogAQuery = new AQuery(outerView);
        dialogAQuery.id(R.id.passdialog_tv_sure).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: "123" shows the toast and "1234" sends the request.
                // The same field text is read again for the request and on success.
                if (dialogAQuery.id(R.id.passdialog_et_password).getText().toString().length() != 4) {
                    showToast("请输入四位数密码");
                } else {
                    CXRM.get()
                        .execute(new CXRSetRoomPassword(room.get_id(), true,
                                                  dialogAQuery.id(R.id.passdialog_et_password)
                                                              .getText()
                                                              .toString()), new CXRequestListener<JSONObject>() {
                            @Override
                            public void onSuccess(CXRequestBase request, JSONObject result) {
                                // isLocked must be set before dismiss, because dismiss runs the
                                // dismiss listener, which reads isLocked to decide the switch
                                // state; in the other order the switch would be turned off.
                                room.setIsLocked(true);
                                passwordDialog.dismiss();
                                room.setPassword(dialogAQuery.id(R.id.passdialog_et_password)
                                                             .getText()
                                                             .toString());
                                aQuery.id(R.id.roommessage_rl_password).visible();
                                aQuery.id(R.id.roommessage_tv_password).text(room.getPassword());
                                aQuery.id(R.id.roommessage_iv_key).visible();
                                EventBus.getDefault()
                                        .post(new BaseEvent(6,
                                                            room));
                                // Redraws all views from room, including the new password text.
                                setViewContent();
                                passwordSwitch.setEnabled(true);
                            }

                            @Override
                            public void onFailed(CXRequestBase request, int errorCode,
                                                 String errorMsg) {
                                // The dialog stays open after a failure. The switch goes off and
                                // is enabled again, so the user can retry or cancel.
                                resetSwitch(passwordSwitch, false);
                                showToast("设置密码失败");
                                passwordSwitch.setEnabled(true);
                            }
                        });
                }
            }
        });
        dialogAQuery.id(R.id.passdialog_tv_cancel).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the dismiss listener then turns the switch off
                // because room is still unlocked.
                passwordDialog.dismiss();
            }
        });
        // Fires on every way out of the dialog, including success, cancel, back press and an
        // outside tap, so the switch always ends up matching room.isLocked() and enabled.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 让开关与房间实际的加锁状态保持一致
                if (room.isLocked()) {
                    resetSwitch(passwordSwitch, true);
                } else {
                    resetSwitch(passwordSwitch, false);
                }
                passwordSwitch.setEnabled(true);
            }
        });
    }

    // Puts a switch back without firing its listener, so no request goes out for it.
    private void resetSwitch(Switch s, boolean checked) {
        // This works because setChecked calls the listener synchronously, while the flag is still
        // true. A switch that already holds the value fires nothing.
        resettingSwitch = true;
        s.setChecked(checked);
        resettingSwitch = false;
    }

    /**
     * The list the server returns replaces the current user's subscribed rooms, and the user is
     * stored back through App before the event is posted, so listeners read the updated user.
     */
    private void setRoomSubscribe(final boolean subscribe) {
        CXRM.get().execute(new CXRSubscribeRoom(room.get_id(), subscribe), new CXRequestListener<List<String>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<String> result) {
                CXUser user = App.getCurrentUser();
                user.setSubscribeRooms(result);
                App.setmCurrentUser(user);

                EventBus.getDefault().post(new BaseEvent(1));
                subscribeSwitch.setEnabled(true);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                // On failure the switch is set back to the state before the tap: a failed
                // subscribe leaves it off, and a failed unsubscribe leaves it on.
                resetSwitch(subscribeSwitch, !subscribe);
                showToast(subscribe ? "订阅失败" : "取消订阅失败");
                subscribeSwitch.setEnabled(true);
            }
        });
    }

    private void setRoomSticky(final boolean sticky) {

        // This request takes the whole room object, unlike the subscribe request, which takes only
        // the id.
        CXRM.get().execute(new CXRStickyRoom(room, sticky), new CXRequestListener<List<String>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<String> result) {

                CXUser user = App.getCurrentUser();
                // As with subscribing, the returned list replaces the user's sticky rooms before
                // the event is posted.
                user.setStickyRooms(result);
                App.setmCurrentUser(user);

                EventBus.getDefault().post(new BaseEvent(7));
                stickySwitch.setEnabled(true);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                // Reverts the switch to its state before the tap, without sending a request.
                resetSwitch(stickySwitch, !sticky);
                showToast(sticky ? "置顶失败" : "取消置顶群聊失败");
                stickySwitch.setEnabled(true);
            }
        });

    }

    //   ----------------------↓修改头像的部分↓---------------------------

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file sits at the root of external storage, named by the current millisecond clock,
        // so each capture gets a new name.
        File photo =
            new File(Environment.getExternalStorageDirectory(), "time_" + System.currentTimeMillis() + ".jpg");
        // Kept in the field because case 0 of onActivityResult reads the image from here rather
        // than from the result intent.
        imageCaptureUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
        // Request code 0 leads to case 0 of onActivityResult, which starts the crop.
        startActivityForResult(intent, 0);
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 leads to case 1, which reads the chosen Uri from the result intent.
        startActivityForResult(intent, 1);
    }

    public void startPhotoZoom(Uri uri) {
        try {
            // Stored so the fallback branch of the crop result can read the cropped image from the
            // same Uri.
            imageCaptureUri = uri;
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // Equal aspect values give a square crop, and the output is 256 by 256 pixels.
            intent.putExtra("aspectX", 256);
            intent.putExtra("aspectY", 256);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("scaleUpIfNeeded", true);//去黑边
            intent.putExtra("scale", true);
            // 判断当前是使用了裁剪的activity还是使用了系统自带的activity
            if (!tryingAnotherCropMethod) {
                // Asks for the bitmap inside the result intent.
                intent.putExtra("return-data", true);
            } else {
                // In fallback mode the crop writes a JPEG over the source Uri instead of returning
                // data, and onActivityResult reads it back from imageCaptureUri.
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            }
            // Its result is read by the fallback path of case 6709.
            startActivityForResult(intent, Crop.REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // Shown when no activity handles the crop intent; nothing is uploaded then.
            Toast.makeText(mContext, "您的手机不支持截图", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the cropped bitmap to a temporary file and uploads it, as long as a stored upload
     * token exists.
     */
    private void uploadAvatar() {
        if (newAvatar != null) {
            String name = "tempAvatar.jpg";
            ImageUtils.saveBitmap(newAvatar, name);
            // The path is built from Constant.Path.COMPLETE_PATH and the same name, so it must
            // match where ImageUtils.saveBitmap writes; the file.exists() log shows whether it
            // does. Because the name is fixed, each upload overwrites the previous temporary file.
            String path = Constant.Path.COMPLETE_PATH + name;
            File file = new File(path);
            LogUtils.i("保存裁剪头像后--->path = " + path);
            LogUtils.i("保存裁剪头像后--->file.exists() = " + file.exists());
            String token = mSpUtils.getValue("qiniu_token", null);
            // A missing or empty "qiniu_token" preference stops the upload with a toast; no dialog
            // is shown and no request is sent.
            if (token == null || token.length() == 0) {
                showToast("token为空！");
                return;
            } else {
                LogUtils.i("上传头像token已获取");
                upLoadImages(token, file);
            }
        }
    }
    /**
     * Uploads the file and, once the upload succeeds, points the room's avatar at the uploaded
     * image. The loading dialog is dismissed on every outcome: a JSON error, an upload failure,
     * and the success or failure of the room change.
     */
    private void upLoadImages(String token, File file) {

        if (file != null) {
            // Shown before the upload starts, because the progress handler writes into it.
            loadingDialog = LoadingDialog.newInstanceShow(mContext, true);
            UploadManager mUploadManager = new UploadManager(Constant.Config.qiniu());
            // The storage key is the millisecond clock as a decimal string, so two uploads in the
            // same millisecond would get the same key.
            mUploadManager.put(file, System.currentTimeMillis() + "", token,
                               new UpCompletionHandler() {
                                   @Override
                                   public void complete(String key, ResponseInfo info, JSONObject response) {
                                       if (info.isOK()) {
                                           try {
                                               String imageBaseUrl =
                                                   mSpUtils.getValue("qiniu_url", "http://images.example/");
                                               // The public URL is the stored base URL followed by
                                               // the key from the response. Example: base "B/" and
                                               // key "K" give "B/K". If the response has no "key",
                                               // the catch below dismisses the dialog.
                                               final String avatarURL = imageBaseUrl + response.getString("key");

                                                // CXRChangeRoomInfo is built from room, so the new
                                                // URL has to be set on it before the request, and
                                                // the old one is put back if the request fails.
                                                final String oldAvatar = room.getAvatar();
                                                room.setAvatar(avatarURL);
                                                CXRM.get().execute(new CXRChangeRoomInfo(room), new CXRequestListener<CXRoom>() {
                                                            @Override
                                                            public void onSuccess(CXRequestBase request, CXRoom result) {
                                                                // The avatar view changes only after the server has
                                                                // accepted the room change.
                                                                ImageLoader.getInstance().displayImage(avatarURL,
                                                                                                       aQuery.id(R.id.civ_room_setting).getImageView());
                                                                showToast("封面更改成功");
                                                                LogUtils.i("上传成功" + avatarURL);
                                                                EventBus.getDefault().post(new BaseEvent(8, room));
                                                                if (loadingDialog != null) {
                                                                    loadingDialog.dismiss();
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                                                // Restores the old URL, so room matches the server
                                                                // again. The uploaded file itself is left in
                                                                // storage.
                                                                room.setAvatar(oldAvatar);
                                                                if (loadingDialog != null) {
                                                                    loadingDialog.dismiss();
                                                                }
                                                                showToast("上传成功但更改封面失败");
                                                            }
                                                        }
                                                );
                                           } catch (JSONException e) {
                                               // Reached when the upload response has no "key"
                                               // field; no room change is sent.
                                               if (loadingDialog != null) {
                                                   loadingDialog.dismiss();
                                               }
                                               e.printStackTrace();
                                           }
                                       } else {
                                           if (loadingDialog != null) {
                                               loadingDialog.dismiss();
                                           }
                                           showToast("上传失败");
                                       }
                                   }
                               }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, final double percent) {
                        // Progress can arrive off the main thread, so the dialog is updated on the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    // The fraction becomes a whole percent by truncation: 0.375
                                    // becomes 37.
                                    loadingDialog.setProgress((int) (percent * 100));
                                }
                            }
                        });
                    }
                }, null)


            );

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results whose code is not RESULT_OK are ignored, so a cancelled camera, picker, edit or
        // crop changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Crops the file that takePhoto told the camera to write.
                    Crop.startCrop(RoomSettingsActivity.this, imageCaptureUri);
                    break;
                case 1:
                    // Kept for the fallback crop in case 6709, as takePhoto keeps the camera's Uri.
                    imageCaptureUri = data.getData();
                    // Each crop, whichever source it comes from, returns under Crop.REQUEST_CROP.
                    Crop.startCrop(RoomSettingsActivity.this, imageCaptureUri);
                    break;
                case 6:
                    // Put back on screen and in room if the server refuses the change.
                    final String oldName = room.getName();
                    //显示到客户端
                    aQuery.id(R.id.tv_room_name).text(data.getStringExtra("modify_type"));
                    //更新到数据库
                    room.setName(aQuery.id(R.id.tv_room_name).getTextView().getText().toString());

                    // The whole room, with the new name in it, is sent; a success posts room so
                    // that listeners see the new name.
                    CXRM.get().execute(new CXRChangeRoomInfo(room), new CXRequestListener<CXRoom>() {
                                @Override
                                public void onSuccess(CXRequestBase request, CXRoom result) {
                                    showToast("名字修改成功");
                                    EventBus.getDefault().post(new BaseEvent(8, room));
                                }

                                @Override
                                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                    // Both room and the view go back to the name held before the
                                    // edit.
                                    room.setName(oldName);
                                    aQuery.id(R.id.tv_room_name).text(oldName);
                                    showToast("名字修改失败");
                                }
                            }
                    );
                    break;
                case 7:
                    // As with the name, the edited brief arrives under "modify_type" and goes into
                    // room before the request is sent; both are put back if it fails.
                    final String oldDetail = room.getDetail();
                    // The brief view shows the edited text at once; the failure handler below
                    // restores it.
                    aQuery.id(R.id.tv_room_brief).text(data.getStringExtra("modify_type"));
                    //更新到数据库
                    room.setDetail(aQuery.id(R.id.tv_room_brief).getTextView().getText().toString());
                    // As with the name, the whole room is sent, now carrying the new brief.
                    CXRM.get().execute(new CXRChangeRoomInfo(room), new CXRequestListener<CXRoom>() {
                                @Override
                                public void onSuccess(CXRequestBase request, CXRoom result) {
                                    showToast("简介修改成功");
                                    EventBus.getDefault().post(new BaseEvent(8, room));
                                }

                                @Override
                                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                                    room.setDetail(oldDetail);
                                    aQuery.id(R.id.tv_room_brief).text(oldDetail);
                                    showToast("简介修改失败");
                                }
                            }
                    );
                    break;
                case Crop.REQUEST_CROP:
                    // The first pass reads the Crop library's result. The fallback pass reads the
                    // file that startPhotoZoom wrote over imageCaptureUri.
                    if (!tryingAnotherCropMethod) {
                        if (data != null) {
                            // With no result data, nothing is uploaded and no fallback starts.
                            newAvatar = Crop.getOutputBitmap(this, data);
                            if (newAvatar != null) {
                                //保存裁剪好之后的头像
                                uploadAvatar();
                            } else {
                                Toast.makeText(mContext, "系统裁剪出现异常，请重试", Toast.LENGTH_SHORT).show();
                                // Set before startPhotoZoom so that its intent asks for file
                                // output, and so that the next result takes the else branch.
                                tryingAnotherCropMethod =
                                    true;// 改用第二种裁剪方式重试
                                startPhotoZoom(imageCaptureUri);
                            }
                        }
                    } else {
                        // Reads the file the system crop wrote over the source Uri; uploadAvatar
                        // skips the upload if this returns null.
                        newAvatar = BitmapUtils.getBitmapFromUri(mContext, imageCaptureUri);
                        // The fallback is for this one retry; the next crop reads its own result.
                        tryingAnotherCropMethod = false;
                        uploadAvatar();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEventUiThread(BaseEvent event) {
        switch (event.getType()) {
        }
    }

}
