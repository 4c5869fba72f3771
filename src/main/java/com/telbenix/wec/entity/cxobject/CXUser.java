/*
 * Holds a user profile and manages the logged-in user's local copy. save2Cache writes the whole
 * object to ACache and its id and token to shared preferences; doLogin reads the cached object
 * back into App's current user; doLogout replaces the current user with a blank one and saves
 * that. updateUserInfo uses the stored id and token to fetch the profile from the server and sets
 * it as current user without caching it. Fields default to empty strings, zero, false and empty
 * lists, so a new instance is a blank logged-out user.
 */
package com.telbenix.wec.entity.cxobject;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.user.CXRGetUserInfo;
import com.telbenix.wec.utils.ACache;
import com.telbenix.wec.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 <p>
 用户Bean

 @字段名 描述
 _id
 token
 phone
 createdAt
 stickyRooms	用户置顶的房间
 subscribeRooms	用户订阅的房间
 isNew	用户是否被新分配的随机名字
 name	用户名
 category	用户的身份
 gender	用户性别
 detail	用户个性签名
 avatar	用户头像的网络地址
 </p>
 */
public class CXUser extends CXObject {

    public static final String SP_LOCAL_USER_ID = "sp_local_user_id";
    public static final String SP_LOCAL_USER_TOKEN = "sp_local_user_token";

    /** 存储当前登录的用户信息 */
    private static final String CACHE_USER = "acache_user_data";

    /**
     * Saving the blank user overwrites the cached object and stores empty id and token, so later
     * updateUserInfo calls send no request.
     */
    public static void doLogout() {
        CXUser cxUser = new CXUser();
        App.setmCurrentUser(cxUser);
        cxUser.save2Cache();
    }

    public static void doLogin() {
        // With no cached user nothing changes, and App keeps whatever current user it already
        // held.
        CXUser cxUser = (CXUser) ACache.getInstance().getAsObject(CACHE_USER);
        if (cxUser != null) {
            // 设置到全局的当前用户中
            App.setmCurrentUser(cxUser);
            LogUtils.i("登录该用户 -> " + cxUser.get_id());
        }
    }

    /**
     * 根据本地保存的 userId 和 token 请求服务端, 更新当前用户信息
     */
    public static void updateUserInfo() {
        String userId = App.getInstance().getSpUtils().getValue(SP_LOCAL_USER_ID, "");
        String token = App.getInstance().getSpUtils().getValue(SP_LOCAL_USER_TOKEN, "");
        // Both values must be non-empty; a missing key yields the empty default and skips the
        // request.
        if (userId.length() != 0 && token.length() != 0) {
            CXRM.get().execute(new CXRGetUserInfo(userId, token), new CXRequestListener<CXUser>() {
                @Override
                public void onSuccess(CXRequestBase request, CXUser user) {
                    LogUtils.i("新版本首次登陆,更新用户信息 -> " + (user == null ? null : user.get_id()));
                    // The result may be null and is set as current user as is; it is not written
                    // to cache here.
                    App.setmCurrentUser(user);
                }

                // A failed request leaves the current user unchanged.
                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                }
            });
        }
    }

    private String _id= "";
    private String token = "";
    private String phone = "";
    private String createdAt = "";
    private String name = "";
    private String avatar = "";
    private int gender = 0;
    private String detail = "";
    /**
     * Lists start empty, but deserialized or set values can be null; only getStickyRooms
     * substitutes an empty list.
     */
    private List<String> stickyRooms = new ArrayList<>();
    private List<String> subscribeRooms = new ArrayList<>();
    private boolean isNew = false;
    /**
     * CXMemberListResult.getUsers compares this value to pick users of one kind.
     */
    private int category=0;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void save2Cache() {
        LogUtils.i("更新缓存用户信息到本地 -> " + get_id());
        // The object goes to cache first, then the id and token that updateUserInfo later reads
        // back.
        ACache.getInstance().put(CACHE_USER, this);
        // 保存 id token 供后期版本更新进行多一次网络请求
        App.getInstance().getSpUtils().setValue(SP_LOCAL_USER_ID, get_id());
        App.getInstance().getSpUtils().setValue(SP_LOCAL_USER_TOKEN, getToken());
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public List<String> getStickyRooms() {
        // The substitute list is immutable, so callers cannot add to it when the field is null.
        return stickyRooms==null ? Collections.<String>emptyList() : stickyRooms;
    }

    public void setStickyRooms(List<String> stickyRooms) {
        this.stickyRooms = stickyRooms;
    }

    public List<String> getSubscribeRooms() {
        return subscribeRooms;
    }

    public void setSubscribeRooms(List<String> subscribeRooms) {
        this.subscribeRooms = subscribeRooms;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
