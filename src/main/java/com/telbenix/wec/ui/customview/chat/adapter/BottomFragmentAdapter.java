/*
 * Serves exactly one page for the chat keyboard's bottom panel, with the fragment type fixed by
 * the layout type given at construction. LAYOUT_TYPE_MORE yields a ChatFunctionFragment given the
 * room and the PPT flag, and any other value yields an EmojiPageFragment. Both receive the
 * listener held when getItem runs, so setOnOperationListener must be called before the pager first
 * asks for the page.
 */
package com.telbenix.wec.ui.customview.chat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.customview.chat.ChatFunctionFragment;
import com.telbenix.wec.ui.customview.chat.OnOperationListener;
import com.telbenix.wec.ui.customview.chat.emoji.EmojiPageFragment;
import com.telbenix.wec.ui.customview.chat.widget.KJChatKeyboard;

import java.util.List;

/**
 * 聊天键盘底部面板的页面：表情模式是一页表情，更多模式是一页功能菜单。
 * 用FragmentStatePagerAdapter，每次切换新建适配器时不会复用上一个模式缓存的Fragment。
 */
public class BottomFragmentAdapter extends FragmentStatePagerAdapter {

    private final int mLayoutType;
    private final boolean mIsShowPpt;
    private final CXRoom mRoom;
    /**
     * Set after construction and read only in getItem.
     */
    private OnOperationListener mListener;

    public BottomFragmentAdapter(FragmentManager fm, int layoutType, boolean isShowPpt, CXRoom room) {
        super(fm);
        mLayoutType = layoutType;
        mIsShowPpt = isShowPpt;
        mRoom = room;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        mListener = listener;
    }

    /**
     * 表情分组数据。只有内置的表情页，faceData没有对应的页面（调用方目前总是传null），只刷新页面。
     */
    public void refresh(List<String> faceData) {
        // Only tells the pager the data changed; the argument is never read.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        if (mLayoutType == KJChatKeyboard.LAYOUT_TYPE_MORE) {
            ChatFunctionFragment fragment = new ChatFunctionFragment();
            fragment.setCxRoom(mRoom);
            fragment.setIsShowPpt(mIsShowPpt);
            fragment.setOnOperationListener(mListener);
            return fragment;
        }
        EmojiPageFragment fragment = new EmojiPageFragment();
        fragment.setOnOperationListener(mListener);
        return fragment;
    }

    @Override
    public int getCount() {
        // Always one page, whatever the mode.
        return 1;
    }
}
