/*
 * Callback contract for security events: the void methods report outcomes such as a successful or
 * failed authentication, a logout, a lock and an unlock, while the boolean onCan methods answer
 * whether an action may go ahead.
 */
package ch.schiller.security.simple;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

public interface ISecurityListener {

	void onSuccess(AuthenticationInfo info);

	void onFailure(IAuthenticationToken token, AuthenticationException se);
	
	void onPreLogout(String principal); 

	void onLogout(String principal);

	void onLock(String principal, EAuthenticationMode authenticationMode);

	void onUnlock(AuthenticationInfo info);

	boolean onCanUnlock();
	
	boolean onCanLock(String principal); 

	boolean onCanLogin();

	boolean onCanLogout(String principal); 
}
