/*
 * Immutable EventBus payload: an int type that receivers switch on, plus up to three untyped
 * arguments filled in order by the chained constructors; unset arguments stay null.
 */
package com.telbenix.wec.ui.event;

/**
 * EventBus 事件: type 区分事件, arg0..arg2 为参数
 */
public class BaseEvent {

    /**
     * Receivers compare it with fixed numbers; for example, TabMeFgm handles 9.
     */
    private int type;
    private Object arg0;
    private Object arg1;
    private Object arg2;

    public BaseEvent(int type) {
        this.type = type;
    }

    public BaseEvent(int type, Object arg0) {
        this(type);
        this.arg0 = arg0;
    }

    public BaseEvent(int type, Object arg0, Object arg1) {
        this(type, arg0);
        this.arg1 = arg1;
    }

    public BaseEvent(int type, Object arg0, Object arg1, Object arg2) {
        this(type, arg0, arg1);
        this.arg2 = arg2;
    }

    public int getType() {
        return type;
    }

    public Object getArg0() {
        return arg0;
    }

    public Object getArg1() {
        return arg1;
    }

    public Object getArg2() {
        return arg2;
    }
}
