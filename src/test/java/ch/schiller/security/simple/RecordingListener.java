/*
 * Test listener: each callback appends a "kind:principal" string, and for some kinds ":mode" as
 * well, to events, then throws failure when it is set. Each onCan callback returns false only when
 * veto names its action. The same instance stays registered for the whole process, so tests call
 * reset before each subject to clear events, veto and failure.
 */
package ch.schiller.security.simple;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Test listener: records each event it is told of, then throws failure when that is set, and
 * vetoes the action named in veto ("login", "lock", "unlock" or "logout").
 */
final class RecordingListener extends SecurityAdapter {
    /**
     * Entries appear in the order the callbacks arrive, which is what the event-order tests
     * compare.
     */
    final List<String> events = new ArrayList<>();
    String veto;
    /**
     * Thrown after recording, so the event is already in events when the exception leaves the
     * callback.
     */
    RuntimeException failure;

    /**
     * Needed between tests because the registration outlives each test.
     */
    void reset() {
        events.clear();
        veto = null;
        failure = null;
    }

    private void record(String event) {
        events.add(event);
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void onSuccess(AuthenticationInfo info) {
        record("success:" + info.getPrincipal() + ":" + info.getAuthenticationMode());
    }

    @Override
    public void onFailure(IAuthenticationToken token, AuthenticationException se) {
        record("failure:" + token.getPrincipal());
    }

    @Override
    public void onPreLogout(String principal) {
        record("preLogout:" + principal);
    }

    @Override
    public void onLogout(String principal) {
        record("logout:" + principal);
    }

    @Override
    public void onLock(String principal, EAuthenticationMode authenticationMode) {
        record("lock:" + principal + ":" + authenticationMode);
    }

    @Override
    public void onUnlock(AuthenticationInfo info) {
        record("unlock:" + info.getPrincipal());
    }

    @Override
    public boolean onCanUnlock() {
        // Any veto value other than "unlock", null included, allows the unlock.
        return !"unlock".equals(veto);
    }

    @Override
    public boolean onCanLock(String principal) {
        return !"lock".equals(veto);
    }

    @Override
    public boolean onCanLogin() {
        return !"login".equals(veto);
    }

    @Override
    public boolean onCanLogout(String principal) {
        return !"logout".equals(veto);
    }
}
