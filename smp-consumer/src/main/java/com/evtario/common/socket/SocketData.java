package com.evtario.common.socket;

import java.nio.ByteBuffer;

/**
 * One received datagram: data wraps exactly its bytes.
 */
public class SocketData {

	public ByteBuffer data;

	public SocketData(ByteBuffer data) {
		this.data = data;
	}
}
