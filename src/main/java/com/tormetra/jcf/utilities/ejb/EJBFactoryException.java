/*
 * Checked exception EJBFactory uses to wrap naming, reflection and creation failures, with a
 * message, a cause, or both.
 */
package com.tormetra.jcf.utilities.ejb;

public class EJBFactoryException extends Exception {

    public EJBFactoryException(String message) {
        super(message);
    }

    public EJBFactoryException(Throwable cause) {
        super(cause);
    }

    public EJBFactoryException(String message, Throwable cause) {
        super(message, cause);
    }

}
