/*
 * Callback reporting that an operation ended and whether it succeeded.
 */
package com.telbenix.wec.listener;

/**
 * 操作执行完成之后的回调
 */
public interface FinishListener {
    void onFinished(boolean success);
}
