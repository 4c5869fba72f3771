/*
 * Callback for updating an object: success, or failure with code and message; start and finish
 * hooks are optional.
 */
package com.telbenix.wec.listener;

/**
 * 对象更新结果的回调
 */
public abstract class CXObjUpdateListener{

    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);

    public void onStart(){};

    public void onFinish(){};
}
