package ch.schiller.usermanagement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the user management module's user, which is not available here.
 */
public class User {
    private final List<Role> roles = new ArrayList<>();

    /**
     * The flag's meaning is not known from this library's calls, so it is not used.
     */
    public void addRole(final Role role, final boolean flag) {
        roles.add(role);
    }

    public List<Role> getRoles() {
        return roles;
    }
}
