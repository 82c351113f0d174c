package ch.schiller.security.simple.manager;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecurityListener;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

/**
 * Base for security managers. Listeners are looked up through ServiceLookup on every call, so
 * listeners added after construction are also notified and asked.
 */
public abstract class AbstractSecurityManager implements ISecurityManager {

    public AbstractSecurityManager() {
    }

    /**
     * Listeners are added to ServiceLookup rather than kept in a field, so every later lookupAll
     * of ISecurityListener returns them, whichever manager does the lookup.
     */
    public AbstractSecurityManager(final ISecurityListener... listeners) {
        for (ISecurityListener listener : listeners) {
            ServiceLookup.add(listener);
        }
    }

    /**
     * Notify the authentication success to all security listener.
     *
     * The last caught exception is rethrown after all listeners have been notified.
     *
     * @param authInfo
     */
    protected void notifySuccess(final AuthenticationInfo authInfo) {
        // Every listener runs even if an earlier one throws. Only the last RuntimeException is
        // rethrown and earlier ones are dropped. Errors are not caught, so one stops the loop at
        // once.
        RuntimeException runtimeException = null;
        for (ISecurityListener listener : ServiceLookup.lookupAll(ISecurityListener.class)) {
            try {
                listener.onSuccess(authInfo);
            } catch (RuntimeException ex) {
                runtimeException = ex;
            }
        }
        if (runtimeException != null) {
            throw runtimeException;
        }
    }

    /**
     * Notify the authentication failure to all security listener.
     *
     * @param authToken
     * @param authenticationException
     */
    protected void notifyFailure(final IAuthenticationToken authToken, final AuthenticationException authenticationException) {
        // Same rule as the other notifications: all listeners run, then the last caught
        // RuntimeException is rethrown. That exception replaces the AuthenticationException the
        // caller would otherwise see.
        RuntimeException runtimeException = null;
        for (ISecurityListener listener : ServiceLookup.lookupAll(ISecurityListener.class)) {
            try {
                listener.onFailure(authToken, authenticationException);
            } catch (RuntimeException ex) {
                runtimeException = ex;
            }
        }
        if (runtimeException != null) {
            throw runtimeException;
        }
    }

    /**
     * Notify the pre logout to all security listener.
     *
     * The last caught exception is rethrown after all listeners have been notified.
     *
     * @param principal
     */
    protected void notifyPreLogout(final String principal) {
        RuntimeException runtimeException = null;
        for (final ISecurityListener listener : ServiceLookup.lookupAll(ISecurityListener.class)) {
            try {
                listener.onPreLogout(principal);
            } catch (RuntimeException ex) {
                runtimeException = ex;
            }
        }
        if (runtimeException != null) {
            throw runtimeException;
        }
    }

    /**
     * Notify the the logout to all security listener.
     *
     * The last caught exception is rethrown after all listeners have been notified.
     *
     * @param principal
     */
    protected void notifyLogout(final String principal) {
        RuntimeException runtimeException = null;
        for (final ISecurityListener listener : ServiceLookup.lookupAll(ISecurityListener.class)) {
            try {
                listener.onLogout(principal);
            } catch (RuntimeException ex) {
                runtimeException = ex;
            }
        }
        if (runtimeException != null) {
            throw runtimeException;
        }
    }

    /**
     * Notify the the lock to all listeners.
     *
     * The last caught exception is rethrown after all listeners have been notified.
     *
     * @param principal
     * @param authenticationMode
     */
    protected void notifyLock(final String principal, final EAuthenticationMode authenticationMode) {
        RuntimeException runtimeException = null;
        for (ISecurityListener listener : ServiceLookup.lookupAll(ISecurityListener.class)) {
            try {
                listener.onLock(principal, authenticationMode);
            } catch (RuntimeException ex) {
                runtimeException = ex;
            }
        }
        if (runtimeException != null) {
            throw runtimeException;
        }
    }

    /**
     * Notify the the unlock to all listeners.
     *
     * The last caught exception is rethrown after all listeners have been notified.
     *
     * @param authInfo
     */
    protected void notifyUnlock(final AuthenticationInfo authInfo) {
        RuntimeException runtimeException = null;
        for (ISecurityListener listener : ServiceLookup.lookupAll(ISecurityListener.class)) {
            try {
                listener.onUnlock(authInfo);
            } catch (RuntimeException ex) {
                runtimeException = ex;
            }
        }
        if (runtimeException != null) {
            throw runtimeException;
        }
    }

    /**
     * Ask every listener if a login is allowed
     *
     * @return true if all listeners allow the login
     */
    protected boolean requestCanLogin() {
        // The first veto returns false and later listeners are not asked. With no listeners
        // registered, login is allowed.
        for (final ISecurityListener l : ServiceLookup.lookupAll(ISecurityListener.class)) {
            if (!l.onCanLogin()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ask every listener if a logout is allowed
     *
     * @return true if all listeners allow the logout
     */
    protected boolean requestCanLogout(final String principal) {
        // The first veto ends the loop. With no listeners, logout is allowed.
        for (final ISecurityListener l : ServiceLookup.lookupAll(ISecurityListener.class)) {
            if (!l.onCanLogout(principal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ask every listener if a lock is allowed
     *
     * @return true if all listeners allow the lock
     */
    protected boolean requestCanLock(final String principal) {
        // The first veto ends the loop. With no listeners, lock is allowed.
        for (final ISecurityListener l : ServiceLookup.lookupAll(ISecurityListener.class)) {
            if (!l.onCanLock(principal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ask every listener if an unlock is allowed
     *
     * @return true if all listeners allow the unlock
     */
    protected boolean requestCanUnlock() {
        // The first veto ends the loop. With no listeners, unlock is allowed.
        for (final ISecurityListener l : ServiceLookup.lookupAll(ISecurityListener.class)) {
            if (!l.onCanUnlock()) {
                return false;
            }
        }
        return true;
    }
}
