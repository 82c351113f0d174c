package ch.schiller.security.simple.realm;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.AuthorizationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

/**
 * A realm answers null to mean "not mine". MultipleRealmManager then moves on to the next realm,
 * while an exception ends the whole lookup.
 */
public interface IRealm {
    /**
     * Returns the name of the realm
     *
     * @return name of the realm
     */
    String getName();

    /**
     * Returns the priority of the realm. The lower the number the higher the
     * priority.
     *
     * @return the priority
     */
    int getPriority();

    /**
     * Returns the AuthenticationInfo from the given token
     *
     * @param authToken the token used for login
     *
     * @return null if token could not be verified
     *
     * @throw IllegalArgumentException if the token is of the wrong type
     * @throw AuthenticationException for all other authentication failures
     */
    AuthenticationInfo getAuthenticationInfo(IAuthenticationToken authToken) throws AuthenticationException;

    /**
     * Returns the AuthorizationInfo of the given principal
     *
     * @param principal
     *
     * @return null if the principal does not belong to this realm
     */
    AuthorizationInfo getAuthorizationInfo(String principal);
}
