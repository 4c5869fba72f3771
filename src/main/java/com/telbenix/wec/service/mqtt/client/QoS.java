package com.telbenix.wec.service.mqtt.client;

/**
 * <p>The quality of service to use for message delivery</p>
 */
public enum QoS {
    /**
     * A fire and forget delivery.  The message might not be delivered
     */
    AT_MOST_ONCE,
    /**
     * The message is delivered at least once to the recipient.
     */
    AT_LEAST_ONCE,
    /**
     * The message is delivered exactly once to the recipient.
     */
    EXACTLY_ONCE
}
