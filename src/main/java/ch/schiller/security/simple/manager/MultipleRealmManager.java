/*
 * Chains realms: each lookup asks the realms in order, and the first non-null answer wins. The
 * default constructor takes all IRealm services from ServiceLookup once and sorts them by
 * priority, lowest number first. The varargs constructor keeps the caller's order.
 */
package ch.schiller.security.simple.manager;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.AuthorizationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.realm.IRealm;
import ch.schiller.security.simple.realm.RealmPriorityComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MultipleRealmManager implements IRealmManager {
    private final List<IRealm> realms;

    public MultipleRealmManager() {
        realms = new ArrayList<>(ServiceLookup.lookupAll(IRealm.class));
        Collections.sort(realms, new RealmPriorityComparator());
    }

    /**
     * Fixed-size list backed by the argument array, with no sorting.
     */
    public MultipleRealmManager(final IRealm... realms) {
        this.realms = Arrays.asList(realms);
    }

    @Override
    public AuthenticationInfo getAuthenticationInfo(final IAuthenticationToken authToken) throws AuthenticationException {
        // No realms at all is treated as a configuration error, not as a failed login.
        if (realms.isEmpty()) {
            throw new IllegalStateException("No realm defined");
        }
        for (IRealm realm : realms) {
            AuthenticationInfo authenticationInfo = realm.getAuthenticationInfo(authToken);
            if (authenticationInfo != null) {
                return authenticationInfo;
            }
        }
        // Reached only when every realm returned null. An AuthenticationException thrown by a
        // realm itself ends the loop early and propagates.
        throw new AuthenticationException("Wrong username or password");
    }

    @Override
    public AuthorizationInfo getAuthorizationInfo(final String principal) {
        if (realms.isEmpty()) {
            throw new IllegalStateException("No realm defined");
        }
        for (IRealm realm : realms) {
            AuthorizationInfo authorizationInfo = realm.getAuthorizationInfo(principal);
            if (authorizationInfo != null) {
                return authorizationInfo;
            }
        }
        // An unknown principal gets empty role and permission sets and no realm name, so checks
        // fail instead of throwing.
        return new AuthorizationInfo(Collections.emptySet(), Collections.emptySet(), null);
    }
}
