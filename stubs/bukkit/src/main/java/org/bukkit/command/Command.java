/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.command;

import java.util.List;

/**
 * A named command with its aliases and the permission needed to run it (null for none).
 */
public abstract class Command {
    private final String name;
    private final List<String> aliases;
    private final String permission;

    protected Command(String name, List<String> aliases, String permission) {
        this.name = name;
        this.aliases = aliases;
        this.permission = permission;
    }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public String getPermission() { return permission; }
}
