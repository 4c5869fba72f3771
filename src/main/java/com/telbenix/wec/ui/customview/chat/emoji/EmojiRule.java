/*
 * Lazily creates one shared instance that turns an emoji string into a square bitmap drawable
 * drawn with the system font. It also tests whether a string is exactly one supplementary
 * character.
 */
package com.telbenix.wec.ui.customview.chat.emoji;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telbenix.wec.app.App;

/**
 * 表情规则：表情在文本中保持原始的 Unicode 字符 (0xFFFF 之上，占一对代理字符)，
 * 面板上显示的图片由系统字体画出该字符得到。
 */
public class EmojiRule {

    private static EmojiRule sInstance;

    public static EmojiRule getInstance() {
        if (sInstance == null) {
            sInstance = new EmojiRule();
        }
        return sInstance;
    }

    public Drawable getEmojiDrawable(String emoji) {
        Resources res = App.getInstance().getResources();
        // 32dp square; at density 2 this is 64px with 51.2px text.
        int size = (int) (32 * res.getDisplayMetrics().density);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // ascent is negative and descent positive, so subtracting their average from the centre
        // puts the glyph's vertical middle at the bitmap's centre.
        new Canvas(bitmap).drawText(emoji, size / 2f, size / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * 两个字符是否正好是一个表情
     */
    public boolean hasEmoji(String str) {
        // True only for a lone surrogate pair: a single BMP symbol (length 1) or an emoji followed
        // by a variation selector (length 3) gives false.
        return str.length() == 2 && Character.isSurrogatePair(str.charAt(0), str.charAt(1));
    }
}
