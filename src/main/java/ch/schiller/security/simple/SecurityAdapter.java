/*
 * No-op base implementation of the listener, so that a subclass overrides only the callbacks it
 * needs. Every notification method does nothing and every onCan query returns true, so an
 * unmodified subclass permits login, logout, lock and unlock.
 */
package ch.schiller.security.simple;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

/**
 * The class is abstract although it has no abstract methods, so it must be subclassed, even if
 * only anonymously, before it can be used.
 */
public abstract class SecurityAdapter implements ISecurityListener {

	@Override
	public void onSuccess(AuthenticationInfo info) {
	}

	@Override
	public void onFailure(IAuthenticationToken token, AuthenticationException se) {
	}

	@Override
	public void onPreLogout(String principal) {
	}

	@Override
	public void onLogout(String principal) {
	}

	@Override
	public void onLock(String principal, EAuthenticationMode authenticationMode) {
	}

	@Override
	public void onUnlock(AuthenticationInfo info) {
	}

	@Override
	public boolean onCanUnlock() {
		return true;
	}
	
	@Override
	public boolean onCanLock(String principal) {
		return true;
	}

	@Override
	public boolean onCanLogin() {
		return true;
	}

	@Override
	public boolean onCanLogout(String principal) {
		return true;
	}

}
