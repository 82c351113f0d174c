package ch.schiller.usermanagement.model;

/**
 * Stand-in for the user management module's privileges, which are not available here. Holds only
 * the privilege that this library grants.
 */
public enum EPrivilege {
    AdjustSystemSettings;

    /**
     * The key under which the privilege is granted as a permission.
     */
    public String getKeyName() {
        return name();
    }
}
