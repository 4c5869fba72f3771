/*
 * Shows each Drawable of an emoji grid in the chat_item_emoji layout. KJAdapter takes the list and
 * row layout and calls convert for each cell, which only sets the image; the scrolling flag is
 * ignored, so images are bound even mid-scroll.
 */
package com.telbenix.wec.ui.customview.chat.adapter;

import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.telbenix.wec.R;
import com.telbenix.wec.request.kjFrame.widget.AdapterHolder;
import com.telbenix.wec.request.kjFrame.widget.KJAdapter;

import java.util.Collection;

/**
 * @Description:表情适配器
 */

public class EmojiAdapter extends KJAdapter<Drawable> {

    public EmojiAdapter(AbsListView view, Collection<Drawable> mDatas) {
        super(view, mDatas, R.layout.chat_item_emoji);
    }

    @Override
    public void convert(AdapterHolder adapterHolder, Drawable item, boolean isScrolling) {
        ImageView itemEmoji = adapterHolder.getView(R.id.itemEmoji);
        itemEmoji.setImageDrawable(item);
    }

}
