package com.telbenix.wec.ui.customview.chat.bean;

/**
 * 表情包中的一个表情 (OnOperationListener.selectedFace 的参数)
 */
public class Faceicon {
}
