/*
 * Holds a custom event's data in package-private fields that classes of this package fill
 * directly.
 */
package com.tencent.stat.event;

import java.util.Properties;

/**
 * What a custom event carries: its key ("ei"), and its arguments ("ar") or properties ("kv").
 */
public class CustomEventProps {
	String eventKey;
	Properties properties;
	String[] arguments;
}
