/*
 * Tests the byte form of ResetRecord and AuthResetReader. A record must read back the same after
 * serialize, and a changed byte or another version byte is refused with its own message. The
 * reader skips "#" lines placed between the encoded lines, and throws IOException for a file
 * encrypted with a key other than the issuer's.
 */
package ch.schiller.security.simple.reset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.schiller.security.simple.ResetFileExample;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResetRecordTest {
    /**
     * Fixed dates give the same serialized bytes on every run.
     */
    private static final ResetRecord RECORD = new ResetRecord(LocalDate.of(2026, 1, 2), LocalDate.of(2026, 12, 31),
            ResetFileExample.SERIAL_NUMBER, "service", "secret");

    @Test
    void serializedRecordReadsBackTheSame() throws IOException {
        assertEquals(RECORD.toString(), new ResetRecord(RECORD.serialize()).toString());
        // A 32-character username must still read back unchanged.
        ResetRecord longName = new ResetRecord(LocalDate.of(2026, 1, 2), LocalDate.of(2026, 1, 2),
                ResetFileExample.SERIAL_NUMBER, "u".repeat(32), "secret");
        assertEquals(longName.toString(), new ResetRecord(longName.serialize()).toString());
    }

    @Test
    void changedByteOrOtherVersionIsRefused() throws Exception {
        byte[] changed = RECORD.serialize();
        // Flipping one bit makes the stored SHA-256 no longer match the bytes it covers.
        changed[40] ^= 1;
        assertEquals("Serialized reset record has invalid hash",
                assertThrows(AuthResetException.class, () -> new ResetRecord(changed)).getMessage());
        byte[] otherVersion = RECORD.serialize();
        otherVersion[0] = 2;
        // Recomputes SHA-256 over the first 84 bytes and stores it at offset 84, so the hash check
        // passes and only the version check can fail.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(Arrays.copyOf(otherVersion, 84));
        System.arraycopy(hash, 0, otherVersion, 84, hash.length);
        assertEquals("Reset record has invalid version: 2",
                assertThrows(AuthResetException.class, () -> new ResetRecord(otherVersion)).getMessage());
    }

    @Test
    void readerSkipsCommentsAndJoinsTheLines(@TempDir Path directory) throws Exception {
        Path file = directory.resolve("record.auth_reset");
        ResetFileExample.writeResetFile(file, ResetFileExample.issuerKey(), RECORD);
        List<String> lines = new ArrayList<>(Files.readAllLines(file));
        // Index 2 comes after the file's comment line and the first encoded line, so the new
        // comment sits between encoded lines.
        lines.add(2, "# a comment between the lines");
        Files.write(file, lines);
        AuthResetReader reader = new AuthResetReader(ResetFileExample.certificateUrl());
        assertEquals(RECORD.toString(), reader.readResetRecord(file).toString());

        // The same file is overwritten with a record encrypted by a random key; the issuer
        // certificate cannot decrypt it, and the reader reports this as IOException.
        ResetFileExample.writeResetFile(file, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), RECORD);
        assertThrows(IOException.class, () -> reader.readResetRecord(file));
    }
}
