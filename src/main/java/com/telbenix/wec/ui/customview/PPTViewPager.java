/*
 * Shows a live room's slide images in a swipeable pager and keeps that slide list in step with
 * control messages. Admins and managers can open a popup to show a slide full screen, delete it or
 * clear all slides; everyone else goes straight to full screen. Picked images are compressed and
 * uploaded one at a time. Each step runs uploadImage(i) on its own thread, which posts NEXT with
 * i+1 to PPTHandler until the index reaches the list size, and SUCCESS then sends the combined URL
 * list. Incoming list and position messages rewrite the shared mPpts and mCurPosition. init must
 * run first, because refreshPpt uses the adapter and cxRoom that it sets.
 */
package com.telbenix.wec.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.pager.ImagePagerAdapter;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.Photo;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.listener.SendAllKindCallback;
import com.telbenix.wec.request.kjFrame.ViewInject;
import com.telbenix.wec.service.IMSendUtils;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.customview.chat.RongMessageType;
import com.telbenix.wec.ui.customview.dialog.MyBottomPopupWindow;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.customview.dialog.PopupWindowConfig;
import com.telbenix.wec.ui.fragment.FullScreenImageFragment;
import com.telbenix.wec.ui.fragment.ImageFragment;
import com.telbenix.wec.utils.ImageUtils;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.ManageLivingStatusBarUtil;
import com.telbenix.wec.utils.OtherUtils;
import com.telbenix.wec.utils.PptViewShowUtil;
import com.telbenix.wec.utils.SpUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * ppt高级控件
 */
public class PPTViewPager extends ScrollableViewPager {

    /**
     * Message codes handled by PPTHandler. For NEXT, FAILURE and UPDATE, arg1 carries the next
     * index, the 1-based image number, or the progress value.
     */
    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int UPDATE = 3;
    public static final int NEXT = 4;
    public static final int SLIDE_PPT = 5;
    public static final int TIME_OUT = 6;

    ChatRoomActivity mChatRoomActivity;

    private SpUtils mSpUtils;

    ProgressBar pbUpload = null;

    CircleIndicator mCircleIndicator = null;

    /**
     * Slide URLs in display order. The same list object is handed to the adapter and afterwards
     * only changed in place by clear and addAll, so the adapter and this view keep reading one
     * list.
     */
    ArrayList<String> mPpts = new ArrayList<>();

    private boolean mIsAdminOrManagers;
    AQuery aq;

    ImagePagerAdapter mImagePagerAdapter;
    /**
     * Index restored by initViewPager on each refresh. It is set by page selection and by incoming
     * play messages, and reset to 0 on clear and on each new list.
     */
    private int mCurPosition = 0;

    /**
     * Created with the view, so the no-argument Handler constructor binds it to the Looper of the
     * thread that builds the view; its messages run on that thread.
     */
    PPTHandler pptHandler = new PPTHandler(this);
    UploadManager mUploadManager;
    private String token = "";

    CXRoom cxRoom;

    public PPTViewPager(Context context) {
        super(context);
        setMyScroller();
    }

