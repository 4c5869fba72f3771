package com.telbenix.wec.service.mqtt.client;

import java.util.concurrent.TimeUnit;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.FutureConnection;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

/**
 * <p>
 * A blocking API to a MQTT connection
 * </p>
 *
 */
public class BlockingConnection {

    /**
     * Every call below blocks the caller until the matching operation on the wrapped
     * FutureConnection completes, and rethrows its failure.
     */
    private final FutureConnection next;

    public BlockingConnection(FutureConnection next) {
        this.next = next;
    }

    public boolean isConnected() {
        return next.isConnected();
    }

    public void connect() throws Exception {
        next.connect().await();
    }

    public void disconnect() throws Exception {
        next.disconnect().await();
    }

    public void kill() throws Exception {
        next.kill().await();
    }

    public byte[] subscribe(Topic[] topics) throws Exception {
        return next.subscribe(topics).await();
    }

    public void unsubscribe(String[] topics) throws Exception {
        next.unsubscribe(topics).await();
    }

    public void unsubscribe(UTF8Buffer[] topics) throws Exception {
        next.unsubscribe(topics).await();
    }

    public void publish(UTF8Buffer topic, Buffer payload, QoS qos, boolean retain) throws Exception {
        next.publish(topic, payload, qos, retain).await();
    }
    
    @Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    public void publish(String topic, byte[] payload, QoS qos, boolean retain) throws Exception {
        publish(Buffer.utf8(topic), new Buffer(payload), qos, retain);
    }

    public Message receive() throws Exception {
        return next.receive().await();
    }

    /**
     * <p>
     * Waits up to a specific amount of time for new message to be received on
     * the MQTT connection
     * </p>
     *
     * @param amount
     * @param unit
     * @return The received message or null if a message was not received within
     *         the timeout period.
     * @throws Exception
     */
    public Message receive(long amount, TimeUnit unit) throws Exception {
        // The served library's FutureConnection keeps putBackMessage package-private, so the
        // timed receive (a late message is handed back for the next receive()) runs through the
        // library's own BlockingConnection over the same connection.
        return new org.fusesource.mqtt.client.BlockingConnection(next).receive(amount, unit);
    }

    /**
     * Resumes a suspended connection.
     */
    public void resume() {
        next.resume();
    }

    /**
     * Suspends the connection.
     */
    public void suspend() {
        next.suspend();
    }

}
