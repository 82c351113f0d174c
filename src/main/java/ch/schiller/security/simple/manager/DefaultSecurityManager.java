/*
 * Drives a SecurityState through login, logout, lock and unlock, and answers role and permission
 * checks for a principal. Each state change first asks every registered listener for permission,
 * then changes the state, then notifies the listeners. Credentials and authorization data come
 * from an IRealmManager, which is asked again on every check.
 */
package ch.schiller.security.simple.manager;

import ch.schiller.security.simple.ISecurityListener;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.data.SecurityState;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.exception.AuthorizationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class DefaultSecurityManager extends AbstractSecurityManager {
    /**
     * The public constructor fills this with a MultipleRealmManager built from the IRealm services
     * in ServiceLookup, sorted by priority.
     */
    private final IRealmManager realmManager;

    public DefaultSecurityManager() {
        realmManager = new MultipleRealmManager();
    }

    /**
     * The superclass registers the listeners in ServiceLookup, so they receive notifications from
     * every security manager that looks listeners up there, not only from this instance.
     */
    DefaultSecurityManager(final IRealmManager realmManager, final ISecurityListener... listeners) {
        super(listeners);
        this.realmManager = realmManager;
    }

    /**
     * Performs an authentication attempt on the SecuritySubject itself.
     *
     * @param securityState
     * @param authToken
     *
     * @throws AuthenticationException if the user could not be logged in
     *
     * @return null if login not allowed, the AuthenticationInfo if
     * successfull.
     */
    @Override
    public AuthenticationInfo login(final SecurityState securityState, final IAuthenticationToken authToken) throws AuthenticationException {
        // One veto is enough to return null. No realm is asked and no failure is notified.
        if (!requestCanLogin()) {
            return null;
        }
        try {
            // Throws AuthenticationException when no realm accepts the token. The state is marked
            // authenticated only after that, and listeners are told of success only once the state
            // is updated.
            final AuthenticationInfo authInfo = realmManager.getAuthenticationInfo(authToken);
            securityState.setAsAuthenticated(authInfo);
            notifySuccess(authInfo);
            return authInfo;
        } catch (AuthenticationException ex) {
            // Listeners hear of the failure first, then the caller gets the same exception.
            notifyFailure(authToken, ex);
            throw ex;// also rethrow
        }
    }

    /**
     * logouts subject
     *
     * @param securityState
     * @return true if logout allowed
     */
    @Override
    public boolean logout(final SecurityState securityState) {
        // Checked before any listener is consulted, so a null state never reaches them.
        if (securityState == null) {
            throw new IllegalArgumentException("SecuritySubject method argument cannot be null.");
        }
        if (requestCanLogout(securityState.getPrincipal())) {
            // Pre-logout listeners run while the state is still authenticated. The principal is
            // read before setAsUnauthenticated clears it, so notifyLogout gets it too.
            final String principal = securityState.getPrincipal();
            notifyPreLogout(principal);
            securityState.setAsUnauthenticated();
            notifyLogout(principal);
            return true;
        } else {
            return false;
        }
    }

    /**
     * locks the subject
     *
     * @param securityState the subject
     *
     * @return true if successfull
     */
    @Override
    public boolean lock(final SecurityState securityState) {
        if (securityState == null) {
            throw new IllegalArgumentException("SecuritySubject method argument cannot be null.");
        }
        if (requestCanLock(securityState.getPrincipal())) {
            // Locking comes before notifying, so the principal and authentication mode are read
            // from the already locked state.
            securityState.setAsLocked();
            notifyLock(securityState.getPrincipal(), securityState.getAuthenticationMode());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void unlock(final SecurityState securityState, final IAuthenticationToken authToken) throws AuthenticationException {
        // A veto returns normally, with the state unchanged and no listener notified. Unlike
        // login, there is no null to signal it.
        if (!requestCanUnlock()) {
            return;
        }
        try {
            // The token must pass the realms before the state is unlocked. A rejected token is
            // reported to listeners as a failure, as in login.
            final AuthenticationInfo authInfo = realmManager.getAuthenticationInfo(authToken);
            securityState.setAsUnlocked();
            notifyUnlock(authInfo);
        } catch (AuthenticationException ex) {
            notifyFailure(authToken, ex);
            throw ex;//rethrow
        }
    }

    @Override
    public boolean hasRoles(final String principal, final String... roles) {
        // An unknown principal gets empty sets from MultipleRealmManager. That makes this false
        // for any non-empty request and true when no roles are asked.
        return isAuthorized(realmManager.getAuthorizationInfo(principal).getRoles(), roles);
    }

    @Override
    public void checkRoles(final String principal, final String... roles) throws AuthorizationException {
        if (!hasRoles(principal, roles)) {
            throw new AuthorizationException("SecuritySubject does not have roles " + Arrays.toString(roles));
        }
    }

    @Override
    public Set<String> getRoles(final String principal) {
        // Read-only view of the realm's set.
        return Collections.unmodifiableSet(realmManager.getAuthorizationInfo(principal).getRoles());
    }

    @Override
    public boolean hasPermissions(final String principal, final String... permissions) {
        return isAuthorized(realmManager.getAuthorizationInfo(principal).getPermissions(), permissions);
    }

    @Override
    public void checkPermissions(final String principal, final String... permissions) throws AuthorizationException {
        if (!hasPermissions(principal, permissions)) {
            throw new AuthorizationException("SecuritySubject does not have permissions " + Arrays.toString(permissions));
        }
    }

    /**
     * True only if every requested name is in the given set, and an empty request is true.
     * Example: given {admin, user}, asking admin, user yields true, while asking admin, guest
     * stops at guest and yields false.
     */
    private boolean isAuthorized(final Set<String> givenAuthorizations, final String... checkAuthorizations) {
        for (final String checkAuthorization : checkAuthorizations) {
            if (!givenAuthorizations.contains(checkAuthorization)) {
                return false;
            }
        }
        return true;
    }
}
