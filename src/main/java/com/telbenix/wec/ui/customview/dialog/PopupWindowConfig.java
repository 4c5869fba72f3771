/*
 * Holds the settings MyBottomPopupWindow reads when it builds and shows itself: size, gravity,
 * animation style, item text colour, item background resource, and the focus and outside-touch
 * flags. The short constructor fills in -1 for the animation style and the item selector, black
 * for the text colour, and false for both flags. The setters for width, height, animation style,
 * focusable and outsideTouchable return this so calls can be chained; the other setters return
 * nothing.
 */
package com.telbenix.wec.ui.customview.dialog;

import com.telbenix.wec.R;

/**
 * 底部弹框配置实体
 */
public class PopupWindowConfig {
    private int width;
    private int height;
    /**
     * -1 tells MyBottomPopupWindow to leave the popup's animation unchanged.
     */
    private int animationStyle;
    private boolean focusable;
    private boolean outsideTouchable;
    /**
     * A Gravity constant passed to showAtLocation; only CENTER and BOTTOM also restyle the item
     * container.
     */
    private int gravity;
    private int itemSelector;
    /**
     * A colour resource id, resolved through getResources().getColor, not a colour value.
     */
    private int itemTextColor;

    public PopupWindowConfig(int width, int height, int gravity) {
        // The argument order differs from the field order: the first -1 is animationStyle,
        // R.color.black is the text colour, and the second -1 is the item selector.
        this(width, height, gravity, -1, R.color.black, -1, false, false);
    }

    public PopupWindowConfig(int width, int height, int gravity, int animationStyle,int itemTextColor, int itemSelector, boolean focusable, boolean outsideTouchable) {
        this.width = width;
        this.height = height;
        this.animationStyle = animationStyle;
        this.focusable = focusable;
        this.outsideTouchable = outsideTouchable;
        this.gravity = gravity;
        this.itemSelector = itemSelector;
        this.itemTextColor = itemTextColor;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public PopupWindowConfig setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public PopupWindowConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public PopupWindowConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public PopupWindowConfig setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    public PopupWindowConfig setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getItemSelector() {
        return itemSelector;
    }

    public void setItemSelector(int itemSelector) {
        this.itemSelector = itemSelector;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

}
