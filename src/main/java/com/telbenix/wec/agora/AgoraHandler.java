package com.telbenix.wec.agora;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.lang.reflect.Method;

/**
 * Receives the engine callbacks that AgoraHandlerMgr posts, on the main thread. Each public method
 * of a subclass annotated with @MessageHandler(message = id) handles the message of that id and
 * gets msg.obj (the callback's Object[] arguments, or null) as its arguments.
 */
public class AgoraHandler extends Handler {

    private SparseArray<Method> mMethods = new SparseArray<Method>();

    public AgoraHandler() {
        super(Looper.getMainLooper());
        for (Method method : getClass().getMethods()) {
            MessageHandler annotation = method.getAnnotation(MessageHandler.class);
            if (annotation != null) {
                mMethods.put(annotation.message(), method);
            }
        }
    }

    boolean canHandleMessage(int what) {
        return mMethods.get(what) != null;
    }

    @Override
    public void handleMessage(Message msg) {
        Method method = mMethods.get(msg.what);
        if (method != null) {
            try {
                method.invoke(this, (Object[]) msg.obj);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
