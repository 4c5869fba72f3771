package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (share service): what a Weibo message carries.
 */
public abstract class BaseMediaObject {
}
