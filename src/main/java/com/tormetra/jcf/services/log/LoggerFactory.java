/*
 * Declares a public class with no fields or methods.
 */
package com.tormetra.jcf.services.log;

public class LoggerFactory {

}
