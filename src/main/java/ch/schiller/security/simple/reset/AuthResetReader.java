/*
 * Turns a reset file into a ResetRecord. readResetRecord first loads the X.509 certificate at the
 * configured URL and takes its public key. It then joins the file's non-comment lines into one
 * Base64 string and decodes it. Finally it runs those bytes through an RSA cipher in decrypt mode
 * with that key and hands the result to the ResetRecord byte-array constructor. The certificate is
 * reopened and parsed on every call; nothing is cached between reads.
 */
package ch.schiller.security.simple.reset;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.security.sasl.AuthenticationException;

public final class AuthResetReader {

    public static final String RESET_FILE_EXTENSION = "auth_reset";

    private static final String COMMENT_CHARACTER = "#";

    /** location of the X.509 certificate holding the public key */
    private final URL publicKeyUrl;

    public AuthResetReader(URL publicKeyUrl) {
        this.publicKeyUrl = publicKeyUrl;
    }

    /**
     * Certificate failures surface as the unchecked AuthResetException. Cipher failures are
     * wrapped in AuthenticationException, an IOException subtype, so callers must handle both.
     * Hash and version checks on the decrypted bytes happen inside the ResetRecord constructor.
     */
    public ResetRecord readResetRecord(Path authResetFile) throws IOException {
        PublicKey publicKey = loadPublicKey();
        byte[] encodedData = loadResetFileData(authResetFile);
        Cipher decryptCipher;
        try {
            decryptCipher = Cipher.getInstance("RSA");
            decryptCipher.init(Cipher.DECRYPT_MODE, publicKey);
            return new ResetRecord(decryptCipher.doFinal(encodedData));
        } catch (GeneralSecurityException e) {
            throw new AuthenticationException("Error decrypting reset file", e);
        }
    }

    private byte[] loadResetFileData(Path authResetFile) throws IOException {
        StringBuilder encodedBase64 = new StringBuilder();
        for(String line : Files.readAllLines(authResetFile)) {
            // Only lines whose very first character is # are dropped, so a comment line indented
            // with spaces is kept as data.
            if(! line.startsWith(COMMENT_CHARACTER))
                encodedBase64.append(line);
        }
        // Lines are joined with no separator, so Base64 wrapped over several lines decodes as one
        // block. Characters outside the Base64 alphabet make the basic decoder throw
        // IllegalArgumentException.
        return Base64.getDecoder().decode(encodedBase64.toString());
    }

    private PublicKey loadPublicKey() throws AuthResetException {
        try(InputStream publicKeyStream = this.publicKeyUrl.openStream()) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            return certificateFactory.generateCertificate(publicKeyStream).getPublicKey();
        } catch (IOException e) {
            throw new AuthResetException("Error reading public key file", e);
        } catch (CertificateException e) {
            throw new AuthResetException("Error parsing public key file", e);
        }
    }
}
