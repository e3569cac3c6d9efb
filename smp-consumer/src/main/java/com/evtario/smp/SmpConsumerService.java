package com.evtario.smp;

import com.evtario.AlertsModule.util.SettingsClient;

/**
 * Starts the SMP consumer service: it receives SMP datagrams on smpListenPort and stores them
 * until the process is stopped.
 */
public class SmpConsumerService {

	public static void main(String[] args) throws Exception {
		new SmpUDPConsumer(new SettingsClient(), SettingsClient.smpRcvBufferSize);
		Thread.currentThread().join();
	}
}
