package com.telbenix.wec.service.mqtt.client;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;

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

    public void publish(UTF8Buffer topic, Buffer payload, QoS qoS, boolean retain) throws Exception {
        next.publish(topic, payload, qoS, retain).await();
    }
    
    @Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    public void publish(String topic, byte[] payload, QoS qoS, boolean retain) throws Exception {
        publish(Buffer.utf8(topic), new Buffer(payload), qoS, retain);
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
        // The receive is requested before waiting, so on timeout this same future is still pending
        // and gets handled below.
        final Future<Message> receive = next.receive();
        try {
            return receive.await(amount, unit);
        } catch (TimeoutException e) {
            // The timed-out receive is not cancelled. If a message arrives later, it is handed
            // back to the connection so a later receive() can return it. A failure is ignored.
            receive.then(new Callback<Message>() {
                public void onSuccess(Message value) {
                    next.putBackMessage(value);
                }

                public void onFailure(Throwable value) {
                }
            });
            // Returning null means only that nothing arrived within the wait. It does not mean the
            // connection has closed.
            return null;
        }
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
