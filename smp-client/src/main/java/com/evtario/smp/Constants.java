package com.evtario.smp;

/**
 * Keys of the space-separated key=value form of EVENT_COUNTER events, and the event codes.
 */
public class Constants {

	public enum Keys { EVENT, TIMEKEY, COUNT }

	public enum Events {
		PASSTHRU_RECEIPT_CONFIRM(101);

		private final int code;

		Events(int code) { this.code = code; }

		public int getCode() { return code; }
	}
}
