package com.telbenix.wec.agora;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记AgoraHandler子类中处理某个MediaMessage的方法, AgoraHandler在运行时通过反射找到它。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MessageHandler {
    /**
     * MediaMessage中的消息id
     */
    int message();
}
