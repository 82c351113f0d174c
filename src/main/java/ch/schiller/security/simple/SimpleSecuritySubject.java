/*
 * Thread-safe user session that keeps one mutable SecurityState and hands it to an
 * ISecurityManager for login, logout, lock and unlock. Each state-changing call holds the write
 * lock and each query holds the read lock, so queries never observe a half-applied change. The
 * subject enforces the preconditions itself: tokens must not be null, lock and unlock need an
 * authenticated state, and only the logged-in principal may unlock. Role and permission questions
 * are passed to the manager together with the current principal.
 */
package ch.schiller.security.simple;

import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.data.SecurityState;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.exception.AuthorizationException;
import ch.schiller.security.simple.manager.DefaultSecurityManager;
import ch.schiller.security.simple.manager.ISecurityManager;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class SimpleSecuritySubject implements ISecuritySubject {

	/**
	 * Guards securityState. The field shares its name with the lock() method, so inside method
	 * bodies a bare lock refers to this field.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(); 
	private final SecurityState securityState;
	private final ISecurityManager securityManager;

	public SimpleSecuritySubject() {
		this.securityState = new SecurityState();
		this.securityManager = new DefaultSecurityManager();
	}

	/**
	 * The manager is stored as given; a null value only fails, with NullPointerException, on the
	 * first call that uses it.
	 */
	public SimpleSecuritySubject(final ISecurityManager securityManager) {
		this.securityState = new SecurityState();
		this.securityManager = securityManager;
	}

	@Override
	public void login(IAuthenticationToken authenticationToken) throws AuthenticationException {
		// The token is rejected before the lock is taken, so a null token never reaches the
		// manager.
		if (authenticationToken == null)
			throw new IllegalArgumentException("AuthenticationToken cannot be null.");
		lock.writeLock().lock();
		try {
			// Whether the login succeeds and how the state changes is decided by the manager. A
			// rejection surfaces as AuthenticationException, and the finally block still releases
			// the write lock.
			securityManager.login(this.securityState, authenticationToken);
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public boolean logout() {
		lock.writeLock().lock();
		try {
			// Logging out a subject that is not authenticated skips the manager and reports
			// success; otherwise the manager's result is returned.
			return this.securityState.isAuthenticated() ? securityManager.logout(this.securityState) : true;
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public boolean lock() {
		lock.writeLock().lock();
		try {
			// Locking a subject that is not authenticated throws IllegalStateException instead of
			// returning false.
			if (!this.securityState.isAuthenticated())
				throw new IllegalStateException("Authentication required, before lock application.");
			// An already locked subject is not passed to the manager again, so repeated calls
			// simply return true.
			if (!this.securityState.isLocked())
				securityManager.lock(this.securityState);
			// Returns the state after the call rather than assuming the manager locked it, so
			// false means the manager left the subject unlocked.
			return this.securityState.isLocked();
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void unlock(IAuthenticationToken authenticationToken) throws AuthenticationException {
		if (authenticationToken == null)
			throw new IllegalArgumentException("AuthenticationToken cannot be null.");
		lock.writeLock().lock();
		try {
			// The authentication check runs before the principal comparison, so an unauthenticated
			// subject gets IllegalStateException even when the token's principal does not match.
			if (!this.securityState.isAuthenticated())
				throw new IllegalStateException("Authentication required, before lock application.");
			// Unlocking a subject that is not locked does nothing and raises no error.
			if (this.securityState.isLocked()) {
				// Only the currently logged-in principal may unlock. Objects.equals handles a null
				// principal without throwing; for example, state principal u1 with token principal
				// u2 is refused here, before the manager sees the credential.
				if (!Objects.equals(this.securityState.getPrincipal(), authenticationToken.getPrincipal()))
					throw new AuthenticationException("Principal not allowed to unlock security subject");
				securityManager.unlock(this.securityState, authenticationToken);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public String getPrincipal() {
		// Each identity getter returns whatever the state holds, which is null before login and
		// after logout.
		lock.readLock().lock();
		try {
			return this.securityState.getPrincipal();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public String getName() {
		lock.readLock().lock();
		try {
			return this.securityState.getName();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public String getInstitute() {
		lock.readLock().lock();
		try {
			return this.securityState.getInstitute();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public String getDepartment() {
		lock.readLock().lock();
		try {
			return this.securityState.getDepartment();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public Set<String> getRoles() {
		lock.readLock().lock();
		try {
			// Unlike the identity getters, this method refuses to answer when the subject is not
			// authenticated, and it asks the manager by principal instead of reading the roles
			// from the state.
			if (!this.securityState.isAuthenticated())
				throw new IllegalStateException("Authentication required, before getting roles.");
			return securityManager.getRoles(this.securityState.getPrincipal());
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean isAuthenticated() {
		lock.readLock().lock();
		try {
			return this.securityState.isAuthenticated();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean isLocked() {
		lock.readLock().lock();
		try {
			return this.securityState.isLocked();
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean hasRoles(String... roles) {
		lock.readLock().lock();
		try {
			// Short-circuits to false when the subject is not authenticated, so the manager is
			// never asked about a null principal.
			return this.securityState.isAuthenticated() && securityManager.hasRoles(this.securityState.getPrincipal(), roles);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void checkRoles(String... roles) throws AuthorizationException {
		lock.readLock().lock();
		try {
			// Throws IllegalStateException when the subject is not authenticated, where hasRoles
			// would return false; a missing role is reported by the manager as
			// AuthorizationException.
			if (!this.securityState.isAuthenticated())
				throw new IllegalStateException("Authentication required, before role or permission check.");
			securityManager.checkRoles(this.securityState.getPrincipal(), roles);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean hasPermissions(String... permissions) {
		lock.readLock().lock();
		try {
			return this.securityState.isAuthenticated() && securityManager.hasPermissions(this.securityState.getPrincipal(), permissions);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean hasPermissions(EPrivilege... permissions) {
		// Converts each privilege to its key name and delegates to the string overload, which
		// takes the read lock. A null array or a null element fails here with NullPointerException
		// before any lock is taken.
		String[] permissionsAsString = new String[permissions.length];
		for (int idx = 0; idx < permissions.length; idx++) {
			permissionsAsString[idx] = permissions[idx].getKeyName();
		}
		return hasPermissions(permissionsAsString);
	}

	@Override
	public void checkPermissions(String... permissions) throws AuthorizationException {
		lock.readLock().lock();
		try {
			if (!this.securityState.isAuthenticated())
				throw new IllegalStateException("Authentication required, before role or permission check.");
			securityManager.checkPermissions(this.securityState.getPrincipal(), permissions);
		} finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void checkPermissions(EPrivilege... permissions) throws AuthorizationException {
		// Uses the same conversion as the hasPermissions overload, but ends in the throwing string
		// check.
		String[] permissionsAsString = new String[permissions.length];
		for (int idx = 0; idx < permissions.length; idx++) {
			permissionsAsString[idx] = permissions[idx].getKeyName();
		}
		checkPermissions(permissionsAsString);
	}

}
