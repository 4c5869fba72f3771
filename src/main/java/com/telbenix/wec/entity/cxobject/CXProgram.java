/*
 * Plain data object for a recorded audio program. Fields start as empty strings, zero or false, so
 * a field that was never set reads as empty rather than null.
 */
package com.telbenix.wec.entity.cxobject;

/**
 * 录音节目
 <p>
 @字段名 描述
 _id
 name	节目名
 url	音频地址
 length	时长(秒)
 playedNumber	播放次数
 createDate	创建日期(显示用)
 isPublished	是否已发布
 </p>
 */
public class CXProgram extends CXObject {

    private String _id = "";
    private String name = "";
    private String url = "";
    private int length = 0;
    /**
     * Starts at 0 and changes only through setPlayedNumber; the class never increments it itself.
     */
    private int playedNumber = 0;
    /**
     * Kept as a ready-made display string, so no date parsing happens here.
     */
    private String createDate = "";
    private boolean isPublished = false;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPlayedNumber() {
        return playedNumber;
    }

    public void setPlayedNumber(int playedNumber) {
        this.playedNumber = playedNumber;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean isPublished() {
        return isPublished;
    }

    /**
     * Follows the setIsX naming that the other boolean setters in these entities use.
     */
    public void setIsPublished(boolean isPublished) {
        this.isPublished = isPublished;
    }
}
