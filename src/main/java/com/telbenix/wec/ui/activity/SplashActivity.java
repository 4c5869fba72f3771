/*
 * Launch screen that decides where the app goes next and may briefly show a promotional image.
 * onCreate starts a background login that also detects a first install, then schedules three timed
 * steps on the UI thread. At 300 ms the online parameters are requested. At 1000 ms a timeout flag
 * is set and any unfinished image download is dropped in favour of the cached image. At 1800 ms
 * the app moves on unless an image has appeared, because showing an image cancels that step and
 * starts a visible skip countdown instead. Skip taps, the 1800 ms step and the countdown all end
 * in checkAndStartActivity, which opens the intro or main screen and finishes this one.
 */
package com.telbenix.wec.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.share.CXRGetOnlineParams;
import com.telbenix.wec.utils.ACache;
import com.telbenix.wec.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private AQuery aQuery;
    /**
     * ACache keys for the last splash image URL and its expiry in milliseconds; a stored URL is
     * what marks a cached splash as present.
     */
    public static final String LATEST_SPLASH = "latest_splash";
    public static final String LATEST_TS = "latest_ts";
    /**
     * Stays true unless the online parameters return hide as false; together with isFirstStart it
     * decides whether the intro screen opens.
     */
    private boolean isHideIntros = true;//默认为隐藏的

    private ImageView splashImageView;
    /**
     * File name of the cached splash image under Constant.Path.COMPLETE_PATH.
     */
    public static final String SPLASH_NAME = "splash_cache.png";
    private TextView actionSkip;
    /**
     * Set when the online image finishes loading, so the 1000 ms timeout then leaves that image on
     * screen.
     */
    private boolean downloaded = false;
    private Handler autoSkipHandler;
    private Handler countdownHandler;
    // 倒计时跳转
    private int totalSeconds;
    /**
     * The 1800 ms step posts this one instance, and showSkipText removes exactly this instance, so
     * it must stay a single field.
     */
    private Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            checkAndStartActivity();
        }
    };
    private boolean isFirstStart = false;
    /**
     * The online-params callback reads this flag to choose between the cached image and a fresh
     * download.
     */
    private boolean timeout = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        App.getInstance().addActivity(this);
        aQuery = new AQuery(this);

        // Login and first-start detection run off the main thread; init runs only after doLogin
        // returns, on that same thread.
        Runnable userLoginRunnable = new Runnable() {
            @Override
            public void run() {
                CXUser.doLogin();
                SplashActivity.this.init();
            }
        };
        new Thread(userLoginRunnable).start();

        findViews();
        setListener();
        fetchData();
    }

    private void init() {
        isFirstStart = App.getInstance().getSpUtils().isFirstStart(this);// 首次安装
        if (isFirstStart) {
            CXUser.updateUserInfo();
        }
    }

    protected void findViews() {
        splashImageView = aQuery.id(R.id.splash_iv_container).getImageView();
        actionSkip = aQuery.id(R.id.tv_action_skip).getTextView();
    }

    protected void setListener() {
        actionSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndStartActivity();
            }
        });
    }

    protected void fetchData() {
        // new Handler() created in onCreate binds to the main looper, so the 300, 1000 and 1800 ms
        // steps run on the UI thread in that order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取在线参数
                getOnlineParams();
            }
        }, 300);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelIfNotDownload();
            }
        }, 1000);

        autoSkipHandler = new Handler();
        autoSkipHandler.postDelayed(skipRunnable, 1800);
    }

    private void getOnlineParams() {
        // 获取在线参数
        CXRM.get().execute(new CXRGetOnlineParams(), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase requestBase, JSONObject response) {
                JSONObject flashImage = response.optJSONObject("flashImage");
                if (null != flashImage) {
                    // show
                    if (!timeout) {
                        dealWithFlashImage(flashImage);
                    } else {
                        LogUtils.i("timeout" + "  ! no dealWithFlashImage");
                        showCacheSplash();
                    }
                }

                // A missing hide value counts as true, so only an explicit false enables the intro
                // screen.
                boolean hide = response.optBoolean("hide", true);
                if (!hide) {
                    SplashActivity.this.isHideIntros = false;
                }
            }

            @Override
            public void onFailed(CXRequestBase requestBase, int errorCode, String failureInfo) {
            }
        });
    }

    private void showCacheSplash() {
        // The cached image is shown only if a URL is stored and its stored expiry is still in the
        // future; otherwise the layout's own image stays.
        if (isLastSplashCached()) {
            String expireTs = ACache.getInstance().getAsString(LATEST_TS);
            if (isTimestampValid(expireTs)) {
                LogUtils.i("本地时间没过期,显示本地缓存图片");
                // 600 is passed to AQuery's image call as the target width for decoding the file.
                aQuery.id(R.id.splash_iv_container).image(new File(Constant.Path.COMPLETE_PATH + SPLASH_NAME), 600);
                showSkipText();
            }
        }
    }

    private boolean isTimestampValid(String expireTs) {
        long ts = 0;
        // Example: an expiry 1000 ms after now is valid; a null, empty or non-numeric string fails
        // to parse, leaves ts at 0 and so counts as expired.
        try {
            ts = Long.parseLong(expireTs);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ts >= System.currentTimeMillis();
    }

    private boolean isLastSplashCached() {
        String latestUrl = ACache.getInstance().getAsString(LATEST_SPLASH);
        return latestUrl != null;
    }

    private void cancelIfNotDownload() {
        // From here a late online params response shows the cached splash instead of downloading.
        timeout = true;
        if (!downloaded) {
            // Cancels a download still running on the image view, so it cannot replace the cached
            // image after the timeout.
            ImageLoader.getInstance().cancelDisplayTask(splashImageView);
            showCacheSplash();
        } else {
            LogUtils.i("downloaded !  no timeout !");
        }
    }

    private void dealWithFlashImage(JSONObject flashImage) {
        LogUtils.i(" dealWithFlashImage -> " + flashImage);
        String url = flashImage.optString("url");
        String ts = flashImage.optString("expire");
        // An expired or unparsable expiry ends processing, so this response shows neither the
        // cached nor the online image.
        if (!isTimestampValid(ts) || null == url) {
            return;
        }
        String localUrl = ACache.getInstance().getAsString(LATEST_SPLASH);
        String localTs = ACache.getInstance().getAsString(LATEST_TS);
        // URL and expiry must both match the cached values to reuse the stored file; a change in
        // either starts a fresh download.
        if (localUrl != null && localUrl.equals(url)
                && localTs != null && localTs.equals(ts)) {// 相同,不需要更新图片
            showCacheSplash();
        } else { // 不同,更新图片
            LogUtils.i(" showImage -> " + url);
            // The bundled splash drawable covers loading, a failed load and an empty URL, so the
            // view always has an image.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.splash_image)
                    .showImageOnFail(R.drawable.splash_image)
                    .showImageOnLoading(R.drawable.splash_image)
                    .build();
            ImageLoader.getInstance().displayImage(url, splashImageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Only a completed load starts the countdown; after a failed load the default
                    // image stays and the 1800 ms step is still pending.
                    showSkipText();
                    downloaded = true;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtils.i("timeout" + "  ! onLoadingCancelled");
                }
            });
        }
    }

    private void checkAndStartActivity() {
        // 已经跳转过则不再重复启动
        if (isFinishing()) {
            return;
        }
        // The intro screen needs both a first install and hide set to false by the online
        // parameters; every other case goes to the main screen.
        if (isFirstStart && !isHideIntros) {
            redirectToActivity(this, com.telbenix.wec.ui.activity.IntroActivity.class);
        } else {
            redirectToActivity(this, com.telbenix.wec.ui.activity.MainActivity.class);
        }
        finish();
    }

    public void redirectToActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // 推送重启时带来的 type 和 extra 交给 MainActivity.fromNotification
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    /**
     * 倒计时3秒结束才动
     */
    private void showSkipText() {
        // Removes the pending 1800 ms step so the countdown controls timing; the null check on
        // countdownHandler means a second call only shows the skip text again.
        autoSkipHandler.removeCallbacks(skipRunnable);
        actionSkip.setVisibility(View.VISIBLE);
        if (countdownHandler == null) {
            countdownHandler = new Handler();
            totalSeconds = 3;
            Runnable showRunnable = new Runnable() {
                @Override
                public void run() {
                    actionSkip.setText("跳过 (" + totalSeconds + "s)");
                    totalSeconds--;
                    if (totalSeconds > 0) {
                        countdownHandler.postDelayed(this, 1000);
                    } else {
                        countdownHandler.removeCallbacks(this);
                        checkAndStartActivity();
                    }
                }
            };
            // The first tick runs at once. Trace: the label shows 3s and the count drops to 2; one
            // second later it shows 2s, then 1s, the count reaches 0 and the screen moves on about
            // two seconds after the image appeared.
            showRunnable.run();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        App.getInstance().removeActivity(this);
    }
}
