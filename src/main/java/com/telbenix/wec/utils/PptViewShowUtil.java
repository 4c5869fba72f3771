/*
 * Sets the height of the blackboard container that holds the PPT pager, switching between PPT_SHOW
 * and zero, and stores a per-room show preference in ACache. pptViewControl decides from the
 * pager's slide count, the requested state and three static flags. Callers set two of the flags,
 * upload and keyboard, through the setters, and the method itself keeps isShowing. The flags are
 * static, so every screen and room in the process shares them.
 */
package com.telbenix.wec.utils;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.customview.PPTViewPager;

/**
 * 显示pptViewPager帮助类
 */
public class PptViewShowUtil {
	
    /**
     * Passed straight to AQuery's height() as the expanded height, and PPT_HIDE as the collapsed
     * one.
     */
    public static final int PPT_SHOW = 200;
    public static final int PPT_HIDE = 0 ;

    /* 记录当前PPT的显示状态 */
    private static boolean isShowing = false;
    private static boolean isUploading = false;
    private static boolean isKeyBoardShowing  = false ;
    /**
     * 显示或者隐藏 pptViewPage。同时会判断ppt列表。 当前没有ppt并且没有上传，默认都隐藏
     * @param aq
     * @param switchDefault 是否显示
     */
    public static  void pptViewControl(AQuery aq, boolean switchDefault) {
        // The cast requires chat_vp_ppt to be a PPTViewPager, or it throws ClassCastException.
        PPTViewPager pptView = (PPTViewPager) aq.id(R.id.chat_vp_ppt).getView();

        /* 如果当前没有PPT, 那么就隐藏 */
        if (pptView.getPptCount() == 0 && ! isUploading) {
        	LogUtils.i("ppt数量为0， 不显示ppt , 且不显示ppt隐藏与显示按钮");
            aq.id(R.id.chat_rl_blackboard).height(PPT_HIDE);
            if(!switchDefault && isShowing) 
            	LogUtils.i("因为没有ppt了 ，隐藏ppt ，没有动画 !");
            
            isShowing = false ;
        } else if ((switchDefault && !isShowing && !isKeyBoardShowing)|| (switchDefault && isUploading)) {/* 如果正在上传ppt */
            // Reached when showing is asked for and either the pager is hidden with the keyboard
            // down, or an upload is running. An upload skips the keyboard check and re-applies the
            // height even when already shown. A show request while already showing, with no
            // upload, changes nothing.
            aq.id(R.id.chat_rl_blackboard).height(PPT_SHOW);
            isShowing = true;
        } else if (!switchDefault && isShowing) {
            aq.id(R.id.chat_rl_blackboard).height(PPT_HIDE);
            isShowing = false ;
        } else if (!switchDefault) {
            // A hide request while the flag is already false still forces height zero, so the view
            // matches the flag.
            aq.id(R.id.chat_rl_blackboard).height(PPT_HIDE);
        }
    }

    /**
     * 切换房间PPT的显示或隐藏策略
     */
    public static void toggle(String roomId) {
        boolean isShow = getShow(roomId);

        if(isShow){
            // Flips the stored value. Because getShow reads a missing entry as true, the first
            // toggle for a new room stores "false".
            ACache.getInstance().put(roomId, "false");
        }
        else{
            ACache.getInstance().put(roomId, "true");
        }
    }

    /**
     * 获取房间PPT的显示或隐藏策略
     */
    public static boolean getShow(String roomId){
        String isShowString = ACache.getInstance().getAsString(roomId);
        boolean isShow ;
        // A missing or empty entry or "true" gives true. Any other string, such as "no", gives
        // false.
        if(isShowString == null || isShowString.length() == 0 ||  isShowString.equals("true")){
            isShow = true;
        }
        else{
            isShow = false;
        }
        return isShow;
    }

    /**
     * 获取PPT显示或隐藏的状态
     */
    public static boolean getNowShow() {
        // Reflects the last pptViewControl outcome, not the stored per-room preference.
        return isShowing;
    }



    public static boolean isKeyBoardShowing(){
    	return isKeyBoardShowing ;
    }
    
    public static void setIsKeyBoardShowing(boolean isKeyBoardShowing){
    	PptViewShowUtil.isKeyBoardShowing = isKeyBoardShowing ;
    }


    public static boolean isUploading() {
        return isUploading;
    }

    public static void setIsUploading(boolean isUploading) {
        PptViewShowUtil.isUploading = isUploading;
    }

}
