package com.telbenix.wec.service.mqtt.client;

/**
 * <p>
 * Callback interface to respond to asynchronous operations.
 * </p>
 *
 */
public interface Callback<T> {

    /**
     * A callback invoked when a result has been received.
     */
    public void onSuccess(T value);

    /**
     * A callback invoked on failure
     */
    public void onFailure(Throwable value);
}
