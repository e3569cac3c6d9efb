package com.evtario.common.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Receives the datagrams of every channel added to it on one thread, and hands them out in the
 * order they came through read().
 */
public class UDPConnectionManager {

	private static final Logger log = Logger.getLogger(UDPConnectionManager.class);

	private final Selector selector;

	private final BlockingQueue<SocketData> received = new LinkedBlockingQueue<SocketData>();

	public UDPConnectionManager() throws IOException {
		selector = Selector.open();
	}

	/**
	 * Binds a channel to the address; its datagrams are received once start() has been called.
	 */
	public DatagramChannel addListener(InetSocketAddress address) throws IOException {
		DatagramChannel channel = DatagramChannel.open();
		channel.bind(address);
		channel.configureBlocking(false);
		channel.register(selector, SelectionKey.OP_READ);
		return channel;
	}

	public void start() {
		Thread receiver = new Thread(this::receive, "UDPConnectionManager");
		receiver.setDaemon(true);
		receiver.start();
	}

	private void receive() {
		ByteBuffer buffer = ByteBuffer.allocate(65535);
		try {
			while (true) {
				selector.select();
				for (SelectionKey key : selector.selectedKeys()) {
					buffer.clear();
					if (((DatagramChannel) key.channel()).receive(buffer) != null) {
						received.add(new SocketData(ByteBuffer.wrap(Arrays.copyOf(buffer.array(), buffer.position()))));
					}
				}
				selector.selectedKeys().clear();
			}
		} catch (IOException e) {
			log.error("UDP receiving stopped", e);
		}
	}

	/**
	 * Blocks until the next datagram has been received.
	 */
	public SocketData read() throws InterruptedException {
		return received.take();
	}
}
