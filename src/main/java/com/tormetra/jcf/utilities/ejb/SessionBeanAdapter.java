package com.tormetra.jcf.utilities.ejb;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Base for session beans. The lifecycle callbacks only log, and the container-supplied
 * SessionContext is kept for the caller helpers below.
 */
public class SessionBeanAdapter implements SessionBean {

    private static final Logger log = Logger
            .getLogger(SessionBeanAdapter.class.getName());


    /**
     * Null until the container calls setSessionContext. Calling getUserName or isUserInRole before
     * then throws NullPointerException.
     */
    protected SessionContext sessionCtx = null;


    /**
     * Default Constructor.
     *
     */
    public SessionBeanAdapter() {}

    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {

        if (log.isLoggable(Level.INFO)) {
            log.info("ejbActivate called for "
                    + this.getClass().getName());
        }

    }

    /**
     * Logs the creation of the bean.
     */
    public void ejbCreate() throws EJBException, CreateException {

        if (log.isLoggable(Level.INFO)) {
            log.info("ejbCreate called for "
                    + this.getClass().getName());
        }

    }

    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {

        if (log.isLoggable(Level.INFO)) {
            log.info("ejbPassivate called for "
                    + this.getClass().getName());
        }

    }

    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {

        if (log.isLoggable(Level.INFO)) {
            log.info("ejbRemove called for "
                    + this.getClass().getName());
        }

    }

    /**
     * @return Returns the sessionCtx.
     */
    public SessionContext getSessionContext() {
        return sessionCtx;
    }

    /**
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {

        this.sessionCtx = ctx;

        if (log.isLoggable(Level.FINER)) {
            log.finer("Session context set for "
                    + this.getClass().getName());
        }

    }

    /**
     * Gets the name of the user
     *
     * @return The name of the user. If it is not found, will return the term
     *         "UNAUTHENTICATED".
     */
    protected String getUserName() {

        Principal user = sessionCtx.getCallerPrincipal();

        // Returned when the container reports no caller principal.
        String userName = "UNAUTHENTICATED";

        if (user != null) {

            userName = user.getName();
        }

        return userName;
    }

    /**
     * Checks to see if the user is within the specified role.
     *
     * @param roleName The name of the role to check for the principle.
     * @return True if the user is within the specified role, otherwise false.
     */
    protected boolean isUserInRole(String roleName) {

        // The role name is checked against the current caller's security roles as the container
        // resolves them.
        return sessionCtx.isCallerInRole(roleName);
    }

}
