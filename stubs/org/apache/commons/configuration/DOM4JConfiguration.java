package org.apache.commons.configuration;

/**
 * STAND-IN for the DOM4J configuration class of early commons-configuration, which is
 * no longer served. commons-configuration 1.10's XMLConfiguration does the work:
 * loading two files into one object keeps the first file's values first.
 */
public class DOM4JConfiguration extends XMLConfiguration {
}
