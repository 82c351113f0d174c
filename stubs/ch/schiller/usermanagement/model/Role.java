package ch.schiller.usermanagement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the user management module's role, which is not available here.
 */
public class Role {
    private final List<Permission> permissions = new ArrayList<>();
    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void addPermission(final Permission permission) {
        permissions.add(permission);
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
