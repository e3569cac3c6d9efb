/*
 * Each datagram bound for the port goes from UDPConnectionManager's thread to this class's
 * receiver thread, which queues it as { length, text }. The worker threads take from that shared
 * queue and call processMessage. An exception there is logged and the worker moves on to the next
 * message. All threads are daemons, so they do not keep the JVM alive.
 */
package com.evtario.AlertsModule.consumers;

import com.evtario.common.socket.SocketData;
import com.evtario.common.socket.UDPConnectionManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Receives the datagrams sent to a UDP port and has worker threads hand each one to
 * processMessage, as { length as a Long, text }.
 */
public abstract class UDPConsumerBase {

	private static final Logger log = Logger.getLogger(UDPConsumerBase.class);

	/** The messages received and not yet taken by a worker. */
	public static class MessageQueue extends LinkedBlockingQueue<Object[]> {
		public int getSize() {
			return size();
		}
	}

	protected final MessageQueue messageQueue = new MessageQueue();

	private final UDPConnectionManager connectionManager = new UDPConnectionManager();

	public UDPConsumerBase(int port, Integer bufferSize, int threads) throws IOException {
		// The buffer size is unboxed, so a null bufferSize throws NullPointerException before
		// anything starts.
		connectionManager.addListener(new InetSocketAddress(port)).socket().setReceiveBufferSize(bufferSize);
		connectionManager.start();
		startThread("receiver", this::receive);
		// With more than one worker, messages may be processed out of the order they arrived.
		for (int n = 0; n < threads; n++) {
			startThread("worker-" + n, this::work);
		}
	}

	protected abstract void processMessage(Object[] obj) throws Exception;

	private void startThread(String name, Runnable task) {
		Thread thread = new Thread(task, getClass().getSimpleName() + "-" + name);
		thread.setDaemon(true);
		thread.start();
	}

	private void receive() {
		try {
			while (true) {
				SocketData sd = connectionManager.read();
				byte[] b = sd.data.array();
				// SocketData wraps exactly the datagram's bytes, so the array length is the
				// message length. The text is decoded with the platform's default charset.
				messageQueue.put(new Object[] { Long.valueOf(b.length), new String(b) });
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private void work() {
		while (true) {
			try {
				processMessage(messageQueue.take());
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				log.error("Error processing message", e);
			}
		}
	}
}
