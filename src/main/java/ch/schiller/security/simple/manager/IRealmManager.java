/*
 * Resolves a login token to an authenticated identity, and a principal to its roles and
 * permissions, for DefaultSecurityManager.
 */
package ch.schiller.security.simple.manager;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.AuthorizationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

public interface IRealmManager {
    AuthenticationInfo getAuthenticationInfo(IAuthenticationToken authToken) throws AuthenticationException;

    AuthorizationInfo getAuthorizationInfo(String principal);
}
