package ch.schiller.usermanagement.model;

/**
 * Stand-in for the user management module's permission, which is not available here.
 */
public class Permission {
    private final String name;

    public Permission(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
