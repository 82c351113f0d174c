/*
 * Tests login through realms written on AbstractRealm that a SimpleSecuritySubject finds via
 * ServiceLookup. Three OsUserRealm instances are registered with priorities 20, 10 and 5, in that
 * order, together with a shared RecordingListener. Each test builds a new subject, which picks up
 * whatever is registered. The last test drives MultipleRealmManager directly: role lookup before
 * and after an authentication, and a manager given no realms.
 */
package ch.schiller.security.simple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.security.simple.realm.AbstractRealm;
import ch.schiller.security.simple.realm.IRealm;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Realms written by a caller on AbstractRealm, for the operating-system user, registered out of
 * their priority order.
 */
class RealmsTest {
    /**
     * Registered once in register(); its events list is what the SSO login test reads.
     */
    private static final RecordingListener LISTENER = new RecordingListener();

    /**
     * Knows the operating-system user, or nobody, and gives it a role named after the realm.
     */
    private static final class OsUserRealm extends AbstractRealm {
        /**
         * False makes the realm answer null for every token, as the "Nobody" realm does, so the
         * next realm is asked.
         */
        private final boolean knowsUser;

        OsUserRealm(String name, int priority, boolean knowsUser) {
            super(name, priority);
            this.knowsUser = knowsUser;
        }

        @Override
        protected AuthenticationInfo getAuthenticationInfo(UsernamePasswordToken token) {
            // Returning null declines username/password tokens, so these realms only answer SSO
            // logins.
            return null;
        }

        @Override
        protected AuthenticationInfo getAuthenticationInfo(SSOToken token) {
            if (!knowsUser) {
                return null;
            }
            // The role name follows the realm name, e.g. realm "First" gives role "FirstRole",
            // which is how the tests tell which realm answered.
            Role role = new Role();
            role.setName(getName() + "Role");
            User user = new User();
            user.addRole(role, true);
            // Fills the realm's authorization cache before returning the authentication info, so
            // the roles can be found later by principal.
            initAuthorizationCache(createAuthorizationInfo(user));
            // The name is built from the realm name, e.g. "FirstUser", while the principal comes
            // from the token, as the SSO test expects the OS user name.
            return createAuthenticationInfo(token, getName() + "User", "Institute", "Department");
        }
    }

    @BeforeAll
    static void register() {
        // Added in the order 20, 10, 5, the reverse of their priority order, so an answer taken in
        // registration order would come from Second.
        ServiceLookup.add(new OsUserRealm("Second", 20, true));
        ServiceLookup.add(new OsUserRealm("First", 10, true));
        ServiceLookup.add(new OsUserRealm("Nobody", 5, false));
        ServiceLookup.add(LISTENER);
    }

    @Test
    void operatingSystemUserLogsInWithSso() throws Exception {
        ISecuritySubject subject = new SimpleSecuritySubject();
        subject.login(new SSOToken());
        assertEquals(System.getProperty("user.name"), subject.getPrincipal());
        // One success event, naming the OS user as principal and SSO as the mode.
        assertEquals(List.of("success:" + System.getProperty("user.name") + ":SSO"), LISTENER.events);
    }

    @Test
    void lowestPriorityNumberIsAskedFirstAndTheFirstAnswerWins() throws Exception {
        ISecuritySubject subject = new SimpleSecuritySubject();
        subject.login(new SSOToken());
        // Nobody (5) is asked first but returns null, then First (10) answers before Second (20),
        // so name and roles come from First.
        assertEquals("FirstUser", subject.getName());
        assertEquals(Set.of("FirstRole"), subject.getRoles());
    }

    @Test
    void unknownPrincipalHasNoRolesAndNoRealmIsAnError() throws Exception {
        MultipleRealmManager manager = new MultipleRealmManager(new OsUserRealm("Fresh", 1, true));
        // Before any authentication an unknown principal gets an empty role set instead of an
        // exception.
        assertTrue(manager.getAuthorizationInfo("nobody").getRoles().isEmpty());
        manager.getAuthenticationInfo(new SSOToken());
        assertTrue(manager.getAuthorizationInfo("nobody").getRoles().isEmpty());
        // After the SSO authentication the OS user's roles come from the cache the Fresh realm
        // filled.
        assertEquals(Set.of("FreshRole"), manager.getAuthorizationInfo(System.getProperty("user.name")).getRoles());
        // With no realms at all, authentication throws IllegalStateException instead of returning
        // null.
        assertThrows(IllegalStateException.class,
                () -> new MultipleRealmManager(new IRealm[0]).getAuthenticationInfo(new SSOToken()));
    }
}
