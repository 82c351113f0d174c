package ch.schiller.deviceinfo;

/**
 * Stand-in for the device info module's serial number, which is not available here.
 */
public final class SerialNumber {
    private final String value;

    public SerialNumber(final String value) {
        this.value = value;
    }

    public String getAsString() {
        return value;
    }
}
