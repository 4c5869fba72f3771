package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK (an update service): a button of the update dialog was pressed.
 */
public interface UmengDialogButtonListener {
    void onClick(int status);
}
