/*
 * Callbacks that the chat input panel sends to its host: sending text, choosing an emoji or face,
 * choosing a menu function, deleting in the emoji window and finishing an audio recording.
 */
package com.telbenix.wec.ui.customview.chat;

import com.telbenix.wec.ui.customview.chat.bean.Faceicon;

/**
 * 点击事件的监听器
 *
 */
public interface OnOperationListener {
    void send(String content);

    void selectedEmoji(String str);

    void selectedFace(Faceicon faceicon);

    /**
     * ChatFunctionFragment passes one of its BUTTON_* codes here.
     */
    void selectedFunction(int index);

    void deleteInEmojiWindow();


    void onRecordComplete(String filePath, int audioLen);

}
