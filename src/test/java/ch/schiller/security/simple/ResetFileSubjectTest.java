/*
 * Tests SimpleSecuritySubject against a ResetFileRealm over five reset files written once in
 * register(). The files are a valid record, one with a blank username valid only today, one that
 * ended yesterday, one for another serial number, and one encrypted with a new random key instead
 * of the issuer's. Two RecordingListeners are registered after the realm, and before each test
 * both are reset and a new subject is made. The tests cover login and refusal, roles and
 * permissions, lock and unlock, logout, event order, vetoes and a throwing listener.
 */
package ch.schiller.security.simple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.StandInDeviceInfo;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.exception.AuthorizationException;
import ch.schiller.security.simple.realm.ResetFileRealm;
import ch.schiller.security.simple.reset.ResetRecord;
import ch.schiller.usermanagement.model.EPrivilege;

import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The subject as the library joins itself: the stand-in device, a ResetFileRealm over reset files
 * that differ in one respect each (told apart by their passwords), and two listeners.
 */
class ResetFileSubjectTest {
    /**
     * Registered before SECOND, so when both throw, SECOND's exception is the one the caller sees.
     */
    private static final RecordingListener FIRST = new RecordingListener();
    private static final RecordingListener SECOND = new RecordingListener();
    /**
     * Matches the "valid" record; shared because the token holds only a username and a password.
     */
    private static final UsernamePasswordToken SERVICE = new UsernamePasswordToken("service", "secret");

    @TempDir
    static Path directory;

    private ISecuritySubject subject;

    @BeforeAll
    static void register() throws Exception {
        LocalDate today = LocalDate.now();
        PrivateKey key = ResetFileExample.issuerKey();
        String serial = ResetFileExample.SERIAL_NUMBER;
        // From yesterday to tomorrow, so it is valid whatever day the tests run.
        write("valid", key, new ResetRecord(today.minusDays(1), today.plusDays(1), serial, "service", "secret"));
        // Blank username: any principal is accepted with password "oneday", but only on the single
        // day that is both its first and its last.
        write("anyone", key, new ResetRecord(today, today, serial, "", "oneday"));
        // Ended yesterday, so it is refused although username and password match.
        write("expired", key, new ResetRecord(today.minusDays(3), today.minusDays(1), serial, "service", "expired"));
        // Its serial differs from the device's, so it is refused.
        write("device", key, new ResetRecord(today, today, "SN999999999", "service", "device"));
        // Encrypted with a newly generated key, so the issuer certificate cannot decrypt it.
        write("otherkey", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(),
                new ResetRecord(today, today, serial, "service", "otherkey"));
        // The device serial must equal the serial in the records that should be accepted.
        ServiceLookup.add(new StandInDeviceInfo(serial));
        ServiceLookup.add(new ResetFileRealm(directory, 1, ResetFileExample.certificateUrl()));
        ServiceLookup.add(FIRST);
        ServiceLookup.add(SECOND);
    }

    private static void write(String name, PrivateKey key, ResetRecord record) throws Exception {
        ResetFileExample.writeResetFile(directory.resolve(name + ".auth_reset"), key, record);
    }

    @BeforeEach
    void newSubject() {
        // Both listeners stay registered, so events, veto and failure left from the previous test
        // are cleared here.
        FIRST.reset();
        SECOND.reset();
        subject = new SimpleSecuritySubject();
    }

    @Test
    void serviceUserLogsInWithResetFile() throws Exception {
        subject.login(SERVICE);
        assertTrue(subject.isAuthenticated());
        assertEquals("service", subject.getPrincipal());
        assertEquals(List.of("ResetFileUser", "ResetFileInstitute", "ResetFileDepartment"),
                List.of(subject.getName(), subject.getInstitute(), subject.getDepartment()));
        assertEquals(Set.of("ResetFileRole"), subject.getRoles());
        assertTrue(subject.hasPermissions(EPrivilege.AdjustSystemSettings));
    }

    @Test
    void badLoginsAreRefused() {
        // Each pair fails for one reason: wrong password, unknown user, other device, expired,
        // other key. The password picks the file and serves as the assertion message.
        for (String[] login : new String[][] { { "service", "wrong" }, { "other", "secret" }, { "service", "device" },
                { "service", "expired" }, { "service", "otherkey" } }) {
            AuthenticationException ex = assertThrows(AuthenticationException.class,
                    () -> subject.login(new UsernamePasswordToken(login[0], login[1])), login[1]);
            // All five give the same message, so the caller cannot tell which check failed.
            assertEquals("Wrong username or password", ex.getMessage());
            assertFalse(subject.isAuthenticated());
        }
        // An SSO login ends in UnsupportedOperationException rather than AuthenticationException.
        assertThrows(UnsupportedOperationException.class, () -> subject.login(new SSOToken()));
    }

