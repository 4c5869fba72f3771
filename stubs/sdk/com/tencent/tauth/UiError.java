package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK (share service): a failed share, as passed to IUiListener.onError.
 */
public class UiError {
}