    public PPTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMyScroller();
    }

    /**
     * Sets up preferences, colors, the indicator and the adapter over mPpts, then calls refreshPpt
     * to decide whether the pager is shown.
     */
    public void init(ChatRoomActivity chatRoomActivity, CircleIndicator circleIndicator, ArrayList<String> ppts, boolean isAdminOrManagers, CXRoom cxRoom) {
        mSpUtils = new SpUtils(chatRoomActivity, "zhiboyi_pre");
        setBackgroundColor(Color.parseColor("#eeeeee"));
        mCircleIndicator = circleIndicator;
        mIsAdminOrManagers = isAdminOrManagers;
        mChatRoomActivity = chatRoomActivity;
        this.cxRoom = cxRoom;

        aq = new AQuery(mChatRoomActivity);

        pbUpload = (ProgressBar) chatRoomActivity.findViewById(R.id.chat_pb_upload);

        // A null argument keeps the existing empty list, so later code can call size() on mPpts.
        if (ppts != null) {
            this.mPpts = ppts;
        }

        if (mPpts == null) {
            mPpts = new ArrayList<>();
        }

        LogUtils.i("initPPTView  mPpts.size = " + mPpts.size());
        for (int i = 0; i < mPpts.size(); i++) {
            LogUtils.i("initPPTView  mPpts.size = " + mPpts.get(i));
        }

        // Drops any child pages left from an earlier init before a fresh adapter is attached.
        removeAllViews();

        mImagePagerAdapter = new ImagePagerAdapter(mChatRoomActivity.getSupportFragmentManager(), mPpts, onImageClickListener);
        setAdapter(mImagePagerAdapter);
        refreshPpt();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Remembered so the next refreshPpt, through initViewPager, reopens the same page.
            mCurPosition = position;

            //只在管理员滑动ppt页面 且直播状态下发送消息
            if (mIsAdminOrManagers && position < mPpts.size() && AgoraLivingClient.getInstance().isLiving) {
                //发送滑动ppt消息
                IMSendUtils.getInstance().sendControlMessage(mChatRoomActivity.getUser_2(),
                        RongMessageType.PPT_PLAY, mPpts.get(position), null);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public int getPptCount() {
        return mPpts == null ? 0 : mPpts.size();
    }

    /**
     * Admins and managers get the operate popup; other users go straight to full screen at the
     * tapped index.
     */
    private ImageFragment.OnImageClickListener onImageClickListener = new ImageFragment.OnImageClickListener() {
        @Override
        public void onImageClick(ArrayList<Photo> photos, final int position) {
            if (mIsAdminOrManagers) {
                //如果是管理员操作 进入操作界面
                showOperateWindow(photos, position);
            } else {
                fullScreen(mPpts, position);
            }
        }
    };

    /**
     * Binds the indicator to this pager and routes page changes to onPageChangeListener through
     * it. setmScrollable(true) reopens swiping after dealWithPptChange locks it.
     */
    private void initViewPager() {
        setVisibility(View.VISIBLE);
        mCircleIndicator.setVisibility(View.VISIBLE);
        mCircleIndicator.setViewPager(this);
        mCircleIndicator.setOnPageChangeListener(onPageChangeListener);
        if (mPpts != null && mPpts.size() != 0) {
            setCurrentItem(mCurPosition);
            mCircleIndicator.setmCurrentPosition(mCurPosition);
        }
        setmScrollable(true);
    }

    /**
     * Builds three popup items whose listeners are added in the same order: full screen, delete
     * and clear.
     */
    private void showOperateWindow(ArrayList<Photo> photos, final int position) {

        // 要删除的url
        final String targetUrl = mPpts.get(position);

        List<String> items = new ArrayList<>();
        items.add("全 屏");
        items.add("删 除");
        items.add("清 空");

        List<MyBottomPopupWindow.OnPopupItemClickListener> listeners = new ArrayList<>();
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                // 全屏
                fullScreen(mPpts, position);
            }
        });
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {

            @Override
            public void onClick() {

                // 删除
                if (PptViewShowUtil.isUploading()) {
                    mChatRoomActivity.showToast("正在上传,请稍后执行删除操作");
                } else {
                    removePpt(targetUrl);
                }
            }
        });
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {

            @Override
            public void onClick() {
                // 清空ppt
                if (PptViewShowUtil.isUploading()) {
                    mChatRoomActivity.showToast("正在上传,请稍后执行清空操作");
                } else {
                    NoticeDialog.newInstanceShow(mChatRoomActivity, "您确定清空幻灯片吗 ?", true, new NoticeDialog.OnRightListener() {
                        @Override
                        public void onRight() {
                            clearPpt();
                        }
                    });
                }
            }
        });

        // Popup fixed at 250 dp wide, with wrapped height, and centered.
        PopupWindowConfig config = new PopupWindowConfig(OtherUtils.dip2px(getContext(), 250), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER,
                R.style.AnimationPopup_Alpha, R.color.black, R.drawable.selector_text_item, true, true);


        MyBottomPopupWindow.newInstanceShow((Activity) getContext(), items, listeners, config);

    }

    private void clearPpt() {

        if (mPpts == null || mPpts.size() == 0) {
            return;
        }

        mCurPosition = 0;
        // The local list is emptied, and the view refreshed, before the empty type-11 message is
        // sent, and it stays empty even if sending fails.
        mPpts.clear();
        refreshPpt();

        // An empty content string stands for an empty slide list; dealWithPptChange turns empty
        // content into zero slides.
        String content = "";
        IMSendUtils.getInstance().sendControlMessage(mChatRoomActivity.getUser_2(), RongMessageType.PPT_DEL,
                content, new SendAllKindCallback() {
                    @Override
                    public void onSendError(boolean isMessageForbidden) {
                        mChatRoomActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewInject.toast(mChatRoomActivity, "删除失败");
                            }
                        });
                    }

                    @Override
                    public void onSendSuccess(int msgType, int position) {
                        mChatRoomActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewInject.toast(mChatRoomActivity, "删除成功");
                            }
                        });
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param i 当前需要上传的图片在数据数组中的位置
     */
    private void uploadImage(final int i) {

        // Each call compresses and uploads one image on a new background thread. Results go back
        // through pptHandler, so the UI work and the next step run on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If i is inside the list, image i is processed. If i equals the size, all images
                // are done and SUCCESS is posted. A larger index does nothing.
                if (photosUriList != null && photosUriList.size() > i) {
                    final Bitmap bm = ImageUtils.compressBySize(photosUriList.get(i), 600, 360);
                    if (bm == null) {
                        mChatRoomActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewInject.toast(mChatRoomActivity, "图片" + (i + 1) + "过大，压缩失败");
                            }
                        });
                        // A failed compression skips image i. It still advances the chain, or
                        // finishes it when i was the last index, so one bad image does not stall
                        // the upload.
                        if (i + 1 != photosUriList.size()) {
                            pptHandler.sendMessage(pptHandler.obtainMessage(NEXT, i + 1, 0));
                        } else {
                            pptHandler.sendEmptyMessage(SUCCESS);
                        }
                    } else {
                        byte[] bmByte = ImageUtils.bmpToByteArray(bm, true);
                        // The upload key is the current time in milliseconds as a string, and the
                        // stored URL is the configured prefix plus the key returned in s.
                        mUploadManager.put(bmByte, System.currentTimeMillis() + "", token,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                        // On success the full URL goes into slot i. Failed uploads
                                        // leave slot i null, and sendPPTMsg skips null slots.
                                        if (responseInfo.isOK()) {
                                            Log.d("成功URl", mSpUtils.getValue("qiniu_url",
                                                    "http://cdn.example/") + s);
                                            //将上传成功的文件 保存到 successUploadArray 中
                                            successUploadArray[i] = mSpUtils.getValue("qiniu_url",
                                                    "http://cdn.example/") + s;
                                        } else {
                                            // arg1 is i+1 so the toast shows a 1-based image
                                            // number: index 0 reads as image 1.
                                            pptHandler.sendMessage(pptHandler.obtainMessage(FAILURE, i + 1, 0));
                                        }
                                        // Posted after success and after failure alike, so the
                                        // chain always moves on. After the last image it calls
                                        // uploadImage(size), which posts SUCCESS.
                                        pptHandler.sendMessage(pptHandler.obtainMessage(NEXT, i + 1, 0));
                                    }
                                },
                                new UploadOptions(null, null, false,
                                        new UpProgressHandler() {
                                            @Override
                                            public void progress(String key, double percent) {
                                                // Overall progress out of size*100. With 3 images,
                                                // i=1 and percent 0.5, arg1 is (int)(1.5*100)=150 on
                                                // a bar whose max is 300.
                                                pptHandler.sendMessage(pptHandler.obtainMessage(UPDATE, (int) ((i + percent) * 100), 0));
                                            }
                                        }, null));
                    }
                } else if (photosUriList != null && i == photosUriList.size()) {
                    pptHandler.sendEmptyMessage(SUCCESS);
                }
            }
        }).start();
    }

    /**
     * Local paths of the images being uploaded, and their resulting URLs by the same index. A slot
     * stays null when compression or upload of that image fails.
     */
    List<String> photosUriList;
    String[] successUploadArray;

    /**
     * 上传图片
     */
    public void getQNTokenAndUpload(List<String> photosUri) {
        photosUriList = photosUri;
        // A fresh UploadManager per batch; uploadImage reads it from the field on each step.
        mUploadManager = new UploadManager(Constant.Config.qiniu());
        pbUpload.setMax(photosUriList.size() * 100);
        pbUpload.setProgress(0);
        successUploadArray = new String[photosUriList.size()];

        // LOADING is sent, and upload starts at index 0, only when a non-empty token is stored.
        token = mSpUtils.getValue("qiniu_token", null);

        if (token == null || token.length() == 0) {
            mChatRoomActivity.showToast("token为空！");
        } else {
            pptHandler.sendEmptyMessage(LOADING);
            uploadImage(0);
        }
    }


    /**
     * Joins the current slides and the newly uploaded URLs with "|" and sends them as one PPT_ADD
     * message for this room. For mPpts [a] and results [b, null], the content builds as "a|b|" and
     * is trimmed to "a|b". mPpts itself is not changed here.
     */
    private void sendPPTMsg() {

        String content = "";

        for (String url : mPpts) {
            content += url + "|";
        }

        for (String s : successUploadArray) {
            // 压缩或上传失败的图片没有地址
            if (s != null) {
                content += s + "|";
            }
        }

        if (content.length() != 0) {
            //去掉最后一个 |
            content = content.substring(0, content.length() - 1);
        }

        IMSendUtils.getInstance().sendControlMessage(mChatRoomActivity.getUser_2(), RongMessageType.PPT_ADD,
                content, cxRoom.get_id(), new SendAllKindCallback() {

                    @Override
                    public void onSendError(boolean isMessageForbidden) {
                        mChatRoomActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ViewInject.toast(mChatRoomActivity, "上传失败");
                            }
                        });
                    }

                    @Override
                    public void onSendSuccess(int msgType, int position) {
                        mChatRoomActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ViewInject.toast(mChatRoomActivity, "上传成功");
                            }
                        });
                    }
                });

    }

    /**
     * Replaces the whole slide list with the "|"-separated URLs in content. Swiping is locked
     * first. Only the refreshPpt at the end unlocks it, through initViewPager, and only when the
     * pager is shown and not empty.
     */
    public synchronized void dealWithPptChange(String content) {
        //有数据来了 锁住屏幕
        setmScrollable(false);
        //服务器返回来的数据
        String[] ppts = content.split("\\|");
        // "".split returns one empty string, which would count as one slide, so empty content is
        // mapped to an empty array.
        if (content.length() == 0) {
            ppts = new String[0];
        }
        final String[] pptss = ppts;

        if (mPpts != null) {
            // 收到新的数组
            mChatRoomActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int oldSize = mPpts.size();

                    LogUtils.i("收到PPT消息 ：ppts.length = " + pptss.length);
                    mPpts.clear();
                    mPpts.addAll(Arrays.asList(pptss));
                    // The new list is also stored on the activity's room and on the living status
                    // bar's room, if one exists.
                    mChatRoomActivity.room.setPpt(mPpts);
                    if (ManageLivingStatusBarUtil.getInstance().livingRoom != null) {
                        ManageLivingStatusBarUtil.getInstance().livingRoom.setPpt(mPpts);
                    }
                    LogUtils.i("收到PPT消息 ：解析后：mPpts.size = " + mPpts.size());

                    //判断是否显示了ppt
                    if (!PptViewShowUtil.getShow(cxRoom.get_id())) {
                        //从无到有打开
                        if (oldSize == 0) {
                            mChatRoomActivity.togglePpt();
                        }
                    }

                    // Only growth is announced. Going from 2 slides to 5 shows "3"; a shrink or an
                    // equal size shows nothing.
                    if (mPpts.size() > oldSize) {
                        //发送系统消息
                        int count = mPpts.size() - oldSize;
                        mChatRoomActivity.showSystemMessage("管理员添加了 " + count + " 张新的幻灯片");
                    }

                    mCurPosition = 0;
                    refreshPpt();

                }
            });
        }
    }

    /**
     * Moves to the slide whose URL matches content. The move is deferred to pptHandler as
     * SLIDE_PPT, which calls setCurrentItem with mCurPosition.
     */
    public void dealWithPptPlay(String content) {
        int position = mPpts.indexOf(content);
        LogUtils.i("收到滑动ppt位置消息  ----> " + position);
        // While the local living flag is set, play messages are ignored; onPageSelected only sends
        // them in that state.
        if (!AgoraLivingClient.getInstance().isLiving) {
            if (position != -1 && mPpts != null && position < mPpts.size()) {
                mCurPosition = position;
                pptHandler.sendEmptyMessage(SLIDE_PPT);
            } else {
                LogUtils.i("找不到ppt 或者 ppts为空  ！");
            }
        } else {
            LogUtils.i("自己发出的滑动ppt的消息，不作处理！！！");
        }

    }

    /**
     * 刷新界面
     */
    public synchronized void refreshPpt() {
        // Re-reads the list and then shows or hides the pager. It shows it only when the room's
        // saved show flag is set and there is at least one slide; otherwise the pager and
        // indicator go invisible.
        mImagePagerAdapter.notifyDataSetChanged();
        //第一次建立 上次打开 或者 收起 控制界面显示隐藏
        if (PptViewShowUtil.getShow(cxRoom.get_id()) && mPpts != null && mPpts.size() != 0) {
            PptViewShowUtil.pptViewControl(aq, true);
            initViewPager();
        } else {
            setVisibility(View.INVISIBLE);
            mCircleIndicator.setVisibility(View.INVISIBLE);
            PptViewShowUtil.pptViewControl(aq, false);
        }

    }

    /**
     * 全屏显示
     *
     * @param ppts     图片集合
     * @param position 当前要显示的图片的位置
     */
    private void fullScreen(ArrayList<String> ppts, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data_key", ppts);
        bundle.putInt("position_key", position);
        if (mChatRoomActivity != null && ppts != null && ppts.size() != 0) {
            FullScreenImageFragment fragment = new FullScreenImageFragment();
            fragment.setArguments(bundle);
            mChatRoomActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.check_keyboard_layout, fragment)
                    .commit();
            // Flag on the activity marking that the full-screen fragment is open.
            mChatRoomActivity.mIsFullScreenShowing = true;
        }
    }

    /**
     * Sends the list without deleteUrl as a PPT_DEL message; the local list is left as it is. An
     * unknown URL shows a toast and sends nothing.
     */
    private void removePpt(String deleteUrl) {
        if (mPpts == null || mPpts.size() == 0) {
            return;
        }
        if (mPpts.indexOf(deleteUrl) != -1) {
            // When the current index is the last slide, it moves back one so it stays in range
            // after a deletion: with 3 slides and index 2 it becomes 1. It stays 0 for a single
            // slide.
            if (mCurPosition == mPpts.size() - 1 && mCurPosition != 0) {
                mCurPosition--;
            }
            String content = "";
            for (String url : mPpts) {
                // Compared with equals, so every entry equal to deleteUrl is left out, duplicates
                // included.
                if (!url.equals(deleteUrl)) {
                    content += url + "|";
                }
            }
            if (content.length() != 0) {
                //去掉最后一个 |
                content = content.substring(0, content.length() - 1);
            }

            IMSendUtils.getInstance().sendControlMessage(mChatRoomActivity.getUser_2(), RongMessageType.PPT_DEL,
                    content, new SendAllKindCallback() {
                        @Override
                        public void onSendError(boolean isMessageForbidden) {
                            mChatRoomActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewInject.toast(mChatRoomActivity, "删除失败");
                                }
                            });
                        }

                        @Override
                        public void onSendSuccess(int msgType, int position) {
                            mChatRoomActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewInject.toast(mChatRoomActivity, "删除成功");
                                }
                            });
                        }
                    });

        } else {
            LogUtils.toast(mChatRoomActivity, "该ppt不存在或已被删除");
        }

    }

    /**
     * Ignores indices at or beyond the list size. Otherwise it always scrolls with animation and
     * moves the indicator to the same index.
     */
    @Override
    public void setCurrentItem(int item) {
        if (mPpts != null && item < mPpts.size()) {
            super.setCurrentItem(item, true);
            if (mCircleIndicator != null) {
                mCircleIndicator.setmCurrentPosition(item);
            }
        }
    }

    public void setIsAdminOrManagers(boolean isAdminOrManagers) {
        this.mIsAdminOrManagers = isAdminOrManagers;
    }

    //处理上传进度和ppt滑动的消息
    public static class PPTHandler extends Handler {
        WeakReference<PPTViewPager> pptViewPagerWeakReference;

        PPTHandler(PPTViewPager pptViewPager) {
            pptViewPagerWeakReference = new WeakReference<>(pptViewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            PPTViewPager pptViewPager = pptViewPagerWeakReference.get();
            if (pptViewPager != null) {
                switch (msg.what) {
                    case LOADING: {

                        // Shows the progress bar and its tip text once, opens the pager if the
                        // room's show flag is off, and sets the uploading flag that blocks delete
                        // and clear.
                        if (pptViewPager.pbUpload.getVisibility() != View.VISIBLE) {
                            pptViewPager.pbUpload.setVisibility(View.VISIBLE);
                            pptViewPager.aq.id(R.id.chat_tv_upload_tips).visible();
                        }
                        if (!PptViewShowUtil.getShow(pptViewPager.cxRoom.get_id())) {
                            pptViewPager.mChatRoomActivity.togglePpt();
                        }
                        PptViewShowUtil.setIsUploading(true);
                        PptViewShowUtil.pptViewControl(new AQuery(pptViewPager.mChatRoomActivity), true);
                    }
                    break;
                    case SUCCESS:
                        // Runs once the chain reaches the end. It sends the combined list, hides
                        // and resets the progress UI, clears the uploading flag and returns to the
                        // first slide.
                        pptViewPager.sendPPTMsg();
                        pptViewPager.pbUpload.setVisibility(View.GONE);
                        pptViewPager.pbUpload.setProgress(0);
                        pptViewPager.aq.id(R.id.chat_tv_upload_tips).gone();
                        PptViewShowUtil.setIsUploading(false);
                        LogUtils.i("上传成功");
                        pptViewPager.setCurrentItem(0);
                        break;
                    case FAILURE:
                        ViewInject.toast(pptViewPager.mChatRoomActivity, "图片" + msg.arg1 + "上传失败");
                        break;
                    case NEXT:
                        pptViewPager.uploadImage(msg.arg1);
                        break;
                    case UPDATE:
                        LogUtils.i("ppt上传了", "" + msg.arg1);
                        pptViewPager.pbUpload.setProgress(msg.arg1);
                        break;
                    //滑动ppt 进行相关的 变化
                    case SLIDE_PPT:
                        pptViewPager.setCurrentItem(pptViewPager.mCurPosition);

                        break;
                    case TIME_OUT:
                        PptViewShowUtil.setIsUploading(false);
                        LogUtils.toast(pptViewPager.mChatRoomActivity, "连接超时 请检查网络连接");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Replaces ViewPager's scroller so that every page scroll takes 500 ms, whatever duration the
     * pager asks for. The decelerate interpolator eases each scroll out.
     */
    public class MyScroller extends Scroller {
        public MyScroller(Context context) {
            super(context, new DecelerateInterpolator());
            //interpolator 是和动画效果有关的
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 500);
            // 这里原来是duration的地方直接写死成500
        }
    }

    /**
     * Called from both constructors. Through reflection it swaps the scroller stored in
     * ViewPager's private "mScroller" field for MyScroller. If the field lookup or assignment
     * throws, the trace is printed and the default scroller stays.
     */
    private void setMyScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new MyScroller(getContext()));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
