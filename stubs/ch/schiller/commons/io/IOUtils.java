package ch.schiller.commons.io;

import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

/**
 * Stand-in for the commons module's file helpers, which are not available here.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * The part of the file name after its last dot, or an empty string when it has no dot.
     */
    public static String getExtension(final Path file) {
        return FilenameUtils.getExtension(file.getFileName().toString());
    }
}
