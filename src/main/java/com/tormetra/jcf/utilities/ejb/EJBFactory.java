/*
 * Looks up and caches EJB home interfaces from JNDI and creates bean instances from them by
 * calling each home's no-argument create method through reflection. A single shared factory is
 * built lazily by getInstance, which makes init create the InitialContext once; the context and
 * both caches are static and shared by every caller. Remote homes are narrowed with
 * PortableRemoteObject and kept in homeCache, while local homes are cast directly and kept in
 * localHomeCache. All failures are logged at SEVERE and rethrown as EJBFactoryException, and reset
 * discards the instance, context and caches so the next getInstance starts over.
 */
package com.tormetra.jcf.utilities.ejb;

import com.tormetra.jcf.utilities.context.InitialContextFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EJBFactory {

    /**
     * Volatile so that a thread seeing a non-null instance also sees the context written before it
     * in init.
     */
    private static volatile EJBFactory instance = null;

    /**
     * Set only in init and cleared in reset; every lookup on a cache miss goes through it.
     */
    private static InitialContext context = null;

    /**
     * Keyed by JNDI name alone, so the narrow class used on the first lookup of a name decides
     * what later callers get for that name.
     */
    private static Map homeCache = Collections.synchronizedMap(new HashMap());

    private static Map localHomeCache = Collections.synchronizedMap(new HashMap());

    private static final Logger log = Logger
            .getLogger(EJBFactory.class.getName());

    private EJBFactory() {
    }

    public static EJBFactory getInstance() throws EJBFactoryException {

        // Unsynchronized fast path; only a null instance enters the synchronized init, which
        // checks again.
        if (instance == null) {
            try {
                // Initialize the instance.
                init();
            } catch (EJBFactoryException fe) {

                log.log(Level.SEVERE, "Unable to create factory instance.", fe);

                throw new EJBFactoryException("Unable to create factory instance.", fe);
            }
        }

        return (instance);

    }

    private static synchronized void init() throws EJBFactoryException {

        // Second check inside the lock stops two threads that both saw null from building two
        // contexts.
        if (instance == null) {

            try {

                if (log.isLoggable(Level.INFO)) {
                    log.info("EJBFactory is initializing.");
                }

                // The context is assigned before instance so that no caller can obtain the factory
                // while the context is still null.
                context = InitialContextFactory.getInitialContext();

                instance = new EJBFactory();

            } catch (NamingException ne) {

                log.log(Level.SEVERE, "Unable to create initial context.", ne);

                throw new EJBFactoryException(
                        "Unable to create initial context.", ne);
            } catch (Exception e) {

                log.log(Level.SEVERE, "Unable to create initial context.", e);

                // Non-naming failures get a different message from the one logged just above.
                throw new EJBFactoryException(
                        "Unknown error during init.", e);
            }

        }
    }

    public EJBHome getHomeInterface(String jndiName) throws EJBFactoryException {
        return getHomeInterface(jndiName, context, EJBHome.class);
    }

    public EJBHome getHomeInterface(String jndiName, Class narrowClass) throws EJBFactoryException {
        return getHomeInterface(jndiName, context, narrowClass);
    }

    /**
     * Returns the cached home when present; otherwise looks it up, narrows it to narrowClass and
     * caches it. Two threads missing at the same time may both look up, and the later put replaces
     * the earlier entry.
     */
    private EJBHome getHomeInterface(String jndiName, Context context, Class narrowClass)
            throws EJBFactoryException {

        EJBHome home = null;

        try {

            if (log.isLoggable(Level.FINEST)) {
                log.finest("Attempting to get home interface for " + jndiName);
            }

            // Check to see if the home interface has been cached.
            home = (EJBHome) homeCache.get(jndiName);

            if (home == null) {

                if (log.isLoggable(Level.FINE)) {
                    log.fine(jndiName + " home was not in cache.");
                }

                // Narrowing is needed for remote homes obtained over RMI-IIOP; a result that is
                // not an EJBHome fails the cast and is reported by the general catch below.
                home = (EJBHome) PortableRemoteObject.narrow(context.lookup(jndiName),
                        narrowClass);

                homeCache.put(jndiName, home);

            }

            return (home);
        } catch (NamingException ne) {

            log.log(Level.SEVERE, "Unable to find name for Home:" + jndiName, ne);

            throw new EJBFactoryException("Unable to find name for Home:" + jndiName, ne);

        } catch (Exception e) {
            log.log(Level.SEVERE, "Unknown Error in getHomeInterface:" + jndiName, e);
            throw new EJBFactoryException("Unknown Error in getHomeInterface:" + jndiName, e);
        }

    }

    public EJBObject createBean(String jndiName)
            throws EJBFactoryException {


        EJBHome home = getHomeInterface(jndiName);

        return createBean(home);

    }

    public EJBObject createBean(String jndiName, Class narrowClass)
            throws EJBFactoryException {


        EJBHome home = getHomeInterface(jndiName, narrowClass);

        return createBean(home);

    }

    /**
     * getDeclaredMethod only finds a create with no parameters declared on the home's own runtime
     * class, not one inherited from a superclass.
     */
    private EJBObject createBean(EJBHome homeInterface)
            throws EJBFactoryException {

        EJBObject bean = null;

        try {

            Class beanClass = homeInterface.getClass();

            if (log.isLoggable(Level.FINE)) {
                log.fine("Attempting to create bean "
                        + beanClass.getName());
            }

            Method createMethod = beanClass.getDeclaredMethod("create");

            // An exception thrown by create itself arrives wrapped in InvocationTargetException
            // and is rewrapped, so the bean's own error is the cause's cause.
            bean = (EJBObject) createMethod.invoke(homeInterface);

            return (bean);

        } catch (InvocationTargetException ite) {

            log.log(Level.SEVERE, "Create method threw an exception.", ite);

            throw new EJBFactoryException("Create method threw an exception.", ite);

        } catch (IllegalAccessException iae) {

            log.log(Level.SEVERE, "Create method was not accessable.", iae);

            throw new EJBFactoryException("Create method was not accessable.", iae);

        } catch (NoSuchMethodException nsme) {
            log.log(Level.SEVERE, "Create method did not exist.", nsme);
            throw new EJBFactoryException("Create method did not exist.", nsme);

        } catch (Exception e) {
            // Also covers the cast to EJBObject failing when create returns another type.
            log.log(Level.SEVERE, "Unknown error during create bean.", e);
            throw new EJBFactoryException("Unknown error during create bean.", e);
        }
    }

    public EJBLocalHome getLocalHomeInterface(String jndiName) throws EJBFactoryException {
        return getLocalHomeInterface(jndiName, context, EJBLocalHome.class);
    }

    public EJBLocalHome getLocalHomeInterface(String jndiName, Class narrowClass) throws EJBFactoryException {
        return getLocalHomeInterface(jndiName, context, narrowClass);
    }

    /**
     * Same caching scheme as the remote version, but local homes need no narrowing and are cast
     * directly.
     */
    private EJBLocalHome getLocalHomeInterface(String jndiName, Context context, Class narrowClass)
            throws EJBFactoryException {

        EJBLocalHome home = null;

        try {

            if (log.isLoggable(Level.FINEST)) {
                log.finest("Attempting to get local home interface for "
                        + jndiName + ".");
            }

            // Check to see if the home interface has been cached.
            home = (EJBLocalHome) localHomeCache.get(jndiName);

            if (home == null) {

                if (log.isLoggable(Level.FINE)) {
                    log.fine(jndiName + " LocalHome was not in cache.");
                }

                home = (EJBLocalHome) context.lookup(jndiName);

                // Local and remote homes are cached separately, so the same JNDI name can appear
                // in both caches.
                localHomeCache.put(jndiName, home);

            }

            return (home);
        } catch (NamingException ne) {

            log.log(Level.SEVERE,
                    "Unable to find name for local home:" + jndiName, ne);

            throw new EJBFactoryException(
                    "Unable to find name for local home:" + jndiName, ne);

        } catch (Exception e) {

            log.log(Level.SEVERE, "Unknown Error in getLocalHomeInterface:"
                    + jndiName, e);

            throw new EJBFactoryException("Unknown Error in getLocalHomeInterface:"
                    + jndiName, e);
        }

    }

    public EJBLocalObject createLocalBean(String jndiName)
            throws EJBFactoryException {


        EJBLocalHome home = getLocalHomeInterface(jndiName);

        return createLocalBean(home);

    }

    public EJBLocalObject createLocalBean(String jndiName, Class narrowClass)
            throws EJBFactoryException {


        EJBLocalHome home = getLocalHomeInterface(jndiName, narrowClass);

        return createLocalBean(home);

    }

    /**
     * Mirrors createBean for local homes, with the same reflective no-argument create lookup and
     * the same error mapping.
     */
    private EJBLocalObject createLocalBean(EJBLocalHome localHomeInterface)
            throws EJBFactoryException {

        EJBLocalObject bean = null;

        try {

            Class beanClass = localHomeInterface.getClass();

            if (log.isLoggable(Level.FINE)) {
                log.fine("Attempting to create local bean "
                        + beanClass.getName());
            }

            Method createMethod = beanClass.getDeclaredMethod("create");

            // A result that is not an EJBLocalObject raises ClassCastException, reported as an
            // unknown error.
            bean = (EJBLocalObject) createMethod.invoke(localHomeInterface);

            return (bean);

        } catch (InvocationTargetException ite) {
            log.log(Level.SEVERE, "Create method threw an exception.", ite);
            throw new EJBFactoryException("Create method threw an exception.",
                    ite);

        } catch (IllegalAccessException iae) {
            log.log(Level.SEVERE, "Create method was not accessable.", iae);
            throw new EJBFactoryException("Create method was not accessable.",
                    iae);

        } catch (NoSuchMethodException nsme) {
            log.log(Level.SEVERE, "Create method did not exist.", nsme);
            throw new EJBFactoryException("Create method did not exist.", nsme);

        } catch (Exception e) {
            log.log(Level.SEVERE, "Unknown error during create bean.", e);
            throw new EJBFactoryException("Unknown error during create bean.", e);
        }

    }


    /**
     * Not synchronized with init. After a reset, callers should obtain the factory again through
     * getInstance so init recreates the context before any cache miss needs it.
     */
    public static void reset() {

        if (log.isLoggable(Level.FINE)) {
            log
                    .fine("Resetting the EJBFactory member variables (instance, context, homeCache, localHomeCache).");
        }

        instance = null;
        context = null;
        // Fresh maps are assigned rather than cleared, so any caller still iterating the old maps
        // is unaffected.
        homeCache = Collections.synchronizedMap(new HashMap());
        localHomeCache = Collections.synchronizedMap(new HashMap());

    }

    public String toString() {

        StringBuffer sb = new StringBuffer();

        // Each cached entry is written as name = home - followed by a newline; an empty or null
        // cache writes a single placeholder line instead.
        if (homeCache != null
                && homeCache.size() != 0) {
            sb.append("Cached Home Interfaces:\n\r");
            Iterator iter = homeCache.keySet().iterator();
            while (iter.hasNext()) {
                String element = (String) iter.next();
                sb.append(element).append(" = ").append(
                        homeCache.get(element).toString()).append(" - ")
                        .append("\n");
            }
        }
        else {
            sb.append(" - No Home interfaces in cache\n");
        }


        if (localHomeCache != null
                && localHomeCache.size() != 0) {
            sb.append("Cached Local Home Interfaces:\n\r");
            Iterator iter = localHomeCache.keySet().iterator();
            while (iter.hasNext()) {
                String element = (String) iter.next();
                sb.append(element).append(" = ").append(
                        localHomeCache.get(element).toString()).append(" - ")
                        .append("\n");
            }
        }
        else {
            sb.append(" - No Local Home interfaces in cache\n");
        }

        return (sb.toString());

    }
}
