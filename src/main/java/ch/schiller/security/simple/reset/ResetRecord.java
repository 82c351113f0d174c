/*
 * Holds validity dates, a serial number, a username and a password, and converts them to and from
 * a fixed binary layout. The layout is an 84-byte body (version, start and end dates, serial
 * number, zero-padded username and password) followed by its 32-byte SHA-256 digest. serialize
 * writes the body and appends the digest. The byte-array constructor verifies that digest and the
 * version, then reads the fields back in the same order. Both directions must keep field order and
 * widths in step.
 */
package ch.schiller.security.simple.reset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.Arrays;

public final class ResetRecord {

    /**
     * Written as the first byte; the parsing constructor rejects any other value.
     */
    private static final int RECORD_VERSION = 1;

    /**
     * Read back as exactly 11 ASCII bytes with no trimming. serialize writes the serial bytes
     * unpadded, so the stored string must be 11 ASCII characters for the later offsets to line up.
     */
    private static final int SERIALNUMBER_LENGTH = 11;
    /**
     * Fixed slot widths in bytes for the UTF-8 username and password.
     */
    private static final int USERNAME_LENGTH = 32;
    private static final int PASSWORD_LENGTH = 32;
    /** version: byte, start/end date: (byte day, byte month, short year), serialNumber, username, password */
    private static final int RECORD_DATA_LENGTH = 1 + 4 + 4 + SERIALNUMBER_LENGTH + USERNAME_LENGTH + PASSWORD_LENGTH;
    /**
     * The body is 1 + 4 + 4 + 11 + 32 + 32 = 84 bytes; adding this 32-byte SHA-256 digest gives a
     * full record of 116 bytes.
     */
    private static final int RECORD_HASH_LENGTH = 32;

    private final LocalDate startDate;
    private final LocalDate endDate;
    private final String serialNumber;
    private final String username;
    private final String password;

    public ResetRecord(LocalDate startDate, LocalDate endDate, String serialNumber, String username, String password) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.serialNumber = serialNumber;
        this.username = username;
        this.password = password;
    }

    /**
     * The digest is checked before any parsing, so a record shorter than 116 bytes or with an
     * altered body is rejected. Bytes past offset 116 are neither hashed nor read.
     */
    public ResetRecord(byte[] serializedRecord) throws AuthResetException {
        if(! checkHash(serializedRecord))
            throw new AuthResetException("Serialized reset record has invalid hash");
        try(DataInputStream in = new DataInputStream(new ByteArrayInputStream(serializedRecord))) {
            int version = in.read();
            if(version != RECORD_VERSION)
                throw new AuthResetException("Reset record has invalid version: " + version);
            int startDay = in.read();
            int startMonth = in.read();
            // The year is a signed 16-bit value. LocalDate.of throws DateTimeException, not
            // AuthResetException, for an impossible date such as day 31 of month 2.
            int startYear = in.readShort();
            this.startDate = LocalDate.of(startYear, startMonth, startDay);
            int endDay = in.read();
            int endMonth = in.read();
            int endYear = in.readShort();
            this.endDate = LocalDate.of(endYear, endMonth, endDay);
            byte[] serialNumberBytes = new byte[SERIALNUMBER_LENGTH];
            in.readFully(serialNumberBytes);
            this.serialNumber = new String(serialNumberBytes, StandardCharsets.US_ASCII);
            byte[] usernameBytes = new byte[USERNAME_LENGTH];
            in.readFully(usernameBytes);
            // The username stops at the first zero byte, undoing the padding added by serialize. A
            // name that fills all 32 bytes has no terminator and is read whole.
            this.username = new String(usernameBytes, 0, strlen(usernameBytes), StandardCharsets.UTF_8);
            byte[] passwordBytes = new byte[PASSWORD_LENGTH];
            in.readFully(passwordBytes);
            this.password = new String(passwordBytes, 0, strlen(passwordBytes), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AuthResetException("Error deserializing reset record", e);
        }
    }

    /**
     * Counts the bytes before the first 0 or the end of the array. For example, {'b','o','b',0,0}
     * gives 3, and an array with no zero gives its full length.
     */
    private int strlen(byte[] bytes) {
        int len = 0;
        while(bytes.length > len && bytes[len] != 0)
        {
            len++;
        }
        return len;
    }

    private MessageDigest createSHA256Digest() throws AuthResetException {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new AuthResetException("Cannot create SHA-256 message digest", e);
        }
    }

    /**
     * @return false: Wrong record length / invalid digest (possibly broken or attacked file)
     */
    private boolean checkHash(byte[] serializedRecord) throws AuthResetException {
        // Length is checked first so update and copyOfRange never run on too short an input; a
        // 100-byte array returns false here.
        if(serializedRecord.length < RECORD_DATA_LENGTH + RECORD_HASH_LENGTH)
            return false;
        MessageDigest digest = createSHA256Digest();
        digest.update(serializedRecord, 0, RECORD_DATA_LENGTH);
        byte[] hash = digest.digest();
        // Compares the digest of bytes 0 to 83 with the stored bytes 84 to 115.
        return Arrays.equals(hash, Arrays.copyOfRange(serializedRecord, RECORD_DATA_LENGTH, RECORD_DATA_LENGTH + RECORD_HASH_LENGTH));
    }

    /**
     * Produces the layout the byte-array constructor reads. A null date or string makes it throw
     * NullPointerException.
     */
    public byte[] serialize() throws IOException, AuthResetException {
        MessageDigest digest = createSHA256Digest();
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Closing dataOut flushes it into byteOut before the body is hashed below.
        try(DataOutputStream dataOut = new DataOutputStream(byteOut)) {
            dataOut.write(RECORD_VERSION);
            dataOut.writeByte(startDate.getDayOfMonth());
            dataOut.writeByte(startDate.getMonthValue());
            dataOut.writeShort(startDate.getYear());
            dataOut.writeByte(endDate.getDayOfMonth());
            dataOut.writeByte(endDate.getMonthValue());
            dataOut.writeShort(endDate.getYear());
            dataOut.write(this.serialNumber.getBytes(StandardCharsets.US_ASCII));
            // copyOf zero-pads a short UTF-8 encoding to 32 bytes and truncates a longer one.
            dataOut.write(Arrays.copyOf(this.username.getBytes(StandardCharsets.UTF_8), USERNAME_LENGTH));
            dataOut.write(Arrays.copyOf(this.password.getBytes(StandardCharsets.UTF_8), PASSWORD_LENGTH));
        }
        // The digest covers the body only and is then appended, giving 84 + 32 = 116 bytes when
        // the serial number takes 11 bytes.
        byteOut.write(digest.digest(byteOut.toByteArray()));
        return byteOut.toByteArray();
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "ResetRecord{" +
                       "startDate=" + startDate +
                       ", endDate=" + endDate +
                       ", serialNumber=" + serialNumber +
                       ", username=" + username +
                       ", password=" + password +
                       '}';
    }
}
