/*
 * Shows a share dialog for a room. Each share button starts GenerateCodeActivity with the room and
 * an int "flag" in the extras, then closes the dialog; the copy button instead puts text holding
 * the room code on the clipboard. The constructor inflates the layout, binds the buttons by method
 * name through AQuery, then hands the collected button views to AnimatorPlayer, which show()
 * plays. isShareImage picks the flag in the four share methods and decides whether the download
 * button is shown and bound. mContext is cleared on dismiss, so the handlers that read it work
 * only while the dialog is up.
 */
package com.telbenix.wec.ui.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.activity.GenerateCodeActivity;
import com.telbenix.wec.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */

public class ShareDialog extends Dialog {
    private Context mContext;
    private CXRoom room;
    private boolean isShareImage;
    private List<View> viewList;
    private AQuery aq;
    private AnimatorPlayer animPlayer;

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The context is cast to Activity for its inflater, so it must be an Activity. The fields are
     * set before initListener because it reads isShareImage. initListener must run before
     * AnimatorPlayer is built, since it fills viewList.
     */
    public ShareDialog(Context context, CXRoom room, boolean isshareimage) {
        this(context, R.style.ThemeDialogCustom);
        this.mContext = context;
        this.room = room;
        this.isShareImage = isshareimage;
        setCanceledOnTouchOutside(true);
        View content = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_share, null);
        setContentView(content);
        aq = new AQuery(content);
        initListener();
        animPlayer = AnimatorPlayer.getInstance(viewList.toArray(new View[viewList.size()]), AnimatorPlayer.ANIM_SCALE_IN);
    }

    @Override
    public void show() {
        super.show();
        // The entry animation runs only on API level 11 or later; earlier devices show the dialog
        // without it.
        if (Build.VERSION.SDK_INT >= 11) {
            animPlayer.play();
        }
    }

    /**
     * Collects the icons to animate: five, plus the download icon when sharing an image. AQuery's
     * clicked(this, name) calls the named public method by reflection, so renaming any aq_ method
     * breaks its button without a compile error.
     */
    private void initListener() {
        viewList = new ArrayList<>();
        viewList.add(aq.id(R.id.sharedialog_iv_weibo).getView());
        viewList.add(aq.id(R.id.sharedialog_iv_wechat).getView());
        viewList.add(aq.id(R.id.sharedialog_iv_friends).getView());
        viewList.add(aq.id(R.id.sharedialog_iv_qq).getView());
        viewList.add(aq.id(R.id.sharedialog_iv_copy).getView());

        if (isShareImage) {
            viewList.add(aq.id(R.id.sharedialog_iv_download).getView());
        }

        aq.id(R.id.sharedialog_iv_weibo).clicked(this, "aq_share_to_weibo");
        aq.id(R.id.sharedialog_iv_wechat).clicked(this, "aq_share_to_wechat");
        aq.id(R.id.sharedialog_iv_friends).clicked(this, "aq_share_to_friends");
        aq.id(R.id.sharedialog_iv_qq).clicked(this, "aq_share_to_qq");
        aq.id(R.id.sharedialog_iv_copy).clicked(this, "aq_clip");

        if (isShareImage) {
            // The download row is made visible only here; otherwise it keeps the visibility the
            // layout gives it.
            aq.id(R.id.sharedialog_ll_download).visible();
            aq.id(R.id.sharedialog_iv_download).clicked(this, "aq_save");
        }
    }

    /**
     * 分享图片或链接到‘新浪微博’
     */
    public void aq_share_to_weibo() {
        LogUtils.i("ShareDialog aq_share_to_weibo --> start");

        Intent intent = new Intent(mContext, GenerateCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", room);
        // Image sharing sends flag 1 and link sharing flag 3, next to the room under "data_key".
        if (isShareImage) {
            bundle.putInt("flag", 1);
        } else {
            bundle.putInt("flag", 3);
        }
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        dismiss();
    }

    /**
     * 分享图片或链接到‘微信好友’
     */
    public void aq_share_to_wechat() {
        LogUtils.i("ShareDialog aq_share_to_wechat --> start");

        Intent intent = new Intent(mContext, GenerateCodeActivity.class);
        Bundle bundle = new Bundle();
        // Sends the same flags as aq_share_to_friends (0 for an image, 2 for a link); only
        // chat_or_circle, true here, tells the two apart.
        if (isShareImage) {
            bundle.putInt("flag", 0);
        } else {
            bundle.putInt("flag", 2);
        }
        bundle.putBoolean("chat_or_circle", true);
        bundle.putSerializable("data_key", room);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        dismiss();
    }

    /**
     * 分享图片或链接到‘微信朋友圈’
     */
    public void aq_share_to_friends() {
        LogUtils.i("ShareDialog aq_share_to_friends --> start");

        Intent intent = new Intent(mContext, GenerateCodeActivity.class);
        Bundle bundle = new Bundle();

        // false here, where aq_share_to_wechat sends true; the flags are the same.
        bundle.putBoolean("chat_or_circle", false);
        bundle.putSerializable("data_key", room);
        if (isShareImage) {
            bundle.putInt("flag", 0);
        } else {
            bundle.putInt("flag", 2);
        }
        intent.putExtras(bundle);
        mContext.startActivity(intent);

        dismiss();
    }

    /**
     * 分享图片或链接到‘QQ’
     */
    public void aq_share_to_qq() {
        LogUtils.i("ShareDialog share to qq --> ");

        Intent intent = new Intent(mContext, GenerateCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", room);
        // Flag 4 for an image, 6 for a link.
        if (isShareImage) {
            bundle.putInt("flag", 4);
        } else {
            bundle.putInt("flag", 6);
        }
        intent.putExtras(bundle);
        mContext.startActivity(intent);

        dismiss();
    }

    /**
     * 复制链接
     */
    public void aq_clip() {
        // 得到剪贴板管理器
        ClipboardManager clipBoard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Builds the text from a fixed prefix plus room.getCode(), so room must be non-null;
        // unlike the other handlers, this one leaves the dialog open.
        clipBoard.setText("我分享了一个直播易的直播链接哦 (*^__^*) 赶快点击来听课吧！ http://share.live-room.example/room/" + room.getCode());
        Toast.makeText(mContext, "复制链接成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 将图片下载到手机
     */
    public void aq_save() {
        LogUtils.i("ShareDialog download to phone --> ");
        Intent intent = new Intent(mContext, GenerateCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", room);
        // Always flag 7; this handler is bound only when isShareImage is true.
        bundle.putInt("flag", 7);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        dismiss();
    }

    @Override
    public void dismiss() {
        // Releases the Activity reference once the window is closed.
        super.dismiss();
        mContext = null;
    }
}
