/*
 * Authenticates username and password logins against reset records found in files under a base
 * directory, each read by an AuthResetReader built from the public key URL. Every login walks the
 * tree afresh and checks each record for date range, device serial number, username and password.
 * The first match returns a fixed reset user whose one role grants the AdjustSystemSettings
 * permission. That role goes into the AbstractRealm authorization cache, so later role checks for
 * this principal are answered here. SSO tokens are not supported.
 */
package ch.schiller.security.simple.realm;

import ch.schiller.commons.Strings;
import ch.schiller.commons.io.IOUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.reset.AuthResetException;
import ch.schiller.security.simple.reset.AuthResetReader;
import ch.schiller.security.simple.reset.ResetRecord;
import ch.schiller.usermanagement.model.EPrivilege;
import ch.schiller.usermanagement.model.Permission;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.io.IOException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResetFileRealm extends AbstractRealm {
    private static final Logger LOG = LoggerFactory.getLogger(ResetFileRealm.class);
    private final Path baseDirectory;
    private final int searchDepth;
    private final URL publicKeyUrl;

    public ResetFileRealm(final Path baseDirectory, final int searchDepth, final URL publicKeyUrl) {
        super("ResetFileRealm", 100);
        this.baseDirectory = Objects.requireNonNull(baseDirectory);
        // A negative depth is clamped to 0. At depth 0 only the base path itself is visited, and
        // at depth 1 the files directly inside it are checked.
        this.searchDepth = Math.max(0, searchDepth);
        this.publicKeyUrl = Objects.requireNonNull(publicKeyUrl);
    }

    @Override
    protected AuthenticationInfo getAuthenticationInfo(final UsernamePasswordToken token) {
        AuthResetReader reader = new AuthResetReader(publicKeyUrl);
        // HashSet order is unspecified, but any match returns the same result, since it is built
        // only from the token.
        for (Path resetFile : searchResetFiles()) {
            try {
                ResetRecord resetRecord = reader.readResetRecord(resetFile);
                if (isValid(resetRecord, token.getPrincipal(), token.getCredential())) {
                    return createResetUser(token.getPrincipal(), token.getCredential());
                }
            } catch (AuthResetException ex) {
                LOG.error("Reset record file {} invalid", resetFile, ex);
                continue;
            } catch (IOException ex) {
                LOG.error("Error while reading reset file {}", resetFile, ex);
                continue;
            }
        }
        // Null lets MultipleRealmManager try the next realm, or end with "Wrong username or
        // password".
        return null;
    }

    @Override
    protected AuthenticationInfo getAuthenticationInfo(final SSOToken token) {
        // Thrown out of MultipleRealmManager's loop, so no realm after this one is asked about an
        // SSO token.
        throw new UnsupportedOperationException();
    }

    private AuthenticationInfo createResetUser(final String username, final String password) {
        Role resetRole = new Role();
        resetRole.setName("ResetFileRole");
        resetRole.addPermission(new Permission(EPrivilege.AdjustSystemSettings.getKeyName()));
        User resetUser = new User();
        resetUser.addRole(resetRole, true);
        // AbstractRealm cleared the cache and stored the principal before dispatching here.
        // Without this call, getAuthorizationInfo would return null for that principal.
        initAuthorizationCache(createAuthorizationInfo(resetUser));
        return new AuthenticationInfo(username, password,
                "ResetFileUser",
                "ResetFileInstitute",
                "ResetFileDepartment",
                EAuthenticationMode.UsernamePassword,
                getName());
    }

    private boolean isValid(final ResetRecord resetRecord, final String username, final String password) {
        // Both ends are inclusive: a record running from day 1 to day 3 is accepted on days 1, 2
        // and 3.
        LocalDate currentDate = LocalDate.now();
        if (currentDate.isBefore(resetRecord.getStartDate())) {
            return false;
        }
        if (currentDate.isAfter(resetRecord.getEndDate())) {
            return false;
        }
        // Requires an IDeviceInfo service, and the serial numbers must match exactly as strings.
        IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);
        if (!Objects.equals(deviceInfo.getSerialNumber().getAsString(), resetRecord.getSerialNumber())) {
            return false;
        }
        // If either username is blank, no username comparison is made and the other checks alone
        // decide.
        if (!Strings.isBlank(username) && !Strings.isBlank(resetRecord.getUsername())) {
            if (!Objects.equals(username, resetRecord.getUsername())) {
                return false;
            }
        }
        if (!Objects.equals(password, resetRecord.getPassword())) {
            return false;
        }
        return true;
    }

    private Set<Path> searchResetFiles() {
        final Set<Path> resetFiles = new HashSet<>();
        try {
            // The empty option set means symbolic links are not followed.
            Files.walkFileTree(baseDirectory, Collections.emptySet(), searchDepth, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
                    if (Objects.equals(IOUtils.getExtension(file), AuthResetReader.RESET_FILE_EXTENSION)) {
                        resetFiles.add(file);
                    }
                    return FileVisitResult.CONTINUE;
                }

            });
        } catch (IOException ex) {
            // The walk stops at the first error, but files collected before it are kept and still
            // tried.
            LOG.error("Error while searching for reset files", ex);
        }
        return resetFiles;
    }
}
