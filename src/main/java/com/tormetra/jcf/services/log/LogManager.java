package com.tormetra.jcf.services.log;

import java.util.logging.Logger;

/** This class gives you access to three different types of loggers.  You can grab
 *  a general purpose logger via any of the getLogger variants.  A trace logger and
 *  an audit logger are also available.
 */
public class LogManager {

	/**
	 * The prefixes make trace and audit loggers children of the "trace" and "audit" loggers.
	 * Levels and handlers can then be set for a whole group on those parents.
	 */
	private static final String AUDIT_PREFIX = "audit";
	private static final String TRACE_PREFIX = "trace";

	/**
	 * Only static methods; not instantiable.
	 */
	private LogManager() {
	}

	/** Retrieves a java.util.logging.Logger.
	 *  PARAMETERS:
	 *  arg1  -  the name to be associated with the retrieved java.util.logging.Logger
	 */
	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	/** Retrieves a java.util.logging.Logger.
	 *  PARAMETERS:
	 *  arg1  -  the Class (the fully qualified name of the Class) to be associated with the retrieved java.util.logging.Logger
	 */
	public static Logger getLogger(Class clazz) {
		return getLogger(clazz.getName());
	}

	/** Retrieves a java.util.logging.Logger for use in generating trace messages.
	 *  PARAMETERS:
	 *  arg1  -  the String name to be associated with the retrieved java.util.logging.Logger
	 *  (The logger name will be prepended with the string "trace.").
	 */
	public static Logger getTraceLogger(String name) {
		// For example, com.x.Foo gives the logger trace.com.x.Foo.
		return getLogger(TRACE_PREFIX + "." + name);
	}

	/** Retrieves java.util.logging.Logger for use in generating trace messages.
	 *  PARAMETERS:
	 *  arg1 - the Class (I.e. the fully qualified name of the Class will be the name of
	 *  the logger) to be associated with the retrieved java.util.logging.Logger
	 */
	public static Logger getTraceLogger(Class clazz) {
		return getTraceLogger(clazz.getName());
	}

	/** Retrieves a java.util.logging.Logger for use in generating audit messages.
	 *  PARAMETERS:
	 *  arg1 - the String name to be associated with the retrieved java.util.logging.Logger
	 *  (The logger name will be prepended with the string "audit.").
	 */
	public static Logger getAuditLogger(String name) {
		// For example, com.x.Foo gives the logger audit.com.x.Foo.
		return getLogger(AUDIT_PREFIX + "." + name);
	}

	/** Retrieves a java.util.logging.Logger for use in generating audit messages.
	 *  PARAMETERS:
	 *  arg1 - the Class (I.e. the fully qualified name of the Class will be the name of
	 *  the logger) to be associated with the retrieved java.util.logging.Logger
	 */
	public static Logger getAuditLogger(Class clazz) {
		return getAuditLogger(clazz.getName());
	}

}
