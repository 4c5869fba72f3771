package com.telbenix.wec.service.mqtt.client;

import org.fusesource.mqtt.codec.MQTTFrame;

/**
 * <p>
 * Used by the client to log debugging related events and for
 * tracing messages passing over the connection.
 * </p>
 *
 */
public class Tracer {


    /**
     * Every hook here is a no-op. Subclass and override to capture debug text or the frames sent
     * and received.
     */
    public void debug(final String message, final Object... args) {
    }

    /**
     * Invoked each time a message is sent to the server
     */
    public void onSend(MQTTFrame frame) {
    }

    /**
     * Invoked each time a message is received from the server
     */
    public void onReceive(MQTTFrame frame) {
    }

}
