/*
 * Stand-in for the host platform's audit log, which the platform serves and no registry does.
 */
package com.dassault_systemes.i3dx.log;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes audit events to the log.
 */
public class I3DXAuditLog {

	private static final Logger LOGGER = LoggerFactory.getLogger("I3DXAuditLog");

	/**
	 * @param event
	 *        Name of the event
	 * @param fields
	 *        The event's fields, by name
	 */
	public static void logEvent(String event, Map<String, ?> fields) {
		LOGGER.info("Audit event {} {}", event, fields);
	}
}