    @Test
    void blankUsernameAcceptsAnyoneOnTheFirstAndLastDay() throws Exception {
        // The name "anyone" matches no username in the files; the "anyone" record's blank username
        // lets it in with its password.
        subject.login(new UsernamePasswordToken("anyone", "oneday"));
        assertEquals("anyone", subject.getPrincipal());
    }

    @Test
    void rolesAndPermissions() throws Exception {
        // Before login the has methods answer false, while the check methods and getRoles throw
        // IllegalStateException.
        assertFalse(subject.hasRoles("ResetFileRole"));
        assertFalse(subject.hasPermissions(EPrivilege.AdjustSystemSettings));
        assertThrows(IllegalStateException.class, () -> subject.checkRoles("ResetFileRole"));
        assertThrows(IllegalStateException.class, () -> subject.checkPermissions(EPrivilege.AdjustSystemSettings));
        assertThrows(IllegalStateException.class, subject::getRoles);

        subject.login(SERVICE);
        assertTrue(subject.hasRoles("ResetFileRole"));
        // Every role given must be held; one missing role gives false.
        assertFalse(subject.hasRoles("ResetFileRole", "Admin"));
        subject.checkRoles("ResetFileRole");
        assertThrows(AuthorizationException.class, () -> subject.checkRoles("Admin"));
        assertTrue(subject.hasPermissions("AdjustSystemSettings"));
        // The same all-of rule holds for permissions given as strings, which match EPrivilege key
        // names.
        assertFalse(subject.hasPermissions("AdjustSystemSettings", "Delete"));
        subject.checkPermissions(EPrivilege.AdjustSystemSettings);
        assertThrows(AuthorizationException.class, () -> subject.checkPermissions("Delete"));
    }

    @Test
    void lockAndUnlock() throws Exception {
        // Lock requires an authenticated subject.
        assertThrows(IllegalStateException.class, subject::lock);
        subject.login(SERVICE);
        assertTrue(subject.lock());
        // Credentials for a different principal are refused even though they would log in on their
        // own.
        assertThrows(AuthenticationException.class, () -> subject.unlock(new UsernamePasswordToken("anyone", "oneday")));
        assertThrows(AuthenticationException.class, () -> subject.unlock(new UsernamePasswordToken("service", "wrong")));
        assertTrue(subject.isLocked());
        // Only the locked principal's own credentials unlock.
        subject.unlock(SERVICE);
        assertFalse(subject.isLocked());
    }

    @Test
    void logout() throws Exception {
        subject.login(SERVICE);
        assertTrue(subject.logout());
        assertFalse(subject.isAuthenticated());
        assertTrue(FIRST.events.contains("logout:service"));
        // A second logout on a subject that is already logged out still returns true.
        assertTrue(subject.logout());
    }

    @Test
    void everyListenerIsToldOfEveryEvent() throws Exception {
        assertThrows(AuthenticationException.class, () -> subject.login(new UsernamePasswordToken("service", "wrong")));
        subject.login(SERVICE);
        subject.lock();
        subject.unlock(SERVICE);
        subject.logout();
        // The failed login reports only failure; a full session then reports success, lock,
        // unlock, preLogout and logout, in that order.
        List<String> expected = List.of("failure:service", "success:service:UsernamePassword",
                "lock:service:UsernamePassword", "unlock:service", "preLogout:service", "logout:service");
        assertEquals(expected, FIRST.events);
        assertEquals(expected, SECOND.events);
    }

    @Test
    void aVetoStopsItsAction() throws Exception {
        // One listener's veto is enough: login returns without an exception but leaves the subject
        // unauthenticated.
        SECOND.veto = "login";
        subject.login(SERVICE);
        assertFalse(subject.isAuthenticated());
        SECOND.veto = "lock";
        subject.login(SERVICE);
        assertFalse(subject.lock());
        SECOND.veto = "logout";
        // A vetoed logout returns false and keeps the subject authenticated.
        assertFalse(subject.logout());
        assertTrue(subject.isAuthenticated());
        SECOND.veto = "unlock";
        // With only unlock vetoed, lock succeeds; unlock then returns without an exception, yet
        // the subject stays locked.
        assertTrue(subject.lock());
        subject.unlock(SERVICE);
        assertTrue(subject.isLocked());
    }

    @Test
    void aThrowingListenerDoesNotSilenceTheOthers() {
        FIRST.failure = new IllegalStateException("first");
        SECOND.failure = new IllegalStateException("second");
        // Both listeners throw, and the exception that reaches the caller is SECOND's. Both still
        // recorded the success event, so FIRST throwing did not stop SECOND from being told.
        assertSame(SECOND.failure, assertThrows(IllegalStateException.class, () -> subject.login(SERVICE)));
        assertEquals(List.of("success:service:UsernamePassword"), FIRST.events);
        assertEquals(FIRST.events, SECOND.events);
    }
}
