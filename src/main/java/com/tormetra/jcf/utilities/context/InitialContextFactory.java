package com.tormetra.jcf.utilities.context;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This provides a single point of access for the <code>InitialContext</code> object. Since the <code>InitialContext</code> reads
 * the environment only once, this will guarantee that all parts of the application use the same environment.
 *
 */
public class InitialContextFactory {

    private static final Logger logger = Logger.getLogger(InitialContextFactory.class.getName());

    /**
     * The lock object for creating and resetting the shared context.
     */
    private static String syncString = "A";

    /**
     * Volatile, so the unlocked null test in getInitialContext sees a fully built context.
     */
    private static volatile InitialContext context = null;

    private InitialContextFactory() {
        // No initialization necessary
    }

    /**
     * This method will provide access to a single instance of <code>InitialContext</code> object use throughout the application.
     * 
     * @return an instance of the <code>InitialContext</code> object
     * 
     * @throws NamingException
     *             thrown by the <code>InitialContext</code> constructor
     */
    public static InitialContext getInitialContext() throws NamingException {
        return getInitialContext(null);
    }

    /**
     * This method will provide access to a single instance of <code>InitialContext</code> object use throughout the application.
     *
     * @param props the initial context parameters 
     * 
     * @return an instance of the <code>InitialContext</code> object
     * 
     * @throws NamingException
     *             thrown by the <code>InitialContext</code> constructor
     */
    public static InitialContext getInitialContext(Properties props) throws NamingException {
        // Double-checked creation. The check is repeated under the lock so that only one context
        // is ever built.
        if (context == null) {
            synchronized (syncString) {
                if (context != null) {
                    return context;
                }
                // A null props only changes logging; a default context is always built first.
                if (props == null) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Get a new initial context with no properties");
                    }
                }
                context = new InitialContext();
                
                if (context == null) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Empty Initial Context was null; Use additional params.");
                    }

                    Properties props2 = new Properties();
                    props.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
                    context = new InitialContext(props2);
                } else if (props != null) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Get a new initial context with user properties");
                    }

                    // With props, the default context built just above is replaced by one built
                    // from props.
                    context = new InitialContext(props);
                }
            }
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("InitialContext already exists, return current.");
   
            }
        }
        // Once a context exists, props passed to later calls are ignored and the cached context is
        // returned.
        return context;
    }

    /**
     * This method will reset the context to null.
     */
    public static void resetInitialContext() {
        synchronized (syncString) {
            if (logger.isLoggable(Level.INFO)) {
                logger.info("Reset the InitialContext to null.");
            }

            // The next call builds a fresh context, which may use different props.
            context = null;
        }
    }
}
