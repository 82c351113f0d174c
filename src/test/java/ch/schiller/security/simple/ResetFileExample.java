/*
 * Runs a full reset-file login. It writes one encrypted reset record into a temporary directory,
 * then registers device info with the matching serial number, a ResetFileRealm over that directory
 * with the issuer certificate, and a listener that prints each event. It then takes a
 * SimpleSecuritySubject through a failed login, a login, lock, unlock and logout. The tests reuse
 * issuerKey, certificateUrl and writeResetFile to write reset files with the same test key pair.
 */
package ch.schiller.security.simple;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.StandInDeviceInfo;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.realm.ResetFileRealm;
import ch.schiller.security.simple.reset.ResetRecord;
import ch.schiller.usermanagement.model.EPrivilege;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Example: a service user logs in with a reset file. The static helpers do the part of the issuer
 * of reset files, with the test-only key pair under src/test/resources; main does the caller's part.
 */
public final class ResetFileExample {

    /**
     * Must equal the serial number given to the device info; a record for another serial is
     * refused, as ResetFileSubjectTest shows with its "device" file.
     */
    public static final String SERIAL_NUMBER = "SN012345678";

    /**
     * Opens both the PKCS12 keystore and the key entry inside it.
     */
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        // Each run gets its own new directory, so reset files from earlier runs are not read.
        Path directory = Files.createTempDirectory("reset");
        LocalDate today = LocalDate.now();
        // Valid from yesterday to tomorrow, so today always falls inside the range.
        writeResetFile(directory.resolve("service.auth_reset"), issuerKey(),
                new ResetRecord(today.minusDays(1), today.plusDays(1), SERIAL_NUMBER, "service", "secret"));

        ServiceLookup.add(new StandInDeviceInfo(SERIAL_NUMBER));
        // Priority 1; the certificate's public key decrypts what writeResetFile encrypted with the
        // matching private key.
        ServiceLookup.add(new ResetFileRealm(directory, 1, certificateUrl()));
        ServiceLookup.add(new SecurityAdapter() {
            @Override
            public void onSuccess(AuthenticationInfo info) {
                System.out.println("  event: login of " + info.getPrincipal() + " in " + info.getRealmName());
            }

            @Override
            public void onFailure(IAuthenticationToken token, AuthenticationException se) {
                System.out.println("  event: login of " + token.getPrincipal() + " failed: " + se.getMessage());
            }

            @Override
            public void onPreLogout(String principal) {
                System.out.println("  event: " + principal + " is logging out");
            }

            @Override
            public void onLogout(String principal) {
                System.out.println("  event: " + principal + " logged out");
            }

            @Override
            public void onLock(String principal, EAuthenticationMode authenticationMode) {
                System.out.println("  event: " + principal + " locked, mode " + authenticationMode);
            }

            @Override
            public void onUnlock(AuthenticationInfo info) {
                System.out.println("  event: " + info.getPrincipal() + " unlocked");
            }
        });

        ISecuritySubject subject = new SimpleSecuritySubject();
        try {
            // A wrong password throws AuthenticationException, and the listener prints a failure
            // event for the principal.
            subject.login(new UsernamePasswordToken("service", "wrong"));
        } catch (AuthenticationException ex) {
            System.out.println("login with a wrong password: " + ex);
        }
        UsernamePasswordToken token = new UsernamePasswordToken("service", "secret");
        // The same token is reused for unlock below; unlocking with another principal's
        // credentials is refused.
        subject.login(token);
        System.out.println("logged in: " + subject.isAuthenticated() + ", principal " + subject.getPrincipal()
                + ", name " + subject.getName() + ", institute " + subject.getInstitute()
                + ", department " + subject.getDepartment() + ", roles " + subject.getRoles()
                + ", AdjustSystemSettings " + subject.hasPermissions(EPrivilege.AdjustSystemSettings));
        // lock and logout return whether the action took place; a listener veto makes them return
        // false.
        System.out.println("locked: " + subject.lock());
        subject.unlock(token);
        System.out.println("unlocked: " + !subject.isLocked());
        System.out.println("logged out: " + subject.logout());
    }

    /**
     * The issuer's private key.
     */
    public static PrivateKey issuerKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Read from the test classpath; the keystore holds the issuer key under the alias "reset".
        try (InputStream in = ResetFileExample.class.getResourceAsStream("/reset-test.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        return (PrivateKey) keyStore.getKey("reset", KEYSTORE_PASSWORD);
    }

    /**
     * The certificate holding the issuer's public key, as exported from the keystore.
     */
    public static URL certificateUrl() {
        // Class.getResource gives null when the file is not on the classpath.
        return ResetFileExample.class.getResource("/reset-test.cer");
    }

    /**
     * Encrypts the serialized record with the private key and writes it Base64-encoded, in lines
     * of 76 characters, under a comment line.
     */
    public static void writeResetFile(Path file, PrivateKey key, ResetRecord record)
            throws GeneralSecurityException, IOException {
        // doFinal encrypts the whole serialized record as one RSA block, so the record has to fit
        // within the key's block size.
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The MIME encoder puts CRLF breaks inside this one string, so Files.write only adds a
        // line separator after the last encoded line.
        String encoded = Base64.getMimeEncoder().encodeToString(cipher.doFinal(record.serialize()));
        // The leading "#" marks a comment line, which the reader skips; ResetRecordTest adds
        // another one between the encoded lines and still reads the record.
        Files.write(file, List.of("# reset file for device " + record.getSerialNumber(), encoded));
    }
}
