/*
 * Enumerates the event kinds with fixed codes 1 to 8; getValue gives that code, not the ordinal.
 */
package com.tencent.stat.event;

/**
 * Kinds of statistics events; the int value is sent as "et".
 */
public enum EventType {
	PAGE_VIEW(1),
	SESSION_ENV(2),
	ERROR(3),
	CUSTOM(4),
	ADDITION(5),
	MONITOR_STAT(6),
	MTA_GAME_USER(7),
	NETWORK_MONITOR(8);

	private final int value;

	EventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
