/*
 * Fetches online parameters once per process and applies them. The request's success callback
 * stores the upload token and base URL in the "zhiboyi_pre" preferences, starts a normal or forced
 * app update through the Umeng update agent, may show a notice dialog, saves message and
 * sensitive-word patterns with their tips, and downloads a new splash image in the background.
 * check() is the only public entry point, and the private helpers run from its callback. The
 * static hasCheck flag is shared by every instance, so creating a second manager does not fetch
 * again.
 */
package com.telbenix.wec.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telbenix.wec.app.App;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.app.GlobalVariable;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.kjFrame.utils.FileUtils;
import com.telbenix.wec.request.share.CXRGetOnlineParams;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.utils.ACache;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.SpUtils;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

/**
 * @desc 对在线参数的获取和使用进行封装的管理类
 */
public class OnlineParamsManager {

    private Context mContext;

    private SpUtils mSpUtils;

    /**
     * mSpUtils has no initializer, so it is always null here and each instance opens its own store
     * over the "zhiboyi_pre" preferences.
     */
    public OnlineParamsManager(Context context) {
        this.mContext = context;
        if (mSpUtils == null) {
            mSpUtils = new SpUtils(mContext, "zhiboyi_pre");
        }
    }

    /**
     * The flag is static, so it holds across all instances for the life of the process. It is set
     * before the request completes, and onFailed does nothing, so a failed fetch is not retried
     * until the process restarts.
     */
    public static boolean hasCheck = false;

    public void check() {
        if (!hasCheck) {
            hasCheck = true;
            CXRM.get().execute(new CXRGetOnlineParams(), new CXRequestListener<JSONObject>() {

                @Override
                public void onSuccess(CXRequestBase request, JSONObject result) {
                    // A null result still writes the fixed fallback token and runs the normal
                    // update check (type 1), so the app gets the same token and update handling it
                    // gets when the response has no qntoken or update block.
                    if (result == null) {
                        mSpUtils.setValue("qiniu_token", "YOUR_QINIU_UPLOAD_TOKEN");
                        updateAccordingType(1, "");
                        return;
                    }
                    // 只记录字段名，避免把上传凭证写入日志
                    LogUtils.i("在线参数 result : " + result.names());
                    // A missing qntoken object is replaced by an empty one, so the token falls
                    // back to the fixed default below instead of failing on a null object.
                    JSONObject qntoken = result.optJSONObject("qntoken");
                    if (qntoken == null) {
                        qntoken = new JSONObject();
                    }
                    String token = qntoken.optString("token");
                    if (token == null || token.length() == 0) {
                        mSpUtils.setValue("qiniu_token", "YOUR_QINIU_UPLOAD_TOKEN");
                    } else {
                        mSpUtils.setValue("qiniu_token", token);
                    }

                    // The base URL is stored with a trailing slash, so a value "abc" becomes
                    // "abc/". An empty or missing url leaves any earlier stored value in place.
                    String url = qntoken.optString("url", "");
                    if (url.length() != 0) {
                        mSpUtils.setValue("qiniu_url", url + "/");
                    }

                    JSONObject update = result.optJSONObject("update");
                    // version is shared with the notice step below, so this update block must run
                    // before it. Without an update object the notice step receives an empty
                    // string.
                    String version = "";
                    if (update == null) {
                        updateAccordingType(1, "");
                    } else {
                        // The type arrives as a string and defaults to "1". In
                        // updateAccordingType, 1 runs a normal update check, 2 a forced one, and
                        // any other number does nothing.
                        int updateType = Integer.parseInt(update.optString("type", "1"));
                        version = update.optString("version");
                        updateAccordingType(updateType, version);
                    }

                    JSONObject notice = result.optJSONObject("notice");
                    if (notice != null) {
                        // A missing type gives 0, which shows no notice.
                        int noticeType = notice.optInt("type");
                        String info = notice.optString("info");
                        noticeAccordingType(noticeType, info, version);
                    }

                    // The pattern and tip settings are written only when their object is present,
                    // so an absent block leaves the previously saved values untouched.
                    JSONObject breakdown = result.optJSONObject("breakdownRegex");
                    if (breakdown != null && breakdown.optString("messageRegex") != null) {
                        setupBreakdownRegex(breakdown);
                    }

                    JSONObject sensitive = result.optJSONObject("sensitiveWord");
                    if (sensitive != null && sensitive.optString("messageRegex") != null) {
                        setupSensitiveWordRegex(sensitive);
                    }


                    JSONObject flashImage = result.optJSONObject("flashImage");
                    if (flashImage != null) {
                        dealWithFlashImage(flashImage);
                    }
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, final String errorMsg) {

                }
            });
        }
    }

