/*
 * Personal-center tab: shows the signed-in user's avatar, name and detail, or a login prompt when
 * nobody is logged in. Taps on its rows go to other activities through AQuery's click binding by
 * method name. onCreateView draws the user block from App, and event type 9 redraws it with the
 * user it carries; the event is ignored until the view exists.
 */
package com.telbenix.wec.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.ui.activity.AppInfoActivity;
import com.telbenix.wec.ui.activity.AssistantActivity;
import com.telbenix.wec.ui.activity.ContactUsActivity;
import com.telbenix.wec.ui.activity.LoginActivity;
import com.telbenix.wec.ui.activity.MeMdfActivity;
import com.telbenix.wec.ui.base.BaseFragment;
import com.telbenix.wec.ui.event.BaseEvent;

/**
 * 首页 - 个人中心
 */
public class TabMeFgm extends BaseFragment {

    /**
     * Bound to the fragment's root view; it is null before the first onCreateView, which the event
     * handler checks.
     */
    private AQuery mAQuery;

    public static TabMeFgm newInstance() {
        return new TabMeFgm();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_me, container, false);
        mAQuery = new AQuery(view);
        mAQuery.id(R.id.titlebar_tv_title_name).text("个人中心");
        // 以下方法由 AQuery 在点击时按名字反射调用
        mAQuery.id(R.id.tabme_ll_user).clicked(this, "aq_user");
        mAQuery.id(R.id.tabme_tv_assistant).clicked(this, "aq_assistant");
        mAQuery.id(R.id.tabme_tv_contact).clicked(this, "aq_contact");
        mAQuery.id(R.id.tabme_tv_about).clicked(this, "aq_about");
        // Passing null selects the logged-out display.
        updateUserView(App.hasLogin() ? App.getCurrentUser() : null);
        return view;
    }

    /**
     * @param user 当前用户，未登录时为 null
     */
    private void updateUserView(CXUser user) {
        if (user == null) {
            mAQuery.id(R.id.tabme_iv_avatar).image(R.drawable.default_head);
            mAQuery.id(R.id.tabme_tv_name).text("点击登录直播易");
            // Cleared so that a previous user's detail does not stay on screen.
            mAQuery.id(R.id.tabme_tv_detail).text("");
        } else {
            // An empty avatar url leaves the current image unchanged. AQuery's two true flags
            // cache the image in memory and on disk.
            if (user.getAvatar().length() != 0) {
                mAQuery.id(R.id.tabme_iv_avatar).image(user.getAvatar(), true, true);
            }
            mAQuery.id(R.id.tabme_tv_name).text(user.getName());
            mAQuery.id(R.id.tabme_tv_detail).text(user.getDetail());
        }
    }

    /**
     * Must stay public and keep exactly this name, because AQuery finds it through the string
     * given in onCreateView; the same holds for the other aq_ methods.
     */
    public void aq_user() {
        if (App.hasLogin()) {
            // 带 extras 打开为普通的资料修改页，不带时是首次登录模式
            Bundle bundle = new Bundle();
            // type_key 1 selects the ordinary edit mode.
            bundle.putInt("type_key", 1);
            redirectToActivity(getActivity(), MeMdfActivity.class, bundle);
        } else {
            redirectToActivity(getActivity(), LoginActivity.class);
        }
    }

    public void aq_assistant() {
        if (App.hasLogin(true)) {
            redirectToActivity(getActivity(), AssistantActivity.class);
        }
    }

    public void aq_contact() {
        redirectToActivity(getActivity(), ContactUsActivity.class);
    }

    public void aq_about() {
        redirectToActivity(getActivity(), AppInfoActivity.class);
    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        switch (event.getType()) {
            case 9:
                // 登录或资料修改后刷新；视图尚未建立时由 onCreateView 显示
                if (mAQuery != null) {
                    // arg0 must be a CXUser or null; null switches to the logged-out display.
                    updateUserView((CXUser) event.getArg0());
                }
                break;
            default:
                break;
        }
    }
}
