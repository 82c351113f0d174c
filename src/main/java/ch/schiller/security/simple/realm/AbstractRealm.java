package ch.schiller.security.simple.realm;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.AuthorizationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.usermanagement.model.Permission;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * AbstractRealm is a base implementation to simplify realms. All cachings are
 * cached until the next call to getAuthenticationInfo or
 * clearAuthorizationCache.
 *
 * This class cannot be instanciated, but a concrete realm must extend this
 * abstract realm
 */
public abstract class AbstractRealm implements IRealm {
    private final String name;
    private final int priority;
    /**
     * A single cached entry. It holds the authorization of the last successful authentication in
     * this realm, and belongs to the principal of that attempt's token.
     */
    private AuthorizationInfo authorizationCache;
    private String authorizationPrincipal;

    public AbstractRealm(final String name, final int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public final AuthenticationInfo getAuthenticationInfo(final IAuthenticationToken token) {
        // Cleared before every attempt, so a failed attempt leaves no authorization from an
        // earlier user.
        clearAuthorizationCache();
        if (token instanceof UsernamePasswordToken) {
            authorizationPrincipal = token.getPrincipal();
            return getAuthenticationInfo((UsernamePasswordToken) token);
        } else if (token instanceof SSOToken) {
            authorizationPrincipal = token.getPrincipal();
            return getAuthenticationInfo((SSOToken) token);
        } else {
            // A null token also ends up here, because instanceof is false for null.
            throw new IllegalArgumentException("Unsupported Token: " + token);
        }
    }

    @Override
    public final AuthorizationInfo getAuthorizationInfo(final String principal) {
        // Only the last authenticated user gets the cached info. Any other principal, or none
        // cached, gets null, which makes MultipleRealmManager try the next realm.
        if (authorizationCache != null && Objects.equals(principal, authorizationPrincipal)) {
            return authorizationCache;
        } else {
            return null;
        }
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    protected abstract AuthenticationInfo getAuthenticationInfo(UsernamePasswordToken token);

    protected abstract AuthenticationInfo getAuthenticationInfo(SSOToken token);

    protected final void clearAuthorizationCache() {
        authorizationCache = null;
    }

    protected final void initAuthorizationCache(final AuthorizationInfo cache) {
        authorizationCache = cache;
    }

    /**
     * The token's credential is copied into the AuthenticationInfo, together with this realm's
     * name.
     */
    protected final AuthenticationInfo createAuthenticationInfo(final IAuthenticationToken token, final String fullName, final String institute, final String department) {
        return new AuthenticationInfo(
                token.getPrincipal(),
                token.getCredential(),
                fullName,
                institute,
                department,
                token.getAuthenticationMode(),
                getName());
    }

    /**
     * Permissions are the union over all of the user's roles. Duplicate names collapse in the
     * sets.
     */
    protected final AuthorizationInfo createAuthorizationInfo(final User user) {
        Set<String> roleNames = new HashSet<>();
        Set<String> permissionNames = new HashSet<>();
        for (Role role : user.getRoles()) {
            roleNames.add(role.getName());
            for (Permission permission : role.getPermissions()) {
                permissionNames.add(permission.getName());
            }
        }
        return new AuthorizationInfo(roleNames, permissionNames, getName());
    }

    /**
     * Only the name counts, matching equals. Priority is ignored.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + Objects.hashCode(this.name);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so realms of different classes with the same name are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractRealm other = (AbstractRealm) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "AbstractRealm{name=" + name + ", priority=" + priority + '}';
    }

}