    /**
     * 处理启动页图片更新入口
     */
    private void dealWithFlashImage(JSONObject flashImage){
        // The expire value works as a stamp: the image is fetched again when either the url or
        // this value differs from what the cache recorded after the last good download.
        final String url = flashImage.optString("url");
        final String ts = flashImage.optString("expire");
        if (url != null) {
            String localURL = ACache.getInstance().getAsString("latest_splash");
            String localTs = ACache.getInstance().getAsString("latest_ts");
            if (null == localURL || !localURL.equals(url) || null == localTs || !localTs.equals(ts)) {
                //下载启动页图片到本地并保存url和时间戳
                LogUtils.i(" DownloadImage -> "+url);
                // The download runs on a new thread. The cache keys are written only in onSuccess,
                // so a failed download leaves the old keys and is tried again by the next check
                // that receives these settings.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.saveFileFromUrl(mContext, Constant.Path.COMPLETE_PATH, "splash_cache.png",
                                url, new FileUtils.CallBack() {
                                    @Override
                                    public void onDownLoading() {

                                    }

                                    @Override
                                    public void onSuccess() {
                                        ACache.getInstance().put("latest_splash", url);
                                        ACache.getInstance().put("latest_ts", ts);

                                    }

                                    @Override
                                    public void onError(String errorMsg) {

                                    }

                                    @Override
                                    public void hasDownLoaded() {

                                    }
                                },true);
                    }
                }).start();


            }

        }
    }

    /**
     * Returns the installed versionCode as a string, or null if the package lookup throws. A null
     * result makes the version comparison in noticeAccordingType false.
     */
    private String getVersionCode() {
        String code = null;
        try {
            code = "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        return code;
    }

    /**
     * A NullPointerException from the update agent is caught here and reported with a toast, so
     * the failure does not escape the response handler and the later settings are still applied.
     * Type 2 records the forced state and the version in GlobalVariable.AppMsg after starting the
     * update.
     */
    private void updateAccordingType(int type, String version) {
        try {
            switch (type) {
                case 1:
                    UmengUpdateAgent.setUpdateOnlyWifi(false);
                    UmengUpdateAgent.update(App.getInstance());
                    break;
                case 2:
                    forceUpdate();
                    GlobalVariable.AppMsg.isForceUpdate = true;
                    GlobalVariable.AppMsg.versionName = version;
                    break;
            }
        } catch (NullPointerException e) {
            Toast.makeText(mContext, "更新失败", Toast.LENGTH_SHORT).show();
            LogUtils.i("友盟Sdk内部抛出的空指针错误");
            e.printStackTrace();
        }
    }

    /**
     * Type 1 always shows the notice. Type 2 shows it only when the update version equals this
     * build's versionCode, for example version "12" with versionCode 12. Other types, including
     * the 0 read for a missing type, show nothing.
     */
    private void noticeAccordingType(int type, String info, String version) {
        switch (type) {
            case 1:
                NoticeDialog.newInstanceShow(mContext, info, false, null);
                break;
            case 2:
                if (version.equals(getVersionCode())) {
                    NoticeDialog.newInstanceShow(mContext, info, false, null);
                }
                break;
        }
    }

    /**
     * Reads whether the Wi-Fi network is connected through the application context, so the static
     * dialog listener can call it as well.
     */
    private static boolean isWifiConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifiNetworkInfo.isConnected();

    }

    /**
     * On Wi-Fi the update runs silently; otherwise a forced update dialog is shown. The dialog
     * listener is registered afterwards, so its button handling applies to this forced path.
     */
    private void forceUpdate() {
        if (OnlineParamsManager.isWifiConnected()) {
            UmengUpdateAgent.silentUpdate(App.getInstance());
        } else {
            UmengUpdateAgent.forceUpdate(App.getInstance());
        }

        UmengUpdateAgent.setDialogListener(new UpdateButtonListener());
    }

    /**
     * Handles the update dialog's button status: status 5 warns with a toast when Wi-Fi is not
     * connected, status 6 exits the app, and every other status is ignored.
     */
    static class UpdateButtonListener implements UmengDialogButtonListener {

        @Override
        public void onClick(int status) {
            switch (status) {
                case 5:
                    if (!isWifiConnected()) {
                        Toast.makeText(App.getInstance(), "没有连接上wifi,正在尝试更新...", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    // 强制更新被拒绝时退出应用
                    App.getInstance().exit();
                    break;

            }
        }
    }

    /**
     * 保存breakdown消息正则及系统用户信息到本地
     */
    private void setupBreakdownRegex(JSONObject breakdown) {

        // The pattern is always stored. Avatar, name and info go to their own keys for the system
        // user and the tip.
        mSpUtils.setValue("breakdownMsgRegex", breakdown.optString("messageRegex"));


        if (breakdown.optString("avatar") != null) {
            mSpUtils.setValue("sysUserAvatar", breakdown.optString("avatar"));
        }
        if (breakdown.optString("name") != null) {
            mSpUtils.setValue("sysUserName", breakdown.optString("name"));
        }
        if (breakdown.optString("info") != null) {
            mSpUtils.setValue("breakDownTips", breakdown.optString("info"));
        }
    }

    /**
     * 保存敏感词信息到本地
     */
    private void setupSensitiveWordRegex(JSONObject sensitive) {
        //敏感词正则
        mSpUtils.setValue("sensitiveMsgRegex", sensitive.optString("messageRegex"));

        if (sensitive.optString("info") != null) {
            mSpUtils.setValue("sensitiveTips", sensitive.optString("info"));
        }
    }

}
