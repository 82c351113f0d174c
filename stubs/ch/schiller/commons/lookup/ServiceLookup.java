package ch.schiller.commons.lookup;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stand-in for the commons module's process-wide service registry, which is not available here.
 * Added objects stay registered for the life of the process.
 */
public final class ServiceLookup {
    private static final List<Object> SERVICES = new CopyOnWriteArrayList<>();

    private ServiceLookup() {
    }

    public static void add(final Object service) {
        SERVICES.add(service);
    }

    /**
     * Every added object of the given type, in the order they were added.
     */
    public static <T> Collection<T> lookupAll(final Class<T> type) {
        return SERVICES.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /**
     * The first added object of the given type, or null when there is none.
     */
    public static <T> T lookup(final Class<T> type) {
        return lookupAll(type).stream().findFirst().orElse(null);
    }
}
