package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

/**
 * STAND-IN for WebSphere's StaleConnectionException, which the application server
 * throws when a pooled connection is no longer usable. No served package holds it;
 * outside WebSphere it is never thrown, and the DAOs' retry paths catch it as here.
 */
public class StaleConnectionException extends SQLException {
}
