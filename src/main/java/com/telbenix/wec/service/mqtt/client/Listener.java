package com.telbenix.wec.service.mqtt.client;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;

/**
 * <p>
 * Asynchronous event listener for connection events.
 * </p>
 *
 */
public interface Listener {

    /**
     * Invoked when a message is received
     *
     * @param body the received message
     */
    public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack);

    /**
     * Invoked when the connection fails
     *
     * @param value the cause of the failure
     */
    public void onFailure(Throwable value);

    /**
     * Invoked when the connection disconnects
     */
    public void onDisconnected();

    /**
     * Invoked when the connection connects
     */
    public void onConnected();

}
