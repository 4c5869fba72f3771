/*
 * Async task callback: success carries no data, failure carries an error value of type T.
 */
package com.telbenix.wec.listener;

/**
 * 这一般在异步任务的时候 进行回调
 */
public interface TaskListener<T>{
    void onTaskSuccess();

    void onTaskFailed(T error);
}
