/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.command;

/**
 * A named command and the permission needed to run it (null for none).
 */
public abstract class Command {
    private final String name;
    private final String permission;

    protected Command(String name, String permission) {
        this.name = name;
        this.permission = permission;
    }

    public String getName() { return name; }
    public String getPermission() { return permission; }
}
