/*
 * Data object for a live room as described in the field table. Every field is preset, so unset
 * values read as empty strings, empty lists, zero or false. getSimpleName is the only accessor
 * with logic, falling back to name when the short name is missing; the others store and return
 * values as given, including lists by reference.
 */
package com.telbenix.wec.entity.cxobject;

import java.util.ArrayList;
import java.util.List;

/**
 <p>
 房间Bean

 @字段名 描述
 _id	房间id, 也是 MQTT 主题和声网频道
 code	房间号
 name	房间名
 simpleName	标签页上的短名, 没有时用 name
 avatar	房间头像的网络地址
 detail	房间简介
 type	房间类型 1..n
 admin	房主的用户id
 adminUser	房主
 managers	管理员的用户id
 blacklist	黑名单的用户id
 password	房间密码
 ppt	幻灯片图片地址
 programs	录音节目
 subscribedCount	订阅人数
 onlineCount	在线人数
 category	与当前用户的关系: 0 置顶, 1 自己的房间, 其他为普通
 isLiving	正在直播
 isLocked	设置了密码
 isSilent	全员禁言
 isLogoff	房间已被删除
 </p>
 */
public class CXRoom extends CXObject {

    private String _id = "";
    private String code = "";
    private String name = "";
    private String simpleName = "";
    private String avatar = "";
    private String detail = "";
    /**
     * 0 means no type is set; type n reads its label from Constant.Data.ROOM_TYPE_ARR at index
     * n-1.
     */
    private int type = 0;
    /**
     * Only the owner's id; adminUser holds the owner object, and nothing here keeps the two in
     * step.
     */
    private String admin = "";
    private CXUser adminUser = new CXUser();
    /**
     * Both lists hold user ids as strings, not user objects.
     */
    private List<String> managers = new ArrayList<>();
    private List<String> blacklist = new ArrayList<>();
    private String password = "";
    /**
     * Declared as ArrayList, unlike the other list fields, and getPpt hands back this same
     * instance.
     */
    private ArrayList<String> ppt = new ArrayList<>();
    private List<CXProgram> programs = new ArrayList<>();
    /**
     * Counts are stored as received; nothing in this class updates them when users join or
     * subscribe.
     */
    private int subscribedCount = 0;
    private int onlineCount = 0;
    /**
     * Defaults to 2, which falls under the ordinary case because only 0 and 1 have their own
     * meaning.
     */
    private int category = 2;
    private boolean isLiving = false;
    private boolean isLocked = false;
    private boolean isSilent = false;
    /**
     * A deleted room is flagged here instead of being dropped, so a room object can outlive its
     * deletion and callers check isLogoff.
     */
    private boolean isLogoff = false;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimpleName() {
        // A null or empty short name falls back to name; for example, simpleName "" with name
        // "Daily News" gives "Daily News".
        return simpleName == null || simpleName.length() == 0 ? name : simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public CXUser getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(CXUser adminUser) {
        this.adminUser = adminUser;
    }

    public List<String> getManagers() {
        return managers;
    }

    public void setManagers(List<String> managers) {
        this.managers = managers;
    }

    public List<String> getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(List<String> blacklist) {
        this.blacklist = blacklist;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the live list, so changes made by the caller alter this room's slides.
     */
    public ArrayList<String> getPpt() {
        return ppt;
    }

    public void setPpt(ArrayList<String> ppt) {
        this.ppt = ppt;
    }

    public List<CXProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<CXProgram> programs) {
        this.programs = programs;
    }

    public int getSubscribedCount() {
        return subscribedCount;
    }

    public void setSubscribedCount(int subscribedCount) {
        this.subscribedCount = subscribedCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isLiving() {
        return isLiving;
    }

    public void setIsLiving(boolean isLiving) {
        this.isLiving = isLiving;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setIsSilent(boolean isSilent) {
        this.isSilent = isSilent;
    }

    public boolean isLogoff() {
        return isLogoff;
    }

    public void setIsLogoff(boolean isLogoff) {
        this.isLogoff = isLogoff;
    }
}
