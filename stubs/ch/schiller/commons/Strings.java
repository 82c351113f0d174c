package ch.schiller.commons;

/**
 * Stand-in for the commons module's string helpers, which are not available here.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(final String value) {
        return value == null || value.isBlank();
    }
}
