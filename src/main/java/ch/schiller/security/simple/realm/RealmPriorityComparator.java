/*
 * Orders realms by ascending priority number, so priority 10 sorts before 100.
 */
package ch.schiller.security.simple.realm;

import java.io.Serializable;
import java.util.Comparator;

public final class RealmPriorityComparator implements Comparator<IRealm>, Serializable {

    @Override
    public int compare(final IRealm o1, final IRealm o2) {
        return Integer.compare(o1.getPriority(), o2.getPriority());
    }

}
