package com.telbenix.wec.service.mqtt.client;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * A Future is used to track the status of an un-completed operation.
 * </p>
 *
 */
public interface Future<T> {

    /**
     * Waits until the operation is done returns the value.
     */
    public T await() throws Exception;

    /**
     * Waits for the operation to complete but only up to the specified amount
     * of time.
     */
    public T await(long amount, TimeUnit unit) throws Exception;

    /**
     * Registers a callback to be invoked when the operation is done
     * @param callback
     */
    public void then(Callback<T> callback);
}
